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
precision mediump float;
// The photo cross-faded into its filtered result by uMix.
in vec2 vUV;
uniform sampler2D uTextureA;
uniform sampler2D uTextureB;
uniform float uMix;
out vec4 fragColour;

void main() {
    fragColour = vec4(mix(texture(uTextureA, vUV).rgb, texture(uTextureB, vUV).rgb, uMix), 1.0);
}
