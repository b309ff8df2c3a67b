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
// One direction (udx, udy) of a Gaussian blur of a structure tensor (fixed point), over
// uSigma * uPrecision texels each side; uSigma 0 copies.
uniform highp isampler2D uTexture;
uniform int uSizeX;
uniform int uSizeY;
uniform int udx;
uniform int udy;
uniform float uSigma;
uniform float uPrecision;
layout(location = 0) out ivec4 fragST;

void main() {
    ivec2 p = ivec2(gl_FragCoord.xy);
    if (uSigma <= 0.0) {
        fragST = texelFetch(uTexture, p, 0);
        return;
    }
    int r = int(ceil(uSigma * uPrecision));
    vec4 sum = vec4(0.0);
    float total = 0.0;
    for (int i = -r; i <= r; i++) {
        float w = exp(-float(i * i) / (2.0 * uSigma * uSigma));
        sum += w * vec4(texelFetch(uTexture, clamp(p + i * ivec2(udx, udy), ivec2(0), ivec2(uSizeX - 1, uSizeY - 1)), 0));
        total += w;
    }
    fragST = ivec4(sum / total);
}
