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

// Five octaves of 3-D value noise read from the 256x256 noise texture on iChannel0. Its green
// channel holds the red of the texel 37 columns left and 17 rows up, so one linear sample at
// xy + (37,17)*z gives the noise of two neighbouring z layers; time moves through z.
in vec2 vPosition;
uniform float iTime;
uniform sampler2D iChannel0;
out vec4 fragColour;

float noise(vec3 x) {
    vec3 p = floor(x);
    vec3 f = fract(x);
    f = f * f * (3.0 - 2.0 * f);
    vec2 uv = p.xy + vec2(37.0, 17.0) * p.z + f.xy;
    vec2 layers = textureLod(iChannel0, (uv + 0.5) / 256.0, 0.0).yx;
    return mix(layers.x, layers.y, f.z);
}

void main() {
    vec3 p = vec3(vPosition * 4.0, iTime * 0.2);
    float n = 0.0;
    float amplitude = 0.5;
    for (int i = 0; i < 5; i++) {
        n += amplitude * noise(p);
        p *= 2.0;
        amplitude *= 0.5;
    }
    fragColour = vec4(n * vec3(1.0, 0.8, 0.6), 1.0);
}
