##vertexShader##
#version 310 es
precision highp float;

// PointShape: one round point of uSize pixels at uVertex, in uColour.
uniform mat4 uMVP;
uniform vec3 uVertex;
uniform float uSize;

void main() {
    gl_PointSize = uSize;
    gl_Position = uMVP * vec4(uVertex, 1.0);
}

##fragmentShader##
#version 310 es
precision mediump float;

uniform vec4 uColour;
out vec4 fragColour;

void main() {
    if (length(gl_PointCoord - 0.5) > 0.5) discard;
    fragColour = uColour;
}
