##computeShader##
#version 310 es
// Snow: each active flake drifts down and sways; over the photo, where the edge map is bright,
// it settles and stays. A flake is freed below the bottom edge or 20 s after it spawned.
layout(local_size_x = 128) in;

struct Particle {
    vec4 pos;      // xyz position, w spawn time
    vec4 data;
    vec4 vel;      // xyz velocity
    vec4 size;     // xy size
    vec4 colour;
    vec4 colour2;
};
struct Slot { int self; int alive; int layer; int spare; };

layout(std430, binding = 0) buffer particle_inout { Particle member[]; } particles;
layout(std430, binding = 1) buffer particle_int_inout { Slot member[]; } slots;

uniform float u_half_length;
uniform float uElapsedTime;
uniform float uFrameTime;
uniform float uEdgeScaleX;   // the photo's share of the screen (0 with no photo)
uniform float uEdgeScaleY;
uniform highp sampler2D uEdgeTexture;

void main() {
    int i = int(gl_GlobalInvocationID.x);
    if (slots.member[i].alive == 0) return;
    Particle p = particles.member[i];
    vec2 uv = p.pos.xy / max(vec2(uEdgeScaleX, uEdgeScaleY), 1e-6) * 0.5 + 0.5;
    bool onPhoto = uEdgeScaleX > 0.0 && all(greaterThanEqual(uv, vec2(0.0))) && all(lessThanEqual(uv, vec2(1.0)));
    float edge = onPhoto ? textureLod(uEdgeTexture, uv, 0.0).r : 0.0;
    if (edge > 0.5) {
        p.vel.xyz = vec3(0.0);
    } else {
        p.vel.y = max(p.vel.y - 0.2 * uFrameTime, -0.3);
        p.vel.x += sin(uElapsedTime * 2.0 + float(i)) * 0.05 * uFrameTime;
    }
    p.pos.xyz += p.vel.xyz * uFrameTime;
    if (p.pos.y < -u_half_length - 0.1 || uElapsedTime - p.pos.w > 20.0) slots.member[i].alive = 0;
    particles.member[i] = p;
}
