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

// Rings spreading out from the centre over time, their radius wobbling around the circle.
in vec2 vPosition;
uniform float iTime;
out vec4 fragColour;

void main() {
    float r = length(vPosition) + 0.05 * sin(atan(vPosition.y, vPosition.x) * 6.0 + iTime);
    float wave = 0.5 + 0.5 * sin(r * 20.0 - iTime * 3.0);
    fragColour = vec4(wave * vec3(0.2, 0.5, 1.0) * (1.0 - 0.5 * r), 1.0);
}
