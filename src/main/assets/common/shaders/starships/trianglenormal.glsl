##vertexShader##
#version 310 es
precision highp float;

// TriangleNormalShape: one triangle from uVertex1-3 (by gl_VertexID) painted with its normal,
// packed from -1..1 into 0..1, for the lit ship shader to read back; the alpha is uColour's.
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
uniform vec3 uNormal;
out vec4 fragColour;

void main() {
    fragColour = vec4(uNormal * 0.5 + 0.5, uColour.a);
}
