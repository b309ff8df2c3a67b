##vert##
#version 310 es
// One strand per instance, a cubic Bezier from root to tip drawn as a line strip of
// uSegments + 1 vertices; the tip sways with uPhase and the strand fades with age.
layout(location = 0) in vec3 aRoot;
layout(location = 1) in vec3 aCtrl2;
layout(location = 2) in vec3 aCtrl3;
layout(location = 3) in vec3 aTip;
layout(location = 4) in vec4 aColour;
layout(location = 5) in uint aInUse;
layout(location = 6) in float aAge;
uniform mat4 uMVP;
uniform float uSegments;
uniform float uPhase;
out vec4 vColour;

void main() {
    float t = float(gl_VertexID) / uSegments;
    float u = 1.0 - t;
    vec3 p = u * u * u * aRoot + 3.0 * u * u * t * aCtrl2 + 3.0 * u * t * t * aCtrl3 + t * t * t * aTip;
    p.x += uPhase * t * t * 0.3;
    vColour = vec4(aColour.rgb, aColour.a * (1.0 - aAge));
    gl_Position = aInUse == 0u ? vec4(0.0, 0.0, 2.0, 1.0) : uMVP * vec4(p, 1.0);
}

##frag##
#version 310 es
precision mediump float;
in vec4 vColour;
out vec4 fragColour;

void main() {
    fragColour = vColour;
}
