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

// A disc of the texture tinted by uColour0, edged with a rim in uColour0 itself.
in vec2 vPosition;
uniform sampler2D uTexture0;
uniform vec4 uColour0;
out vec4 fragColour;

void main() {
    float radius = length(vPosition);
    if (radius > 1.0) discard;
    vec4 colour = texture(uTexture0, vPosition * 0.5 + 0.5) * uColour0;
    fragColour = mix(colour, uColour0, smoothstep(0.85, 0.95, radius));
}
