##vert##
#version 310 es
precision highp float;

in vec3 aPosition;
uniform mat4 uMVP;
out vec2 vUV;

void main() {
    vUV = aPosition.xy * 0.5 + 0.5;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##frag##
#version 310 es
precision highp float;

// Twelve note blobs: blob i sits at uColourPos[i] (x, y in 0..5, the screen spanning 0..5),
// in uColours[i], as bright as uColourValue[i] (0..1). The summed light is cut into bands,
// their edges wobbled by the noise in iChannel0 drifting with iTime.
in vec2 vUV;
uniform float iTime;
uniform sampler2D iChannel0;
uniform vec3 uColours[12];
uniform vec3 uColourPos[12];
uniform float uColourValue[12];
out vec4 fragColour;

void main() {
    vec2 p = vUV * 5.0;
    float noise = texture(iChannel0, vUV + vec2(iTime * 0.02, iTime * 0.01)).r;
    vec3 colour = vec3(0.0);
    float light = 0.0;
    for (int i = 0; i < 12; i++) {
        float glow = uColourValue[i] / (1.0 + 4.0 * dot(p - uColourPos[i].xy, p - uColourPos[i].xy));
        colour += uColours[i] * glow;
        light += glow;
    }
    float band = fract(light * 6.0 + noise * 0.5);
    fragColour = vec4(colour * (0.6 + 0.4 * step(0.5, band)), 1.0);
}
