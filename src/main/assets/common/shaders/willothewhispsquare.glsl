##vert##
#version 310 es
// A haze sprite per wisp at its drawn position, in its colour.
layout(location = 0) in vec3 aVertex;
layout(location = 1) in vec3 aPosition;
layout(location = 2) in vec4 aColour;
layout(location = 3) in uint aBounceType;
uniform mat4 uMVP;
out vec2 vUV;
out vec4 vColour;

void main() {
    vUV = aVertex.xy * 0.5 + 0.5;
    vColour = aColour;
    gl_Position = aBounceType == 0u ? vec4(0.0, 0.0, 2.0, 1.0) : uMVP * vec4(aPosition + aVertex * 0.1, 1.0);
}

##frag##
#version 310 es
precision mediump float;
in vec2 vUV;
in vec4 vColour;
uniform sampler2D uTexture;
out vec4 fragColour;

void main() {
    fragColour = texture(uTexture, vUV) * vColour;
}
