##vert##
#version 310 es
in vec3 aPosition;
uniform mat4 uMVP;
out vec2 vUV;

void main() {
    vUV = aPosition.xy * 0.5 + 0.5;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##frag##
#version 310 es
precision mediump float;
// One layer (uLevel) of the snowflake texture array.
in vec2 vUV;
uniform highp sampler2DArray uTexture;
uniform float uLevel;
out vec4 fragColour;

void main() {
    fragColour = texture(uTexture, vec3(vUV, uLevel));
}
