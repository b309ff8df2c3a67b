##computeShader##
#version 310 es
// Sparkles: each sparkle in use crosses the screen from its edge and is freed when it leaves the
// other side or after six seconds.
layout(local_size_x = 128) in;

struct Particle {
    vec4 pos;     // xyz position
    vec4 age;     // x age
    vec4 vel;     // xyz velocity
    vec4 size;    // xy size
    vec4 colour;
};
struct Slot { int self; int inUse; int spare0; int spare1; };

layout(std430, binding = 0) buffer particle_inout { Particle member[]; } particles;
layout(std430, binding = 1) buffer particle_int_inout { Slot member[]; } slots;

uniform float u_half_length;
uniform float uElapsedTime;
uniform float uFrameTime;

void main() {
    int i = int(gl_GlobalInvocationID.x);
    if (slots.member[i].inUse == 0) return;
    Particle p = particles.member[i];
    p.age.x += uFrameTime;
    p.pos.xyz += p.vel.xyz * uFrameTime;
    if (abs(p.pos.x) > u_half_length + 0.05 || p.age.x > 6.0) {
        slots.member[i].inUse = 0;
        p.age.x = 0.0;
    }
    particles.member[i] = p;
}
