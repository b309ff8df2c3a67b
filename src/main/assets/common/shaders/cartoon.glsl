##vert##
#version 310 es
precision highp float;

in vec3 aVertex;
uniform mat4 uMVP;
out vec2 vPosition;
out vec2 vUV;

void main() {
    vPosition = aVertex.xy;
    vUV = aVertex.xy * 0.5 + 0.5;
    gl_Position = uMVP * vec4(aVertex, 1.0);
}

##frag##
#version 310 es
precision highp float;

// CartoonShape: the photo in a few flat tones with dark outlines where its brightness changes
// sharply (uSizeX x uSizeY is the photo's size in pixels, for the one-pixel steps), tinted
// towards the colours of the sounding notes (uMods weighs uColours).
in vec2 vPosition;
in vec2 vUV;
uniform sampler2D uTexture;
uniform vec4 uColours[12];
uniform float uMods[12];
uniform int uSizeX;
uniform int uSizeY;
out vec4 fragColour;

float luminance(vec2 uv) {
    return dot(texture(uTexture, uv).rgb, vec3(0.299, 0.587, 0.114));
}

void main() {
    vec2 texel = 1.0 / vec2(max(uSizeX, 1), max(uSizeY, 1));
    float gx = luminance(vUV + vec2(texel.x, 0.0)) - luminance(vUV - vec2(texel.x, 0.0));
    float gy = luminance(vUV + vec2(0.0, texel.y)) - luminance(vUV - vec2(0.0, texel.y));
    float outline = 1.0 - smoothstep(0.1, 0.25, length(vec2(gx, gy)));

    vec3 colour = floor(texture(uTexture, vUV).rgb * 4.0 + 0.5) / 4.0;
    vec3 tint = vec3(0.0);
    float weight = 0.0;
    for (int i = 0; i < 12; i++) {
        tint += uColours[i].rgb * uMods[i];
        weight += uMods[i];
    }
    if (weight > 0.0) colour = mix(colour, colour * tint / weight * 1.5, min(weight, 1.0) * 0.5);
    fragColour = vec4(colour * outline, 1.0);
}
