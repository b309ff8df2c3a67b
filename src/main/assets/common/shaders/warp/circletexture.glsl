##vert##
#version 310 es
precision highp float;

in vec3 aPosition;
uniform mat4 uMVP;
out vec2 vPosition;

void main() {
    vPosition = aPosition.xy;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##frag##
#version 310 es
precision highp float;

// The texture tinted by uColour0, cut to the unit disc.
in vec2 vPosition;
uniform sampler2D uTexture0;
uniform vec4 uColour0;
out vec4 fragColour;

void main() {
    if (length(vPosition) > 1.0) discard;
    fragColour = texture(uTexture0, vPosition * 0.5 + 0.5) * uColour0;
}
