##vert##
#version 310 es
precision highp float;

in vec3 aPosition;
in vec2 aUV;
uniform mat4 uMVP;
uniform float uXOffset;
uniform float uYOffset;
out vec2 vUV;

void main() {
    vUV = aUV;
    gl_Position = uMVP * vec4(aPosition.x + uXOffset, aPosition.y + uYOffset, aPosition.z, 1.0);
}

##frag##
#version 310 es
precision mediump float;

in vec2 vUV;
uniform sampler2D uRenderedTexture;
uniform vec4 uColour;
uniform float uAlpha;
out vec4 fragColour;

void main() {
    // The atlas holds light glyphs on black: red is the glyph coverage.
    float coverage = texture(uRenderedTexture, vUV).r;
    fragColour = vec4(uColour.rgb, uColour.a * uAlpha * coverage);
}
