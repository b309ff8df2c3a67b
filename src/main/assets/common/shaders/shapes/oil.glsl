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

// A soft round drop: the texture tinted by uColour0, its alpha falling to zero at the rim.
in vec2 vPosition;
uniform sampler2D uTexture0;
uniform vec4 uColour0;
out vec4 fragColour;

void main() {
    vec4 colour = texture(uTexture0, vPosition * 0.5 + 0.5) * uColour0;
    fragColour = vec4(colour.rgb, colour.a * (1.0 - smoothstep(0.5, 1.0, length(vPosition))));
}
