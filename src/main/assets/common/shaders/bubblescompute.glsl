##computeShader##
#version 310 es
// Bubbles: each live bubble rises, sways and bounces off the side walls for eight seconds.
layout(local_size_x = 128) in;

struct Particle {
    vec4 pos;          // xyz position, w size
    vec4 age;          // x age, y age / lifespan
    vec4 vel;          // xyz velocity, w drawn radius
    vec4 life;         // x age
    vec4 colourStart;
    vec4 colourEnd;
};
struct Flag { int slot; int state; int target; int spare; };

layout(std430, binding = 0) buffer particle_inout { Particle member[]; } particles;
layout(std430, binding = 1) buffer particle_int_inout { Flag member[]; } flags;

uniform float u_half_length;
uniform float uElapsedTime;
uniform float uFrameTime;
uniform float uPhase;

const float lifespan = 8.0;

void main() {
    int i = int(gl_GlobalInvocationID.x);
    if (flags.member[i].state == 0) return;
    Particle p = particles.member[i];
    p.life.x += uFrameTime;
    if (p.life.x > lifespan || p.pos.y > u_half_length + 0.3) {
        flags.member[i].state = 0;
        flags.member[i].target = -1;
        particles.member[i].vel.w = 0.0;
        return;
    }
    // Rises and sways.
    p.vel.y += 0.1 * uFrameTime;
    p.pos.xyz += p.vel.xyz * uFrameTime;
    p.pos.x += 0.05 * sin(uElapsedTime * 2.0 + float(i)) * uFrameTime;
    if (abs(p.pos.x) > u_half_length) { p.vel.x = -p.vel.x; p.pos.x = clamp(p.pos.x, -u_half_length, u_half_length); }
    p.age.xy = vec2(p.life.x, p.life.x / lifespan);
    // Swells with the volume.
    p.vel.w = p.pos.w * (1.0 + 0.5 * clamp(uPhase, 0.0, 1.0));
    particles.member[i] = p;
}
