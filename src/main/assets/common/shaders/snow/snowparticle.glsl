##vert##
#version 310 es
layout(location = 0) in vec3 aVertex;
layout(location = 1) in vec3 aPosition;
layout(location = 2) in vec2 aData;
layout(location = 3) in vec3 aVelocity;
layout(location = 4) in vec2 aSize;
layout(location = 5) in uint aActive;
layout(location = 6) in vec4 aColour;
layout(location = 7) in float aSpin;
layout(location = 8) in uint aLayer;
uniform mat4 uMVP;
uniform float uElapsedTime;
out vec2 vUV;
out vec4 vColour;
flat out uint vLayer;

void main() {
    vUV = aVertex.xy * 0.5 + 0.5;
    vColour = aColour;
    vLayer = aLayer;
    if (aActive == 0u) {
        gl_Position = vec4(0.0, 0.0, 2.0, 1.0);
        return;
    }
    // Each flake turns slowly, one way or the other by its sideways drift.
    float a = uElapsedTime * (aVelocity.x + aSpin) * 4.0;
    vec2 corner = mat2(cos(a), sin(a), -sin(a), cos(a)) * aVertex.xy * aSize;
    gl_Position = uMVP * vec4(aPosition + vec3(corner, 0.0), 1.0);
}

##frag##
#version 310 es
precision mediump float;
in vec2 vUV;
in vec4 vColour;
flat in uint vLayer;
uniform highp sampler2DArray uTexture;
out vec4 fragColour;

void main() {
    fragColour = texture(uTexture, vec3(vUV, float(vLayer))) * vColour;
    if (fragColour.a < 0.05) discard;
}
