##vert##
#version 310 es
in vec3 aVertex;
uniform mat4 uMVP;

void main() {
    gl_Position = uMVP * vec4(aVertex, 1.0);
}

##frag##
#version 310 es
precision mediump float;
// The image's brightness as grey.
uniform sampler2D uTexture;
uniform int uSizeX;
uniform int uSizeY;
out vec4 fragColour;

void main() {
    vec3 c = texelFetch(uTexture, min(ivec2(gl_FragCoord.xy), ivec2(uSizeX - 1, uSizeY - 1)), 0).rgb;
    fragColour = vec4(vec3(dot(c, vec3(0.299, 0.587, 0.114))), 1.0);
}
