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

// SquareMergeShape: two textures, each tinted by its colour, added together.
in vec2 vUV;
uniform sampler2D uTexture0;
uniform sampler2D uTexture1;
uniform vec4 uColour0;
uniform vec4 uColour1;
out vec4 fragColour;

void main() {
    fragColour = texture(uTexture0, vUV) * uColour0 + texture(uTexture1, vUV) * uColour1;
}
