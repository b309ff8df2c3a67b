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

// Five octaves of gradient noise whose lattice repeats every 4 cells of the first octave, so the
// picture tiles: its left edge meets its right edge and its top its bottom. It scrolls with time.
in vec2 vPosition;
uniform float iTime;
out vec4 fragColour;

vec2 gradient(vec2 cell, float period) {
    cell = mod(cell, period);
    float angle = fract(sin(dot(cell, vec2(127.1, 311.7))) * 43758.5453) * 6.2831853;
    return vec2(cos(angle), sin(angle));
}

float noise(vec2 p, float period) {
    vec2 i = floor(p);
    vec2 f = fract(p);
    vec2 u = f * f * (3.0 - 2.0 * f);
    float a = dot(gradient(i, period), f);
    float b = dot(gradient(i + vec2(1.0, 0.0), period), f - vec2(1.0, 0.0));
    float c = dot(gradient(i + vec2(0.0, 1.0), period), f - vec2(0.0, 1.0));
    float d = dot(gradient(i + vec2(1.0, 1.0), period), f - vec2(1.0, 1.0));
    return mix(mix(a, b, u.x), mix(c, d, u.x), u.y);
}

void main() {
    float period = 4.0;
    vec2 p = ((vPosition * 0.5 + 0.5) + vec2(iTime * 0.02, iTime * 0.01)) * period;
    float n = 0.0;
    float amplitude = 0.5;
    for (int i = 0; i < 5; i++) {
        n += amplitude * noise(p, period);
        p *= 2.0;
        period *= 2.0;
        amplitude *= 0.5;
    }
    fragColour = vec4(vec3(0.2, 0.4, 0.6) + vec3(n), 1.0);
}
