##vert##
#version 310 es
precision highp float;

// FlowerSquareShape: a baked plant texture on a quad standing on its bottom edge, mirrored when
// uFlipX is -1, its top swayed sideways by uDif (the beat) more than its foot.
in vec3 aPosition;
uniform mat4 uMVP;
uniform float uDif;
uniform int uFlipX;
out vec2 vUV;

void main() {
    float height = aPosition.y * 0.5 + 0.5;
    vUV = vec2(aPosition.x * float(uFlipX) * 0.5 + 0.5, height);
    gl_Position = uMVP * vec4(aPosition.x + uDif * 0.2 * height * height, aPosition.yz, 1.0);
}

##frag##
#version 310 es
precision mediump float;

in vec2 vUV;
uniform sampler2D uTexture;
uniform float uAlpha;
out vec4 fragColour;

void main() {
    vec4 texel = texture(uTexture, vUV);
    fragColour = vec4(texel.rgb, texel.a * uAlpha);
}
