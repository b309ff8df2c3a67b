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
// Second derivative of the grey image uTexL along the gradient direction of the structure
// tensor uST, in x (fixed point, 65536 to one); the shock filter takes its sign.
uniform highp isampler2D uST;
uniform sampler2D uTexL;
uniform int uSizeX;
uniform int uSizeY;
layout(location = 0) out ivec4 fragST;

void main() {
    ivec2 p = ivec2(gl_FragCoord.xy);
    vec2 size = vec2(uSizeX, uSizeY);
    vec3 st = vec3(texelFetch(uST, p, 0).xyz) / 65536.0;
    float major = 0.5 * (st.x + st.z + sqrt((st.x - st.z) * (st.x - st.z) + 4.0 * st.y * st.y));
    vec2 n = st.x >= st.z ? vec2(major - st.z, st.y) : vec2(st.y, major - st.x);
    n = length(n) > 1e-6 ? normalize(n) : vec2(0.0);
    vec2 uv = (vec2(p) + 0.5) / size;
    float d2 = texture(uTexL, uv + n / size).r - 2.0 * texture(uTexL, uv).r + texture(uTexL, uv - n / size).r;
    fragST = ivec4(int(d2 * 65536.0), 0, 0, 0);
}
