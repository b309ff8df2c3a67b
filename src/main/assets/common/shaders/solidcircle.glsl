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

// SolidCircleShape: a flat disc of uColour (its alpha kept) with a smoothed rim; uTime shrinks
// it a little and back (time 0 shows it full size).
in vec2 vPosition;
uniform float uTime;
uniform vec4 uColour;
out vec4 fragColour;

void main() {
    float radius = 1.0 - 0.05 * (0.5 - 0.5 * cos(uTime));
    float r = length(vPosition);
    if (r > radius) discard;
    fragColour = vec4(uColour.rgb, uColour.a * (1.0 - smoothstep(radius - 0.04, radius, r)));
}
