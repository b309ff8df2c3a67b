##vertexShader##
#version 310 es
precision highp float;

// InBloom's TriangleShape: one flat triangle, its corners uVertex1-3 picked by gl_VertexID (no buffer).
uniform mat4 uMVP;
uniform vec3 uVertex1;
uniform vec3 uVertex2;
uniform vec3 uVertex3;

void main() {
    vec3 p = gl_VertexID == 0 ? uVertex1 : (gl_VertexID == 1 ? uVertex2 : uVertex3);
    gl_Position = uMVP * vec4(p, 1.0);
}

##fragmentShader##
#version 310 es
precision mediump float;

uniform vec4 uColour;
out vec4 fragColour;

void main() {
    fragColour = uColour;
}
