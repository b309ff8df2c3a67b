##vert##
#version 310 es
in vec3 aVertex;
uniform mat4 uMVP;

void main() {
    gl_Position = uMVP * vec4(aVertex, 1.0);
}

##frag##
#version 310 es
precision highp float;
precision highp int;
// Shock filter: where the second derivative uSign (fixed point) is above uTau, a texel takes
// texSRC from the darkest of texL within uRadius texels along the gradient of the structure
// tensor st; below -uTau from the brightest.
uniform highp isampler2D st;
uniform sampler2D texL;
uniform sampler2D texSRC;
uniform highp isampler2D uSign;
uniform int uSizeX;
uniform int uSizeY;
uniform float uRadius;
uniform float uTau;
out vec4 fragColour;

void main() {
    ivec2 p = ivec2(gl_FragCoord.xy);
    vec2 size = vec2(uSizeX, uSizeY);
    vec3 s = vec3(texelFetch(st, p, 0).xyz) / 65536.0;
    float major = 0.5 * (s.x + s.z + sqrt((s.x - s.z) * (s.x - s.z) + 4.0 * s.y * s.y));
    vec2 n = s.x >= s.z ? vec2(major - s.z, s.y) : vec2(s.y, major - s.x);
    n = length(n) > 1e-6 ? normalize(n) : vec2(0.0);
    float d2 = float(texelFetch(uSign, p, 0).x) / 65536.0;
    vec2 uv = (vec2(p) + 0.5) / size;
    fragColour = texture(texSRC, uv);
    if (abs(d2) <= uTau) return;
    float best = texture(texL, uv).r;
    for (int i = -int(uRadius); i <= int(uRadius); i++) {
        vec2 q = uv + float(i) * n / size;
        float l = texture(texL, q).r;
        if ((d2 > 0.0 && l < best) || (d2 < 0.0 && l > best)) {
            best = l;
            fragColour = texture(texSRC, q);
        }
    }
}
