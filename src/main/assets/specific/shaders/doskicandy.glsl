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

// Candy stripes bent by the noise texture on iChannel0 and drifting with time. The uMod uniforms
// are never set by the Java code (they stay 0), so they add nothing unless set.
in vec2 vPosition;
uniform float iTime;
uniform sampler2D iChannel0;
uniform float uModLevel;
uniform float uModR;
uniform float uModG;
uniform float uModB;
out vec4 fragColour;

void main() {
    vec2 p = vPosition;
    float n = texture(iChannel0, p * 0.25 + vec2(iTime * 0.02, iTime * 0.013)).r;
    float stripes = sin((p.x + p.y) * 10.0 + n * 6.0 + iTime * 2.0);
    vec3 colour = mix(vec3(1.0, 0.35, 0.65), vec3(1.0, 0.95, 0.9), 0.5 + 0.5 * stripes);
    colour += uModLevel * vec3(uModR, uModG, uModB);
    fragColour = vec4(clamp(colour, 0.0, 1.0), 1.0);
}
