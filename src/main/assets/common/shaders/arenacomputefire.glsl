##computeShader##
#version 310 es
// Fire pass of Arena and ZWL: a shot shows for a quarter of a second after it is fired.
layout(local_size_x = 128) in;

struct State { vec4 times; vec4 spare; }; // times.x next shot, times.y last shot
struct Flag { ivec4 flags; };             // flags.x set while the last shot shows

layout(std430, binding = 0) buffer state_inout { State member[]; } states;
layout(std430, binding = 1) buffer flag_inout { Flag member[]; } flags;

uniform float uElapsedTime;

void main() {
    int i = int(gl_GlobalInvocationID.x);
    if (flags.member[i].flags.x != 0 && uElapsedTime - states.member[i].times.y > 0.25) flags.member[i].flags.x = 0;
}
