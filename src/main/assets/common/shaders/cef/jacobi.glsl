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
// One Jacobi relaxation step of a structure tensor (fixed point): where its gradient is weak
// (below 0.1) a texel takes the mean of its four neighbours.
uniform highp isampler2D uST;
uniform int uSizeX;
uniform int uSizeY;
layout(location = 0) out ivec4 fragST;

vec4 at(ivec2 p) {
    return vec4(texelFetch(uST, clamp(p, ivec2(0), ivec2(uSizeX - 1, uSizeY - 1)), 0));
}

void main() {
    ivec2 p = ivec2(gl_FragCoord.xy);
    vec4 centre = at(p);
    vec4 around = (at(p + ivec2(1, 0)) + at(p - ivec2(1, 0)) + at(p + ivec2(0, 1)) + at(p - ivec2(0, 1))) * 0.25;
    fragST = ivec4(mix(around, centre, clamp(centre.w / 6553.6, 0.0, 1.0)));
}
