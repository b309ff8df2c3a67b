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
precision mediump float;

// GrassShape: a lawn of thin blades across the quad, rising from the bottom edge, their tips
// swaying with iTime (seconds); clear above them.
in vec2 vPosition;
uniform float iTime;
out vec4 fragColour;

void main() {
    float height = vPosition.y * 0.5 + 0.5;
    float x = vPosition.x * 40.0 + sin(iTime + vPosition.x * 3.0) * height * height * 2.0;
    float blade = fract(x);
    float tall = 0.4 + 0.4 * fract(sin(floor(x) * 12.9898) * 43758.5453);
    float inside = step(abs(blade - 0.5), 0.5 * (1.0 - height / tall)) * step(height, tall);
    fragColour = vec4(mix(vec3(0.05, 0.3, 0.05), vec3(0.3, 0.7, 0.2), height), inside);
}
