##circleVertexShader##
#version 310 es
precision highp float;

in vec3 aPosition;
uniform mat4 uMVP;
out vec2 vPosition;

void main() {
    vPosition = aPosition.xy;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##circleFragmentShader##
#version 310 es
precision mediump float;

// CircleShape: a soft circle of uColour filling the quad, solid in the middle and fading out
// towards the rim; it pulses with uTime (time 0 shows it at full strength).
in vec2 vPosition;
uniform float uTime;
uniform vec3 uColour;
out vec4 fragColour;

void main() {
    float r = length(vPosition);
    if (r > 1.0) discard;
    float alpha = 1.0 - smoothstep(0.5, 1.0, r);
    fragColour = vec4(uColour, alpha * (0.75 + 0.25 * cos(uTime)));
}
