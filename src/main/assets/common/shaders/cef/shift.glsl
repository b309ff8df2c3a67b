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
// The texture moved by (uShiftX, uShiftY) texels.
in vec2 vUV;
uniform sampler2D uTexture;
uniform float uShiftX;
uniform float uShiftY;
out vec4 fragColour;

void main() {
    fragColour = texture(uTexture, vUV + vec2(uShiftX, uShiftY) / vec2(textureSize(uTexture, 0)));
}
