##vert##
#version 310 es
in vec3 aVertex;
uniform mat4 uMVP;

void main() {
    gl_Position = uMVP * vec4(aVertex, 1.0);
}

##frag##
#version 310 es
precision highp float;
precision highp int;
// One relaxation step of a structure tensor (fixed point): the mean of a texel's four neighbours.
uniform highp isampler2D uTexture;
layout(location = 0) out ivec4 fragST;

void main() {
    ivec2 p = ivec2(gl_FragCoord.xy);
    ivec2 last = textureSize(uTexture, 0) - 1;
    fragST = (texelFetch(uTexture, clamp(p + ivec2(1, 0), ivec2(0), last), 0) + texelFetch(uTexture, clamp(p - ivec2(1, 0), ivec2(0), last), 0)
            + texelFetch(uTexture, clamp(p + ivec2(0, 1), ivec2(0), last), 0) + texelFetch(uTexture, clamp(p - ivec2(0, 1), ivec2(0), last), 0)) / 4;
}
