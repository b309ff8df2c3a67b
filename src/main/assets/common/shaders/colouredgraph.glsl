##vertexShader##
#version 310 es
precision highp float;

// One level per vertex; x runs from -1 to 1 over vertices 0..uElements.
in float aPosition;
uniform mat4 uMVP;
uniform int uElements;
uniform float uMinY;
uniform float uMaxY;

void main() {
    float x = -1.0 + 2.0 * float(gl_VertexID) / float(max(uElements, 1));
    float range = uMaxY - uMinY;
    float y = range != 0.0 ? -1.0 + 2.0 * (aPosition - uMinY) / range : 0.0;
    gl_Position = uMVP * vec4(x, y, 0.0, 1.0);
}

##fragmentShader##
#version 310 es
precision mediump float;

uniform vec3 uColour;
out vec4 fragColour;

void main() {
    fragColour = vec4(uColour, 1.0);
}
