##vert##
#version 310 es
precision highp float;

in vec3 aPosition;
uniform mat4 uMVP;

void main() {
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##frag##
#version 310 es
precision mediump float;

// SquareOutlineShape: the square's edges (a line loop) in uColour.
uniform vec4 uColour;
out vec4 fragColour;

void main() {
    fragColour = uColour;
}
