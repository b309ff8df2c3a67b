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

// A plasma of summed sine waves. Each of the 12 pitch classes adds a wave in its own direction,
// as strong as its level in uMods (0..1); 12 coloured lights glow at uParticlesPos (-1..1).
in vec2 vPosition;
uniform float iTime;
uniform float uMods[12];
uniform vec2 uParticlesPos[12];
uniform vec4 uParticlesColour[12];
out vec4 fragColour;

void main() {
    vec2 p = vPosition;
    float v = sin(p.x * 3.0 + iTime) + sin(p.y * 4.0 - iTime * 0.7) + sin(length(p) * 6.0 - iTime * 1.3);
    vec3 glow = vec3(0.0);
    for (int i = 0; i < 12; i++) {
        float angle = float(i) * 0.5235988;
        v += 2.0 * uMods[i] * sin(dot(p, vec2(cos(angle), sin(angle))) * 8.0 + iTime * 2.0);
        float d = length(p - uParticlesPos[i]);
        glow += uParticlesColour[i].rgb * uParticlesColour[i].a * 0.02 / (d * d + 0.01);
    }
    vec3 colour = 0.5 + 0.5 * cos(v + vec3(0.0, 2.094, 4.189));
    fragColour = vec4(clamp(colour * 0.6 + glow, 0.0, 1.0), 1.0);
}
