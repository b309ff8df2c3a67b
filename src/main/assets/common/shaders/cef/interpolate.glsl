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
// Fills a fine structure tensor (fixed point) from the coarse level where its gradient is weak
// (below 0.1), keeping it where it is strong.
uniform highp isampler2D uFineTexture;
uniform highp isampler2D uCoarseTexture;
uniform int uSizeX;
uniform int uSizeY;
uniform int uCoarseWidth;
uniform int uCoarseHeight;
layout(location = 0) out ivec4 fragST;

void main() {
    ivec2 p = min(ivec2(gl_FragCoord.xy), ivec2(uSizeX - 1, uSizeY - 1));
    vec4 fine = vec4(texelFetch(uFineTexture, p, 0));
    vec4 coarse = vec4(texelFetch(uCoarseTexture, min(p / 2, ivec2(uCoarseWidth - 1, uCoarseHeight - 1)), 0));
    fragST = ivec4(mix(coarse, fine, clamp(fine.w / 6553.6, 0.0, 1.0)));
}
