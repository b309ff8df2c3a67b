##fboVertexShader##
#version 310 es
precision highp float;

in vec3 aPosition;
uniform mat4 uMVP;
out vec2 vUV;

void main() {
    vUV = aPosition.xy * 0.5 + 0.5;
    // MainFbo never sets uMVP; while it is unset (all zero) the quad is drawn as given.
    mat4 mvp = uMVP == mat4(0.0) ? mat4(1.0) : uMVP;
    gl_Position = mvp * vec4(aPosition, 1.0);
}

##fboFragmentShader##
#version 310 es
precision mediump float;

in vec2 vUV;
uniform sampler2D uTexture;
out vec4 fragColour;

void main() {
    fragColour = texture(uTexture, vUV);
}
