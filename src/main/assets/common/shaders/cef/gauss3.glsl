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
// Smooths texSRC along the flow (the minor eigenvector of the structure tensor texST, fixed
// point): Gaussian weights of uSigma over uPackMod * uSigma texels each side, each sample also
// weighted down by its colour difference times uStep_size. With uAdaptive 0 the reach shrinks
// where the structure is not oriented.
uniform sampler2D texSRC;
uniform highp isampler2D texST;
uniform int uSizeX;
uniform int uSizeY;
uniform float uStep_size;
uniform float uSigma;
uniform int uAdaptive;
uniform float uPackMod;
out vec4 fragColour;

void main() {
    ivec2 p = ivec2(gl_FragCoord.xy);
    vec2 size = vec2(uSizeX, uSizeY);
    vec3 st = vec3(texelFetch(texST, min(p, textureSize(texST, 0) - 1), 0).xyz) / 65536.0;
    float root = sqrt((st.x - st.z) * (st.x - st.z) + 4.0 * st.y * st.y);
    float major = 0.5 * (st.x + st.z + root);
    vec2 n = st.x >= st.z ? vec2(major - st.z, st.y) : vec2(st.y, major - st.x);
    vec2 t = length(n) > 1e-6 ? normalize(vec2(-n.y, n.x)) : vec2(0.0, 1.0);
    float anisotropy = st.x + st.z > 1e-6 ? root / (st.x + st.z) : 0.0;
    float sigma = max(uSigma, 1e-3);
    float reach = uPackMod * sigma * (uAdaptive == 0 ? 0.5 + 0.5 * anisotropy : 1.0);
    vec2 uv = (vec2(p) + 0.5) / size;
    vec4 centre = texture(texSRC, uv);
    vec4 sum = centre;
    float total = 1.0;
    for (int i = 1; float(i) <= reach; i++) {
        for (int s = -1; s <= 1; s += 2) {
            vec4 c = texture(texSRC, uv + float(s * i) * t / size);
            float w = exp(-float(i * i) / (2.0 * sigma * sigma)) * exp(-uStep_size * dot(c - centre, c - centre));
            sum += w * c;
            total += w;
        }
    }
    fragColour = sum / total;
}
