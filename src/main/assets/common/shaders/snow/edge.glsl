##vert##
#version 310 es
in vec3 aVertex;
uniform mat4 uMVP;
out vec2 vUV;

void main() {
    vUV = aVertex.xy * 0.5 + 0.5;
    gl_Position = uMVP * vec4(aVertex, 1.0);
}

##frag##
#version 310 es
precision mediump float;
// Sobel edge strength of the photo's brightness, white on black.
in vec2 vUV;
uniform sampler2D uTexture;
uniform int uSizeX;
uniform int uSizeY;
out vec4 fragColour;

float luma(vec2 offset) {
    return dot(texture(uTexture, vUV + offset / vec2(uSizeX, uSizeY)).rgb, vec3(0.299, 0.587, 0.114));
}

void main() {
    float gx = luma(vec2(1, -1)) + 2.0 * luma(vec2(1, 0)) + luma(vec2(1, 1))
             - luma(vec2(-1, -1)) - 2.0 * luma(vec2(-1, 0)) - luma(vec2(-1, 1));
    float gy = luma(vec2(-1, 1)) + 2.0 * luma(vec2(0, 1)) + luma(vec2(1, 1))
             - luma(vec2(-1, -1)) - 2.0 * luma(vec2(0, -1)) - luma(vec2(1, -1));
    fragColour = vec4(vec3(clamp(length(vec2(gx, gy)), 0.0, 1.0)), 1.0);
}
