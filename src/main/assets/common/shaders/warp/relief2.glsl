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

// Lights the previous frame with the slopes in the edge texture (rg: brightness gradient, b:
// edge strength) from a direction at angle uTime; uFactor fades it (0 keeps it as it is).
in vec2 vUV;
uniform sampler2D uRenderedTexture;
uniform sampler2D uEdgeTexture;
uniform float uFactor;
uniform float uTime;
out vec4 fragColour;

void main() {
    vec4 colour = texture(uRenderedTexture, vUV);
    vec4 edge = texture(uEdgeTexture, vUV);
    float light = 1.0 + 0.2 * dot(edge.rg * 2.0 - 1.0, vec2(cos(uTime), sin(uTime))) + 0.05 * edge.b;
    fragColour = vec4(clamp(colour.rgb * light, 0.0, 1.0) * (1.0 - uFactor), colour.a);
}
