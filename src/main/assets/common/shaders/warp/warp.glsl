##vert##
#version 310 es
precision highp float;

in vec3 aPosition;
in vec2 aUV;
uniform mat4 uMVP;
out vec2 vUV;

void main() {
    vUV = aUV;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##frag##
#version 310 es
precision highp float;

// Resamples the previous frame at the warped UVs and fades it by uFactor. A per-pixel offset of
// under half a step, seeded with uTime, rounds the 8-bit result up or down so trails fade evenly.
in vec2 vUV;
uniform sampler2D uRenderedTexture;
uniform float uFactor;
uniform float uTime;
out vec4 fragColour;

void main() {
    vec4 colour = texture(uRenderedTexture, vUV);
    float noise = fract(sin(dot(gl_FragCoord.xy, vec2(12.9898, 78.233)) + uTime) * 43758.5453);
    fragColour = vec4(colour.rgb * uFactor + (noise - 0.5) / 255.0, colour.a);
}
