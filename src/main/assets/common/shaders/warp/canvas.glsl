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

// Lets the previous frame soak into a canvas: each pixel takes its colour from the neighbour
// picked by a per-pixel grain, drawn afresh each second of uTime, faded by uFactor.
in vec2 vUV;
uniform sampler2D uRenderedTexture;
uniform float uFactor;
uniform float uTime;
out vec4 fragColour;

void main() {
    vec2 size = vec2(textureSize(uRenderedTexture, 0));
    float grain = fract(sin(dot(floor(vUV * size), vec2(12.9898, 78.233)) + floor(uTime)) * 43758.5453) * 6.2831853;
    vec4 colour = texture(uRenderedTexture, vUV + vec2(cos(grain), sin(grain)) / size);
    fragColour = vec4(colour.rgb * uFactor, colour.a);
}
