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
// Halves a structure tensor (fixed point): each texel of the uSizeX x uSizeY output is the mean
// of its 2x2 input texels.
uniform highp isampler2D uTexture;
uniform int uSizeX;
uniform int uSizeY;
layout(location = 0) out ivec4 fragST;

void main() {
    ivec2 p = ivec2(gl_FragCoord.xy);
    if (p.x >= uSizeX || p.y >= uSizeY) discard;
    ivec2 last = textureSize(uTexture, 0) - 1;
    fragST = (texelFetch(uTexture, min(2 * p, last), 0) + texelFetch(uTexture, min(2 * p + ivec2(1, 0), last), 0)
            + texelFetch(uTexture, min(2 * p + ivec2(0, 1), last), 0) + texelFetch(uTexture, min(2 * p + 1, last), 0)) / 4;
}
