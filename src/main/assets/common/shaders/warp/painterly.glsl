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

// Paints the previous frame in short strokes: four samples along a direction set by each
// pixel's brightness and turning slowly with uTime, averaged and faded by uFactor.
in vec2 vUV;
uniform sampler2D uRenderedTexture;
uniform float uFactor;
uniform float uTime;
out vec4 fragColour;

void main() {
    vec2 texel = 1.0 / vec2(textureSize(uRenderedTexture, 0));
    vec4 centre = texture(uRenderedTexture, vUV);
    float angle = dot(centre.rgb, vec3(2.0)) + uTime * 0.1;
    vec2 stroke = vec2(cos(angle), sin(angle)) * texel;
    vec4 colour = (texture(uRenderedTexture, vUV - stroke) + centre
            + texture(uRenderedTexture, vUV + stroke) + texture(uRenderedTexture, vUV + 2.0 * stroke)) * 0.25;
    fragColour = vec4(colour.rgb * uFactor, colour.a);
}
