#version 310 es
precision mediump float;

uniform vec4 uColour;
out vec4 fragColour;

void main() {
    fragColour = uColour;
}
