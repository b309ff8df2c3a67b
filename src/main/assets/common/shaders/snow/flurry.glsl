##vert##
#version 310 es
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
// Fine specks of snow falling across the whole screen.
in vec2 vPosition;
uniform float uElapsedTime;
out vec4 fragColour;

void main() {
    vec2 p = vPosition * vec2(24.0, 14.0) + vec2(sin(uElapsedTime * 0.5), uElapsedTime * 1.5);
    vec2 cell = floor(p);
    float h = fract(sin(dot(cell, vec2(12.9898, 78.233))) * 43758.5453);
    vec2 centre = vec2(h, fract(h * 7.13)) * 0.6 + 0.2;
    float speck = smoothstep(0.12, 0.0, length(fract(p) - centre)) * step(0.75, h);
    fragColour = vec4(1.0, 1.0, 1.0, speck * 0.6);
}
