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

// PolarPerlinShape: the feedback image (uRenderedTexture, covering -1..1) read back through
// polar coordinates nudged by smooth noise of angle, radius and uTime, so it flows and curls
// round the centre; it is dimmed by uFactor each frame.
in vec2 vPosition;
uniform sampler2D uRenderedTexture;
uniform float uFactor;
uniform float uTime;
out vec4 fragColour;

float hash(vec3 p) {
    return fract(sin(dot(p, vec3(127.1, 311.7, 74.7))) * 43758.5453);
}

float noise(vec3 p) {
    vec3 i = floor(p);
    vec3 f = fract(p);
    f = f * f * (3.0 - 2.0 * f);
    return mix(mix(mix(hash(i), hash(i + vec3(1, 0, 0)), f.x),
                   mix(hash(i + vec3(0, 1, 0)), hash(i + vec3(1, 1, 0)), f.x), f.y),
               mix(mix(hash(i + vec3(0, 0, 1)), hash(i + vec3(1, 0, 1)), f.x),
                   mix(hash(i + vec3(0, 1, 1)), hash(i + vec3(1, 1, 1)), f.x), f.y), f.z);
}

void main() {
    float r = length(vPosition);
    float a = atan(vPosition.y, vPosition.x);
    vec3 p = vec3(cos(a) * 2.0, sin(a) * 2.0, r * 3.0 + uTime * 0.2);
    a += (noise(p) - 0.5) * 0.05;
    r += (noise(p + 17.0) - 0.5) * 0.01;
    vec2 source = vec2(cos(a), sin(a)) * r * 0.5 + 0.5;
    fragColour = vec4(texture(uRenderedTexture, source).rgb * uFactor, 1.0);
}
