##computeShader##
#version 310 es
// ZWL: as Arena (each live particle drifts round the arena and fires at the nearest live particle
// of another note), and each walks through the frames of its character in the 12x8 sprite sheet.
layout(local_size_x = 128) in;

struct Particle {
    vec4 pos;       // xyz position, w size
    vec4 age;       // x age, y age / lifespan, z spawn time
    vec4 vel;       // xyz velocity, w drawn radius
    vec4 life;      // y dead, z lifespan
    vec4 colour;
    vec4 colour2;
    vec4 start;     // fire line start, w time fired
    vec4 velStart;  // fire line end
};
struct Index {
    int self; int alive; int target; int note; int firing; int spare0; int spare1; int spare2;
    ivec2 character; // top left cell of its character: 3 walking frames by 4 directions
    ivec2 cell;      // cell drawn this frame
};
struct State { vec4 times; vec4 spare; }; // times.x next shot, times.y last shot
struct Flag { ivec4 flags; };             // flags.x set while the last shot shows

layout(std430, binding = 0) buffer particle_inout { Particle member[]; } particles;
layout(std430, binding = 1) buffer particle_int_inout { Index member[]; } indices;
layout(std430, binding = 2) buffer state_inout { State member[]; } states;
layout(std430, binding = 3) buffer flag_inout { Flag member[]; } flags;

uniform float u_half_length;
uniform float uElapsedTime;
uniform float uFrameTime;
uniform float uPhase;

void main() {
    int i = int(gl_GlobalInvocationID.x);
    Particle p = particles.member[i];
    float age = uElapsedTime - p.age.z;
    if (indices.member[i].alive == 0 || age > p.life.z || p.life.y > 0.0) {
        // Dead or free: the slot is freed for the next spawn.
        indices.member[i].alive = 0;
        indices.member[i].target = -1;
        indices.member[i].firing = 0;
        flags.member[i].flags.x = 0;
        particles.member[i].vel.w = 0.0;
        return;
    }

    // Moves and bounces off the arena walls.
    p.pos.xy += p.vel.xy * uFrameTime;
    if (abs(p.pos.x) > u_half_length) { p.vel.x = -p.vel.x; p.pos.x = clamp(p.pos.x, -u_half_length, u_half_length); }
    if (abs(p.pos.y) > u_half_length) { p.vel.y = -p.vel.y; p.pos.y = clamp(p.pos.y, -u_half_length, u_half_length); }
    p.age.xy = vec2(age, age / p.life.z);
    // The radius pulses with the beat phase.
    p.vel.w = p.pos.w * (1.0 + 0.2 * sin(uPhase));

    int target = indices.member[i].target;
    if (target < 0 || indices.member[target].alive == 0) {
        target = -1;
        float nearest = 1e9;
        for (int j = 0; j < particles.member.length(); j++) {
            if (indices.member[j].alive == 0 || indices.member[j].note == indices.member[i].note) continue;
            float d = distance(particles.member[j].pos.xy, p.pos.xy);
            if (d < nearest) { nearest = d; target = j; }
        }
    }
    if (target >= 0 && uElapsedTime >= states.member[i].times.x) {
        p.start = vec4(p.pos.xyz, uElapsedTime);
        p.velStart = vec4(particles.member[target].pos.xyz, 0.0);
        states.member[i].times.xy = vec2(uElapsedTime + 1.0, uElapsedTime);
        flags.member[i].flags.x = 1;
    }
    indices.member[i].target = target;
    indices.member[i].firing = flags.member[i].flags.x;
    // Frames 0 1 2 1 in turn; rows face down, left, right, up.
    int step = int(uElapsedTime * 6.0 + float(i)) % 4;
    int facing = abs(p.vel.x) > abs(p.vel.y) ? (p.vel.x < 0.0 ? 1 : 2) : (p.vel.y < 0.0 ? 0 : 3);
    indices.member[i].cell = indices.member[i].character + ivec2(step == 3 ? 1 : step, facing);
    particles.member[i] = p;
}
