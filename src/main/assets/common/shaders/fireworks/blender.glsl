##vert##
#version 310 es
// A model in its vertex colours tinted by uColour; with uExplodeTime above 0 each face moves out
// along its normal and fades.
in vec3 aPosition;
in vec3 aNormal;
in vec4 aColour;
uniform mat4 uMVP;
uniform mat4 uM;
uniform vec4 uColour;
uniform float uExplodeTime;
out vec4 vColour;
out vec3 vNormal;

void main() {
    vColour = vec4(aColour.rgb * uColour.rgb, clamp(1.0 - uExplodeTime * 0.5, 0.0, 1.0));
    vNormal = mat3(uM) * aNormal;
    gl_Position = uMVP * vec4(aPosition + aNormal * uExplodeTime, 1.0);
}

##frag##
#version 310 es
precision mediump float;
in vec4 vColour;
in vec3 vNormal;
layout(location = 0) out vec4 fragColour;
layout(location = 1) out vec4 fragNormal;

void main() {
    fragColour = vColour;
    fragNormal = vec4(normalize(vNormal) * 0.5 + 0.5, 1.0);
}
