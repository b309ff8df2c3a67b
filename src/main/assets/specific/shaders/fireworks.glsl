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

// Four bursts, each restarting every two seconds at a place and in a colour read from the noise
// texture on iChannel0: a ring of rays grows outwards and fades. The uMod uniforms are never set
// by the Java code (they stay 0), so they add nothing unless set.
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
    vec3 colour = vec3(0.0);
    for (int i = 0; i < 4; i++) {
        float t = iTime * 0.5 + float(i) * 0.25;
        float cycle = floor(t);
        float age = fract(t);
        vec4 seed = textureLod(iChannel0, vec2(cycle * 0.137 + float(i) * 0.31, cycle * 0.071 + 0.5), 0.0);
        vec2 d = p - (seed.xy * 1.4 - 0.7);
        float rays = pow(0.5 + 0.5 * cos(atan(d.y, d.x) * 12.0), 6.0);
        float ring = smoothstep(0.05, 0.0, abs(length(d) - age * 0.6));
        colour += (0.4 + 0.6 * seed.bgr) * ring * (0.2 + rays) * (1.0 - age);
    }
    colour += uModLevel * vec3(uModR, uModG, uModB);
    fragColour = vec4(clamp(colour, 0.0, 1.0), 1.0);
}
