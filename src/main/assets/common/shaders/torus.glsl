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

// A ray-marched torus turning in space. Its ring is cut into 12 arcs, one per pitch class, whose
// tube swells with that class's level in uMods (0..1). uTexture is a 512x1 row of beat phases
// (column uCurrentPhase is written next), laid round the ring newest first so the beat travels
// along it. 12 coloured lights glow at uParticlesPos (-1..1).
in vec2 vPosition;
uniform float iTime;
uniform float uMods[12];
uniform vec2 uParticlesPos[12];
uniform vec4 uParticlesColour[12];
uniform sampler2D uTexture;
uniform float uCurrentPhase;
out vec4 fragColour;

vec3 turn(vec3 p) {
    float c = cos(iTime * 0.5);
    float s = sin(iTime * 0.5);
    p.yz = mat2(c, s, -s, c) * p.yz;
    c = cos(iTime * 0.3);
    s = sin(iTime * 0.3);
    p.xz = mat2(c, s, -s, c) * p.xz;
    return p;
}

// Fraction 0..1 of the way round the ring.
float around(vec3 p) {
    return atan(p.z, p.x) / 6.2831853 + 0.5;
}

float distanceToTorus(vec3 p) {
    int arc = int(around(p) * 12.0) % 12;
    float tube = 0.25 + 0.15 * uMods[arc];
    vec2 q = vec2(length(p.xz) - 0.8, p.y);
    return length(q) - tube;
}

void main() {
    vec3 origin = vec3(0.0, 0.0, 3.0);
    vec3 direction = normalize(vec3(vPosition, -1.5));
    float t = 0.0;
    bool hit = false;
    for (int i = 0; i < 64; i++) {
        float d = distanceToTorus(turn(origin + direction * t));
        if (d < 0.001) { hit = true; break; }
        t += d * 0.8;
        if (t > 6.0) break;
    }
    vec3 colour = vec3(0.0);
    if (hit) {
        vec3 p = turn(origin + direction * t);
        vec2 e = vec2(0.001, 0.0);
        vec3 normal = normalize(vec3(distanceToTorus(p + e.xyy) - distanceToTorus(p - e.xyy),
                                     distanceToTorus(p + e.yxy) - distanceToTorus(p - e.yxy),
                                     distanceToTorus(p + e.yyx) - distanceToTorus(p - e.yyx)));
        float column = mod(uCurrentPhase - 1.0 - around(p) * 511.0, 512.0);
        float beat = texture(uTexture, vec2((column + 0.5) / 512.0, 0.5)).r;
        float light = max(dot(normal, normalize(vec3(0.5, 0.8, 0.6))), 0.0);
        colour = mix(vec3(0.2, 0.3, 0.8), vec3(1.0, 0.6, 0.2), beat) * (0.2 + 0.8 * light);
    }
    for (int i = 0; i < 12; i++) {
        float d = length(vPosition - uParticlesPos[i]);
        colour += uParticlesColour[i].rgb * uParticlesColour[i].a * 0.01 / (d * d + 0.01);
    }
    fragColour = vec4(clamp(colour, 0.0, 1.0), 1.0);
}
