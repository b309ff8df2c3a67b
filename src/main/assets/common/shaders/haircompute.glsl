##computeShader##
#version 310 es
// Hair: a strand in use ages for 3 s (root.w goes from 0 to 1), its tip drooping a little, and is
// then freed.
layout(local_size_x = 128) in;

struct Strand {
    vec4 root;     // xyz root, w age 0..1
    vec4 ctrl2;    // xyz control point, w spawn time
    vec4 ctrl3;
    vec4 tip;
    vec4 colour;
};
struct Slot { int self; int inUse; int spare0; int spare1; };

layout(std430, binding = 0) buffer particle_inout { Strand member[]; } strands;
layout(std430, binding = 1) buffer particle_int_inout { Slot member[]; } slots;

uniform float u_half_length;
uniform float uElapsedTime;
uniform float uFrameTime;

void main() {
    int i = int(gl_GlobalInvocationID.x);
    if (slots.member[i].inUse == 0) return;
    Strand s = strands.member[i];
    s.root.w = clamp((uElapsedTime - s.ctrl2.w) / 3.0, 0.0, 1.0);
    s.tip.y = max(s.tip.y - 0.2 * uFrameTime, -u_half_length * 4.0);
    if (s.root.w >= 1.0) slots.member[i].inUse = 0;
    strands.member[i] = s;
}
