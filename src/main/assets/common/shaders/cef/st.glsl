##vert##
#version 310 es
in vec3 aVertex;
uniform mat4 uMVP;
out vec2 vUV;

void main() {
    vUV = aVertex.xy * 0.5 + 0.5;
    gl_Position = uMVP * vec4(aVertex, 1.0);
}

##frag##
#version 310 es
precision highp float;
precision highp int;
// Shows a structure tensor (fixed point): E red, |F| green, G blue.
in vec2 vUV;
uniform highp isampler2D uTexture;
uniform int uSizeX;
uniform int uSizeY;
out vec4 fragColour;

void main() {
    ivec2 p = min(ivec2(vUV * vec2(uSizeX, uSizeY)), ivec2(uSizeX - 1, uSizeY - 1));
    vec3 st = vec3(texelFetch(uTexture, p, 0).xyz) / 65536.0;
    fragColour = vec4(clamp(vec3(st.x, abs(st.y), st.z) * 8.0, 0.0, 1.0), 1.0);
}
