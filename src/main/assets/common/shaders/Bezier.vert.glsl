#version 310 es
precision highp float;

// BezierShape: vertex i of the line strip is the cubic Bezier point at t = i / uSegments.
// aPosition is looked up but never fed, so it reads (0,0,0) and moves nothing.
in vec3 aPosition;
uniform mat4 uMVP;
uniform float uSegments;
uniform vec3 uStart;
uniform vec3 uCtrl1;
uniform vec3 uCtrl2;
uniform vec3 uEnd;

void main() {
    float t = float(gl_VertexID) / uSegments;
    float u = 1.0 - t;
    vec3 p = u * u * u * uStart + 3.0 * u * u * t * uCtrl1 + 3.0 * u * t * t * uCtrl2 + t * t * t * uEnd;
    gl_Position = uMVP * vec4(p + aPosition, 1.0);
}
