##backgroundCircleVertexShader##
#version 310 es
precision highp float;

in vec3 aPosition;
uniform mat4 uMVP;
out vec2 vPosition;

void main() {
    vPosition = aPosition.xy;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##backgroundCircleFragmentShader##
#version 310 es
precision mediump float;

// BackgroundCircleShape: a soft splat of uColour, full at the centre of the quad and clear at its
// rim; it pulses with uTime (time 0 shows it at full strength).
in vec2 vPosition;
uniform float uTime;
uniform vec3 uColour;
out vec4 fragColour;

void main() {
    float fade = 1.0 - smoothstep(0.0, 1.0, length(vPosition));
    float pulse = 0.75 + 0.25 * cos(uTime);
    fragColour = vec4(uColour, fade * fade * pulse);
}
