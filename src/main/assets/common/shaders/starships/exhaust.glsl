##vertexShader##
#version 310 es
precision highp float;

// ExhaustShape: a flame triangle from uVertex1-3 (by gl_VertexID), hottest at the exhaust
// point uVertex1 and fading toward the other two corners, flickering with uTime (seconds).
uniform mat4 uMVP;
uniform vec3 uVertex1;
uniform vec3 uVertex2;
uniform vec3 uVertex3;
out float vHeat;

void main() {
    vec3 p = gl_VertexID == 0 ? uVertex1 : (gl_VertexID == 1 ? uVertex2 : uVertex3);
    vHeat = gl_VertexID == 0 ? 1.0 : 0.0;
    gl_Position = uMVP * vec4(p, 1.0);
}

##fragmentShader##
#version 310 es
precision mediump float;

in float vHeat;
uniform vec4 uColour;
uniform float uTime;
out vec4 fragColour;

void main() {
    float flicker = 0.75 + 0.25 * sin(uTime * 40.0);
    fragColour = vec4(mix(uColour.rgb, vec3(1.0, 0.9, 0.4), vHeat), uColour.a * vHeat * flicker);
}
