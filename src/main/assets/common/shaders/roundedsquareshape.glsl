##vert##
#version 310 es
precision highp float;

in vec3 aPosition;
uniform mat4 uMVP;
out vec2 vPosition;

void main() {
    vPosition = aPosition.xy;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##frag##
#version 310 es
precision highp float;

// RoundedSquareShape: the quad in uColour with its corners rounded off at radius uRadius (in the
// quad's own -1..1 units); like SquareShape it writes uID / 65537 to the second attachment.
in vec2 vPosition;
uniform vec4 uColour;
uniform float uID;
uniform float uRadius;
layout (location = 0) out vec4 attach0;
layout (location = 1) out vec4 attach1;

void main() {
    vec2 q = abs(vPosition) - vec2(1.0 - uRadius);
    float d = length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - uRadius;
    if (d > 0.0) discard;
    attach0 = uColour;
    attach1 = vec4(uID / 65537.0, 0.0, 0.0, 1.0);
}
