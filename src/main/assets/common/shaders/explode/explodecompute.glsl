##computeShader##
#version 310 es
// Shrinks the photo: each invocation averages the block of photo pixels that falls on its pixel
// of the output image.
layout(local_size_x = 1, local_size_y = 1) in;

layout(rgba8, binding = 0) readonly uniform highp image2D uInTexture;
layout(rgba8, binding = 1) writeonly uniform highp image2D uOutTexture;

void main() {
    ivec2 p = ivec2(gl_GlobalInvocationID.xy);
    ivec2 inSize = imageSize(uInTexture);
    ivec2 outSize = imageSize(uOutTexture);
    ivec2 from = p * inSize / outSize;
    ivec2 to = max((p + 1) * inSize / outSize, from + 1);
    vec4 sum = vec4(0.0);
    for (int y = from.y; y < to.y; y++)
        for (int x = from.x; x < to.x; x++)
            sum += imageLoad(uInTexture, ivec2(x, y));
    imageStore(uOutTexture, p, sum / float((to.x - from.x) * (to.y - from.y)));
}
