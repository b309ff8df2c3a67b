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

// A lit sphere turning about the vertical axis, its surface coloured by five octaves of 3-D
// value noise taken at the surface point, so the noise wraps round it without a seam. The noise
// is read from the 256x256 texture on iChannel0 (green = red of the texel 37 columns left and
// 17 rows up, so one sample covers two z layers).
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
    float r2 = dot(vPosition, vPosition) / 0.64;
    if (r2 > 1.0) {
        fragColour = vec4(0.0, 0.0, 0.0, 1.0);
        return;
    }
    vec3 normal = vec3(vPosition / 0.8, sqrt(1.0 - r2));
    float c = cos(iTime * 0.2);
    float s = sin(iTime * 0.2);
    vec3 p = vec3(c * normal.x + s * normal.z, normal.y, -s * normal.x + c * normal.z) * 3.0;
    float n = 0.0;
    float amplitude = 0.5;
    for (int i = 0; i < 5; i++) {
        n += amplitude * noise(p);
        p *= 2.0;
        amplitude *= 0.5;
    }
    float light = max(dot(normal, normalize(vec3(-0.5, 0.5, 1.0))), 0.0) * 0.8 + 0.2;
    fragColour = vec4(mix(vec3(0.1, 0.3, 0.8), vec3(0.9, 0.8, 0.5), n) * light, 1.0);
}
