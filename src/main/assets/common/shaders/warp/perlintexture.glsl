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

// Pushes the previous frame along the noise texture (scrolling with uTime) by an amount set by
// uPhase, the sine of the beat phase, and fades it by uFactor.
in vec2 vUV;
uniform sampler2D uRenderedTexture;
uniform sampler2D uPerlinTexture;
uniform float uFactor;
uniform float uTime;
uniform float uPhase;
out vec4 fragColour;

void main() {
    vec2 noise = texture(uPerlinTexture, vUV + vec2(uTime * 0.01)).rg - 0.5;
    vec4 colour = texture(uRenderedTexture, vUV + noise * 0.01 * uPhase);
    fragColour = vec4(colour.rgb * uFactor, colour.a);
}
