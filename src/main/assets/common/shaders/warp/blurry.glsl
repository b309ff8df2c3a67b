##vert##
#version 310 es
precision highp float;

in vec3 aPosition;
in vec2 aUV;
uniform mat4 uMVP;
out vec2 vUV;

void main() {
    vUV = aUV;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##frag##
#version 310 es
precision highp float;

// Blurs the previous frame with a five-tap cross whose reach (one to two texels) follows uTime,
// faded by uFactor.
in vec2 vUV;
uniform sampler2D uRenderedTexture;
uniform float uFactor;
uniform float uTime;
out vec4 fragColour;

void main() {
    vec2 texel = (1.5 + 0.5 * sin(uTime)) / vec2(textureSize(uRenderedTexture, 0));
    vec4 colour = texture(uRenderedTexture, vUV) * 0.4
            + (texture(uRenderedTexture, vUV + vec2(texel.x, 0.0)) + texture(uRenderedTexture, vUV - vec2(texel.x, 0.0))
            + texture(uRenderedTexture, vUV + vec2(0.0, texel.y)) + texture(uRenderedTexture, vUV - vec2(0.0, texel.y))) * 0.15;
    fragColour = vec4(colour.rgb * uFactor, colour.a);
}
