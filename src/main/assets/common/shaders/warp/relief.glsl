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

// Embosses the previous frame, lit across one texel from a direction turning with uTime, and
// fades it by uFactor.
in vec2 vUV;
uniform sampler2D uRenderedTexture;
uniform float uFactor;
uniform float uTime;
out vec4 fragColour;

void main() {
    vec2 light = vec2(cos(uTime), sin(uTime)) / vec2(textureSize(uRenderedTexture, 0));
    vec4 colour = texture(uRenderedTexture, vUV);
    vec3 slope = texture(uRenderedTexture, vUV - light).rgb - texture(uRenderedTexture, vUV + light).rgb;
    fragColour = vec4(clamp(colour.rgb + 0.1 * slope, 0.0, 1.0) * uFactor, colour.a);
}
