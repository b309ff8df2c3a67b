##groupCircleVertexShader##
#version 310 es
precision highp float;
// One circle a group slot, round the group's centre, its radius the group's size; a slot with no
// members draws nothing.
layout(location = 0) in vec3 aPosition;
layout(location = 1) in vec3 aGroupPosition;
layout(location = 2) in vec3 aGroupColour;
layout(location = 3) in int aMembers;
layout(location = 4) in int aSize;
layout(location = 5) in float aDragTime;
uniform mat4 uMVP;
uniform float uElapsedTime;
out vec2 vPosition;
out vec3 vColour;
out float vDragAge;
flat out uint vId;

void main() {
    vPosition = aPosition.xy;
    vColour = aGroupColour;
    vDragAge = aDragTime > 0.0 ? uElapsedTime - aDragTime : 1e6;
    vId = uint(16 + gl_InstanceID);
    float radius = float(aSize) + 4.0;
    gl_Position = aMembers > 0 ? uMVP * vec4(aGroupPosition + aPosition * radius, 1.0) : vec4(0.0, 0.0, 2.0, 1.0);
}

##groupCircleFragmentShader##
#version 310 es
precision mediump float;
// A faint disc with a bright rim in the group's colour, flashing white for a second after a drag
// steers it. Location 1 gets the selection id 16 + slot, read back for taps and drags.
in vec2 vPosition;
in vec3 vColour;
in float vDragAge;
flat in uint vId;
layout(location = 0) out vec4 fragColour;
layout(location = 1) out uint selection;

void main() {
    float r = length(vPosition);
    if (r > 1.0) discard;
    float rim = smoothstep(0.8, 0.95, r) * (1.0 - smoothstep(0.95, 1.0, r));
    vec3 colour = mix(vColour, vec3(1.0), clamp(1.0 - vDragAge, 0.0, 1.0));
    fragColour = vec4(colour, 0.15 + 0.85 * rim);
    selection = vId;
}
