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

// A ray-marched twisted torus turning in space. Its ring is cut into 12 arcs, one per pitch
// class; each arc swells with its level in uMods (0..1) and takes the colour of that class's
// light. 12 coloured lights glow at uParticlesPos (-1..1).
in vec2 vPosition;
uniform float iTime;
uniform float uMods[12];
uniform vec2 uParticlesPos[12];
uniform vec4 uParticlesColour[12];
out vec4 fragColour;

vec3 turn(vec3 p) {
    float c = cos(iTime * 0.4);
    float s = sin(iTime * 0.4);
    p.yz = mat2(c, s, -s, c) * p.yz;
    c = cos(iTime * 0.25);
    s = sin(iTime * 0.25);
    p.xz = mat2(c, s, -s, c) * p.xz;
    return p;
}

int arcOf(vec3 p) {
    return int((atan(p.z, p.x) / 6.2831853 + 0.5) * 12.0) % 12;
}

float distanceToThingy(vec3 p) {
    float angle = atan(p.z, p.x);
    vec2 q = vec2(length(p.xz) - 0.8, p.y);
    float twist = angle * 3.0 + iTime;
    q = mat2(cos(twist), sin(twist), -sin(twist), cos(twist)) * q;
    float tube = 0.2 + 0.15 * uMods[arcOf(p)];
    return max(abs(q.x), abs(q.y)) - tube;
}

void main() {
    vec3 origin = vec3(0.0, 0.0, 3.0);
    vec3 direction = normalize(vec3(vPosition, -1.5));
    float t = 0.0;
    bool hit = false;
    for (int i = 0; i < 80; i++) {
        float d = distanceToThingy(turn(origin + direction * t));
        if (d < 0.001) { hit = true; break; }
        t += d * 0.6;
        if (t > 6.0) break;
    }
    vec3 colour = vec3(0.0);
    if (hit) {
        vec3 p = turn(origin + direction * t);
        int arc = arcOf(p);
        colour = mix(vec3(0.3), uParticlesColour[arc].rgb, 0.3 + 0.7 * uMods[arc]) * (1.0 - t / 6.0);
    }
    for (int i = 0; i < 12; i++) {
        float d = length(vPosition - uParticlesPos[i]);
        colour += uParticlesColour[i].rgb * uParticlesColour[i].a * 0.01 / (d * d + 0.01);
    }
    fragColour = vec4(clamp(colour, 0.0, 1.0), 1.0);
}
