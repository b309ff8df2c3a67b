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

// Five octaves of gradient (Perlin) noise in grey, drifting and changing with time.
in vec2 vPosition;
uniform float iTime;
out vec4 fragColour;

vec2 gradient(vec2 cell) {
    float angle = fract(sin(dot(cell, vec2(127.1, 311.7))) * 43758.5453) * 6.2831853;
    return vec2(cos(angle), sin(angle));
}

float noise(vec2 p) {
    vec2 i = floor(p);
    vec2 f = fract(p);
    vec2 u = f * f * (3.0 - 2.0 * f);
    float a = dot(gradient(i), f);
    float b = dot(gradient(i + vec2(1.0, 0.0)), f - vec2(1.0, 0.0));
    float c = dot(gradient(i + vec2(0.0, 1.0)), f - vec2(0.0, 1.0));
    float d = dot(gradient(i + vec2(1.0, 1.0)), f - vec2(1.0, 1.0));
    return mix(mix(a, b, u.x), mix(c, d, u.x), u.y);
}

void main() {
    vec2 p = vPosition * 3.0 + vec2(iTime * 0.1, 0.0);
    float n = 0.0;
    float amplitude = 0.5;
    for (int i = 0; i < 5; i++) {
        n += amplitude * noise(p + vec2(0.0, iTime * 0.05 * float(i)));
        p *= 2.0;
        amplitude *= 0.5;
    }
    fragColour = vec4(vec3(0.5 + n), 1.0);
}
