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

// Rolling colour bands. uModLevel (0..1, loudness above the recent average) sets the brightness;
// uModR/G/B (summed note weights, pitch classes folded by modulo 3) tint the bands by their share.
in vec2 vPosition;
uniform float iTime;
uniform float uModLevel;
uniform float uModR;
uniform float uModG;
uniform float uModB;
out vec4 fragColour;

void main() {
    vec2 p = vPosition;
    float v = sin(p.x * 3.0 + iTime) + sin(p.y * 5.0 - iTime * 0.8) + sin((p.x + p.y) * 4.0 + iTime * 0.5);
    vec3 colour = 0.5 + 0.5 * cos(v + vec3(0.0, 2.094, 4.189));
    vec3 mods = vec3(uModR, uModG, uModB);
    float total = mods.r + mods.g + mods.b;
    vec3 tint = total > 0.0 ? 3.0 * mods / total : vec3(1.0);
    fragColour = vec4(clamp(colour * mix(vec3(1.0), tint, 0.5) * (0.3 + 0.7 * uModLevel), 0.0, 1.0), 1.0);
}
