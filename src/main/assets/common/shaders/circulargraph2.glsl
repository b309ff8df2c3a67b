##vertexShader##
#version 310 es
precision highp float;

// CircularGraphShape2: one level per vertex, laid round the right half of a circle from the top
// to the bottom (SquareZoom draws it again mirrored for the left half); the level moves the point
// in or out from radius 0.6, uMinY..uMaxY spanning radius 0.3..0.9.
in float aPosition;
uniform mat4 uMVP;
uniform int uElements;
uniform float uMinY;
uniform float uMaxY;

void main() {
    float angle = 3.14159265 * float(gl_VertexID) / float(max(uElements, 1));
    float range = uMaxY - uMinY;
    float y = range != 0.0 ? -1.0 + 2.0 * (aPosition - uMinY) / range : 0.0;
    float r = 0.6 + 0.3 * y;
    gl_Position = uMVP * vec4(r * sin(angle), r * cos(angle), 0.0, 1.0);
}

##fragmentShader##
#version 310 es
precision mediump float;

uniform vec3 uColour;
out vec4 fragColour;

void main() {
    fragColour = vec4(uColour, 1.0);
}
