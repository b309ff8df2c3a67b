##computeShader##
#version 310 es
// WilloTheWhisp: an idle wisp (bounce type 0) wanders unseen around its wander point. A wisp the
// CPU has sent off (bounce type 1, target and colour set) glides to its target and fades out
// over 2 s, and is then idle again. Times are in seconds.
layout(local_size_x = 128) in;

struct Wisp {
    vec4 target;   // xy target
    vec4 energy;   // x energy, y energy speed
    vec4 spare0;
    vec4 wander;   // xy wander point
    vec4 angle;    // x wander angle
    vec4 emit;     // emit target, speed, time, lifetime
    vec4 colour;   // rgba
    vec4 spare1;
    vec4 pos;      // xyz drawn position
};
struct Slot { int self; int bounceType; int spare0; int spare1; };

layout(std430, binding = 0) buffer willothewhisp_inout { Wisp member[]; } wisps;
layout(std430, binding = 1) buffer willothewhisp_int_inout { Slot member[]; } slots;

uniform float u_half_length;
uniform float uElapsedTime;
uniform float uFrameTime;

void main() {
    int i = int(gl_GlobalInvocationID.x);
    Wisp w = wisps.member[i];
    if (slots.member[i].bounceType == 0) {
        w.angle.x += uFrameTime;
        w.pos.xy = w.wander.xy * u_half_length + 0.1 * vec2(cos(w.angle.x), sin(w.angle.x));
        w.colour.a = 0.0;
    } else {
        w.pos.xy += (w.target.xy - w.pos.xy) * min(uFrameTime * 2.0, 1.0);
        w.colour.a -= uFrameTime * 0.5;
        if (w.colour.a <= 0.0) {
            w.colour.a = 0.0;
            slots.member[i].bounceType = 0;
        }
    }
    wisps.member[i] = w;
}
