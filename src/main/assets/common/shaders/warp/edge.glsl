##vert##
#version 310 es
precision highp float;

in vec3 aVertex;
uniform mat4 uMVP;
out vec2 vUV;

void main() {
    vUV = aVertex.xy * 0.5 + 0.5;
    gl_Position = uMVP * vec4(aVertex, 1.0);
}

##frag##
#version 310 es
precision highp float;

// Finds the edges of uTexture (uSizeX x uSizeY texels): rg hold the brightness gradient mapped
// to 0..1, b the edge strength, raised by the twelve note colours weighted by uMods.
in vec2 vUV;
uniform sampler2D uTexture;
uniform vec4 uColours[12];
uniform float uMods[12];
uniform int uSizeX;
uniform int uSizeY;
out vec4 fragColour;

float brightness(vec2 uv) {
    return dot(texture(uTexture, uv).rgb, vec3(0.299, 0.587, 0.114));
}

void main() {
    vec2 texel = 1.0 / vec2(float(uSizeX), float(uSizeY));
    float dx = brightness(vUV + vec2(texel.x, 0.0)) - brightness(vUV - vec2(texel.x, 0.0));
    float dy = brightness(vUV + vec2(0.0, texel.y)) - brightness(vUV - vec2(0.0, texel.y));
    float tint = 0.0;
    for (int i = 0; i < 12; i++) {
        tint += dot(uColours[i].rgb, vec3(1.0 / 3.0)) * uMods[i];
    }
    float strength = length(vec2(dx, dy));
    fragColour = vec4(dx * 0.5 + 0.5, dy * 0.5 + 0.5, clamp(strength * (1.0 + tint), 0.0, 1.0), 1.0);
}
