##vert##
#version 310 es
precision highp float;

// ConchoShape: a conchospiral as a line strip of uSegments + 1 points. Point i is at angle
// t = 3 turns * i / uSegments, at radius uA * uU^t and height uC * uU^t, so with uU below 1 the
// shell winds inwards as it rises or falls. aPosition is looked up but never fed, so it reads
// (0,0,0) and moves nothing.
in vec3 aPosition;
uniform mat4 uMVP;
uniform int uSegments;
uniform float uU;
uniform float uA;
uniform float uC;

void main() {
    float t = 18.849556 * float(gl_VertexID) / float(max(uSegments, 1));
    float s = pow(uU, t);
    vec3 p = vec3(uA * s * cos(t), uA * s * sin(t), uC * s);
    gl_Position = uMVP * vec4(p + aPosition, 1.0);
}

##frag##
#version 310 es
precision mediump float;

uniform vec4 uColour;
out vec4 fragColour;

void main() {
    fragColour = uColour;
}
