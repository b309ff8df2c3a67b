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

// Copies the rendered texture faded by uFactor, with a uTime-seeded offset of under half a step
// so the 8-bit result rounds evenly.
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
