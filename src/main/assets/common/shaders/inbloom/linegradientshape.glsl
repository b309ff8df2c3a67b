##vertexShader##
#version 310 es
precision highp float;

// InBloom's LineGradientShape: a line from uVertex1 to uVertex2 (by gl_VertexID), shaded from
// uColour1 to uColour2.
uniform mat4 uMVP;
uniform vec3 uVertex1;
uniform vec3 uVertex2;
uniform vec4 uColour1;
uniform vec4 uColour2;
out vec4 vColour;

void main() {
    vColour = gl_VertexID == 0 ? uColour1 : uColour2;
    gl_Position = uMVP * vec4(gl_VertexID == 0 ? uVertex1 : uVertex2, 1.0);
}

##fragmentShader##
#version 310 es
precision mediump float;

in vec4 vColour;
out vec4 fragColour;

void main() {
    fragColour = vColour;
}
