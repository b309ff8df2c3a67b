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
in vec2 vUV;
uniform sampler2D uTexture;
uniform vec4 uColours[12];
uniform float uMods[12];
uniform int uSizeX;
uniform int uSizeY;
out vec4 fragColour;

float luma(vec2 offset) {
    vec2 texel = 1.0 / vec2(float(uSizeX), float(uSizeY));
    return dot(texture(uTexture, vUV + offset * texel).rgb, vec3(0.299, 0.587, 0.114));
}

void main() {
    // Sobel edge strength of the brightness, as grey, raised by the twelve note colours weighted
    // by uMods.
    float gx = luma(vec2(1.0, -1.0)) + 2.0 * luma(vec2(1.0, 0.0)) + luma(vec2(1.0, 1.0))
             - luma(vec2(-1.0, -1.0)) - 2.0 * luma(vec2(-1.0, 0.0)) - luma(vec2(-1.0, 1.0));
    float gy = luma(vec2(-1.0, 1.0)) + 2.0 * luma(vec2(0.0, 1.0)) + luma(vec2(1.0, 1.0))
             - luma(vec2(-1.0, -1.0)) - 2.0 * luma(vec2(0.0, -1.0)) - luma(vec2(1.0, -1.0));
    float tint = 0.0;
    for (int i = 0; i < 12; i++) {
        tint += dot(uColours[i].rgb, vec3(1.0 / 3.0)) * uMods[i];
    }
    fragColour = vec4(vec3(clamp(length(vec2(gx, gy)) * (1.0 + tint), 0.0, 1.0)), 1.0);
}
