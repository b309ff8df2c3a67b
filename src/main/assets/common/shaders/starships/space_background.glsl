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
precision mediump float;

// SpaceBackgroundShape: the rendered texture drifting slowly with iTime (seconds), scaled by
// uFactor.
in vec2 vUV;
uniform sampler2D uRenderedTexture;
uniform float uFactor;
uniform float iTime;
out vec4 fragColour;

void main() {
    fragColour = texture(uRenderedTexture, fract(vUV + iTime * vec2(0.01, 0.005))) * uFactor;
}
