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
precision highp sampler3D;

// Looks down the slices of uTexture3D from slice uCurrentFrame on: each slice further on is
// seen smaller and dimmer, so the note squares drawn into the newest slice recede into the
// distance frame by frame. The light pulses with the tempo phase uPhase; the view sways with iTime.
in vec2 vPosition;
uniform float iTime;
uniform sampler3D uTexture3D;
uniform float uCurrentFrame;
uniform float uPhase;
out vec4 fragColour;

void main() {
    vec2 view = vPosition + 0.1 * vec2(sin(iTime * 0.5), cos(iTime * 0.3));
    vec3 colour = vec3(0.0);
    for (int k = 0; k < 8; k++) {
        vec2 uv = view / (1.0 + float(k) * 0.5) * 0.5 + 0.5;
        vec4 block = texture(uTexture3D, vec3(uv, (uCurrentFrame + float(k) + 0.5) / 32.0));
        colour += block.rgb * block.a * (1.0 - float(k) / 8.0);
    }
    float pulse = 0.75 + 0.25 * cos(uPhase);
    fragColour = vec4(min(colour, 1.0) * pulse, 1.0);
}
