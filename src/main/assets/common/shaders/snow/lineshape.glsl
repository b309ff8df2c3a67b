##vert##
#version 310 es
// One line from uVertex1 to uVertex2, with no vertex buffer.
uniform vec3 uVertex1;
uniform vec3 uVertex2;
uniform mat4 uMVP;

void main() {
    gl_Position = uMVP * vec4(gl_VertexID == 0 ? uVertex1 : uVertex2, 1.0);
}

##frag##
#version 310 es
precision mediump float;
uniform vec4 uColour;
out vec4 fragColour;

void main() {
    fragColour = uColour;
}
