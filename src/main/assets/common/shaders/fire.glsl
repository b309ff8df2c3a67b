##vert##
#version 310 es
in vec3 aPosition;
uniform mat4 uMVP;
out vec2 vUV;

void main() {
    vUV = aPosition.xy * 0.5 + 0.5;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##frag##
#version 310 es
precision highp float;
// A flame rising from the bottom of the quad, its edge flickering with noise moved by iTime; each
// flame has its own uPerlinOffset into the noise.
in vec2 vUV;
uniform float iTime;
uniform vec3 uPerlinOffset;
uniform vec4 uColour;
out vec4 fragColour;

float hash(vec3 p) {
    return fract(sin(dot(p, vec3(12.9898, 78.233, 37.719))) * 43758.5453);
}

float noise(vec3 p) {
    vec3 i = floor(p);
    vec3 f = fract(p);
    f = f * f * (3.0 - 2.0 * f);
    return mix(mix(mix(hash(i), hash(i + vec3(1, 0, 0)), f.x), mix(hash(i + vec3(0, 1, 0)), hash(i + vec3(1, 1, 0)), f.x), f.y),
               mix(mix(hash(i + vec3(0, 0, 1)), hash(i + vec3(1, 0, 1)), f.x), mix(hash(i + vec3(0, 1, 1)), hash(i + vec3(1, 1, 1)), f.x), f.y), f.z);
}

void main() {
    float n = noise(vec3(vUV * vec2(4.0, 3.0) - vec2(0.0, iTime * 2.0), iTime * 0.5) + uPerlinOffset * 10.0);
    float width = 0.25 * (1.0 - vUV.y) + 0.1 * n;
    float flame = smoothstep(width, width * 0.3, abs(vUV.x - 0.5)) * smoothstep(1.0, 0.2, vUV.y + 0.3 * n);
    vec3 colour = mix(uColour.rgb, vec3(1.0, 1.0, 0.8), flame * flame);
    fragColour = vec4(colour, flame * uColour.a);
}
