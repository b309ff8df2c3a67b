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
// The mean of two structure tensors (fixed point, 65536 to one).
uniform highp isampler2D uSTTexture;
uniform highp isampler2D uPrvTexture;
uniform int uSizeX;
uniform int uSizeY;
layout(location = 0) out ivec4 fragST;

void main() {
    ivec2 p = min(ivec2(gl_FragCoord.xy), ivec2(uSizeX - 1, uSizeY - 1));
    fragST = (texelFetch(uSTTexture, p, 0) + texelFetch(uPrvTexture, p, 0)) / 2;
}
