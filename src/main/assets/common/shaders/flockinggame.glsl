##backgroundCircleVertexShader##
#version 310 es
precision highp float;

in vec3 aPosition;
uniform mat4 uMVP;
out vec2 vPosition;

void main() {
    vPosition = aPosition.xy;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##backgroundCircleFragmentShader##
#version 310 es
precision mediump float;

// BackgroundCircleShape: a soft splat of uColour, full at the centre of the quad and clear at its
// rim; it pulses with uTime (time 0 shows it at full strength).
in vec2 vPosition;
uniform float uTime;
uniform vec3 uColour;
out vec4 fragColour;

void main() {
    float fade = 1.0 - smoothstep(0.0, 1.0, length(vPosition));
    float pulse = 0.75 + 0.25 * cos(uTime);
    fragColour = vec4(uColour, fade * fade * pulse);
}

##groupComputeShader##
#version 310 es
// One invocation keeps the groups' books: each group's centre, velocity, member count and radius
// from its boids; members farther than group_parting from the centre leave it; a group of
// explode_size members explodes (explode 1, its slot freed), and a tapped one (isUsed 77) is
// returned to in-use; the first free slot along the nextSlot chain is offered to the flock pass
// for a new group.
layout(local_size_x = 1) in;
struct Boid { vec4 position; vec4 velocity; vec4 colour; vec4 extra; };   // 64 bytes; extra.w is the beat pulse
struct Group { float nextSlot; float isUsed; float members; float spare; vec4 color; vec4 centre; vec4 velocity; vec4 position; vec4 target; }; // 96 bytes; target.w is the drag time
struct Slot { int isUsed; int nextSlot; int members; int size; int explode; int spare0; int spare1; int spare2; }; // 32 bytes; isUsed 77 = tapped
struct Link { int state; int group; int spare0; int spare1; };   // group -1 = in no group
struct Counter { int freeSlot; int claimed; int spare0; int spare1; };
struct Settings { int emptySlot; int usedSlot; int usageLock; int spare; };

layout(std430, binding = 0) readonly buffer boid_in { Boid member[]; } boids;
layout(std430, binding = 1) buffer group_inout { Group member[]; } groups;
layout(std430, binding = 2) buffer counter_inout { Counter counter; } counts;
layout(std430, binding = 3) buffer settings_inout { Settings settings; } usage;
layout(std430, binding = 4) buffer group_int_inout { Slot member[]; } slots;
layout(std430, binding = 5) buffer link_in { Link member[]; } links;

uniform float size;
uniform float group_parting;
uniform int explode_size;

// The world wraps round at +-size: the shortest offset between two points, or a point brought
// back into the world.
vec2 wrap(vec2 d) { return d - 2.0 * size * round(d / (2.0 * size)); }

void main() {
    int used = 0;
    for (int g = 0; g < slots.member.length(); g++) {
        int n = 0;
        vec2 ref = vec2(0.0), sum = vec2(0.0), vel = vec2(0.0);
        for (int i = 0; i < links.member.length(); i++) {
            if (links.member[i].group != g) continue;
            vec2 p = boids.member[i].position.xy;
            if (n == 0) ref = p;
            sum += wrap(p - ref);
            vel += boids.member[i].velocity.xy;
            n++;
        }
        vec2 centre = n > 0 ? wrap(ref + sum / float(n)) : groups.member[g].position.xy;
        vec2 heading = n > 0 ? vel / float(n) : vec2(0.0);
        float radius = 0.0;
        for (int i = 0; i < links.member.length(); i++) {
            if (links.member[i].group != g) continue;
            float d = length(wrap(boids.member[i].position.xy - centre));
            if (d > group_parting) { links.member[i].group = -1; n--; }
            else radius = max(radius, d);
        }
        if (n > 0) {
            groups.member[g].position = vec4(centre, 0.0, 1.0);
            groups.member[g].velocity = vec4(heading, 0.0, 0.0);
        }
        if (n > 0 && n >= explode_size) {
            slots.member[g].explode = 1;
            n = 0;
        }
        slots.member[g].isUsed = n > 0 ? 1 : 0;
        slots.member[g].members = n;
        slots.member[g].size = max(3, int(radius));
        groups.member[g].isUsed = float(slots.member[g].isUsed);
        groups.member[g].members = float(n);
        groups.member[g].color.a = 1.0;
        if (n > 0) used++;
    }
    int empty = -1;
    for (int g = 0, steps = 0; g >= 0 && g < slots.member.length() && steps < slots.member.length(); g = slots.member[g].nextSlot, steps++) {
        groups.member[g].nextSlot = float(slots.member[g].nextSlot);
        if (slots.member[g].isUsed == 0) { empty = g; break; }
    }
    usage.settings.emptySlot = empty;
    usage.settings.usedSlot = used;
    usage.settings.usageLock = 0;
    counts.counter.freeSlot = empty;
    counts.counter.claimed = 0;
}

##computeShader##
#version 310 es
// One invocation per boid (128 a work group): cohesion (rule1), separation below
// closest_allowed_dist (rule2) and alignment (rule3) with its group (or with the other loners),
// and (rule4) towards its group's drag target for 5 s after a drag. A loner joins a group whose
// member comes within new_group_dist, or starts a new group in the free slot with a loner that
// near. Members of a freed (exploded) group are flung out from its centre. Each boid pulses with
// the beat phase uPhase (extra.w).
layout(local_size_x = 128) in;
struct Boid { vec4 position; vec4 velocity; vec4 colour; vec4 extra; };   // 64 bytes; extra.w is the beat pulse
struct Group { float nextSlot; float isUsed; float members; float spare; vec4 color; vec4 centre; vec4 velocity; vec4 position; vec4 target; }; // 96 bytes; target.w is the drag time
struct Slot { int isUsed; int nextSlot; int members; int size; int explode; int spare0; int spare1; int spare2; }; // 32 bytes; isUsed 77 = tapped
struct Link { int state; int group; int spare0; int spare1; };   // group -1 = in no group
struct Counter { int freeSlot; int claimed; int spare0; int spare1; };
struct Settings { int emptySlot; int usedSlot; int usageLock; int spare; };

layout(std430, binding = 0) readonly buffer boid_in { Boid member[]; } boidsIn;
layout(std430, binding = 1) writeonly buffer boid_out { Boid member[]; } boidsOut;
layout(std430, binding = 2) readonly buffer group_inout { Group member[]; } groups;
layout(std430, binding = 3) buffer counter_inout { Counter counter; } counts;
layout(std430, binding = 4) readonly buffer group_int_inout { Slot member[]; } slots;
layout(std430, binding = 5) readonly buffer link_in { Link member[]; } linksIn;
layout(std430, binding = 6) writeonly buffer link_out { Link member[]; } linksOut;

uniform float size;
uniform float closest_allowed_dist;
uniform float new_group_dist;
uniform float rule1_weight;
uniform float rule2_weight;
uniform float rule3_weight;
uniform float rule4_weight;
uniform float timestep;
uniform float uElapsedTime;
uniform float uPhase;

// The world wraps round at +-size: the shortest offset between two points, or a point brought
// back into the world.
vec2 wrap(vec2 d) { return d - 2.0 * size * round(d / (2.0 * size)); }

const float seeing = 50.0;

void main() {
    int i = int(gl_GlobalInvocationID.x);
    if (i >= boidsIn.member.length()) return;
    Boid b = boidsIn.member[i];
    Link link = linksIn.member[i];
    int g = link.group;
    vec2 p = b.position.xy;
    vec2 v = b.velocity.xy;
    if (g >= 0 && slots.member[g].isUsed == 0) {
        vec2 away = wrap(p - groups.member[g].position.xy);
        v += (length(away) > 0.001 ? normalize(away) : vec2(1.0, 0.0)) * 3.0;
        g = -1;
    }

    vec2 centre = vec2(0.0), heading = vec2(0.0), apart = vec2(0.0);
    int seen = 0, joinGroup = -1, partner = -1;
    float nearestGroup = new_group_dist, nearestLoner = new_group_dist;
    for (int j = 0; j < boidsIn.member.length(); j++) {
        if (j == i) continue;
        vec2 d = wrap(boidsIn.member[j].position.xy - p);
        float dist = length(d);
        int h = linksIn.member[j].group;
        if (dist < closest_allowed_dist && dist > 0.0) apart -= d / dist;
        if (h == g && dist < seeing) { centre += d; heading += boidsIn.member[j].velocity.xy; seen++; }
        if (g < 0 && h >= 0 && slots.member[h].isUsed != 0 && dist < nearestGroup) { nearestGroup = dist; joinGroup = h; }
        if (g < 0 && h < 0 && dist < nearestLoner) { nearestLoner = dist; partner = j; }
    }
    if (seen > 0) {
        v += rule1_weight * 0.05 * centre / float(seen);
        v += rule3_weight * (heading / float(seen) - v);
    }
    v += rule2_weight * apart;
    if (g >= 0) {
        vec4 target = groups.member[g].target;
        if (target.w > 0.0 && uElapsedTime - target.w < 5.0) {
            vec2 toTarget = wrap(target.xy - p);
            if (length(toTarget) > 1.0) v += rule4_weight * 5.0 * normalize(toTarget);
        }
    }
    float speed = length(v);
    if (speed > 3.0) v *= 3.0 / speed;
    if (speed < 0.5) v = speed > 0.0 ? v * (0.5 / speed) : vec2(0.5, 0.0);

    if (g < 0 && joinGroup >= 0) g = joinGroup;
    else if (g < 0 && partner > i && counts.counter.freeSlot >= 0 && counts.counter.freeSlot < slots.member.length()
            && atomicCompSwap(counts.counter.claimed, 0, 1) == 0) g = counts.counter.freeSlot;

    b.position.xy = wrap(p + v * timestep * 30.0);
    b.velocity.xy = v;
    if (g >= 0) b.colour.rgb = mix(b.colour.rgb, groups.member[g].color.rgb, 0.1);
    b.colour.a = g >= 0 ? 1.0 : 0.0;
    b.extra.w = 1.0 + 0.5 * pow(max(0.0, -cos(uPhase)), 4.0);
    boidsOut.member[i] = b;
    link.group = g;
    linksOut.member[i] = link;
}

##vertexShader##
#version 310 es
precision highp float;
// One boid an instance: the shape (wings across, body along z) turned to fly along the boid's
// velocity in the xy plane, scaled by its beat pulse.
layout(location = 0) in vec3 aShape;
layout(location = 1) in vec3 aShapeNext;
layout(location = 2) in vec3 aBoidPosition;
layout(location = 3) in vec3 aBoidVelocity;
layout(location = 4) in vec3 aBoidColour;
layout(location = 5) in float aGrouped;
layout(location = 6) in float aPulse;
uniform mat4 uMVP;
out vec3 vColour;

void main() {
    vec2 forward = length(aBoidVelocity.xy) > 0.0 ? normalize(aBoidVelocity.xy) : vec2(0.0, 1.0);
    vec2 side = vec2(forward.y, -forward.x);
    vec3 shape = aShape * aPulse;
    vec3 world = aBoidPosition + vec3(side * shape.x + forward * shape.z, shape.y);
    float shade = 0.75 + 0.25 * clamp(aShapeNext.z - aShape.z, -1.0, 1.0);
    vColour = aBoidColour * shade * (aGrouped > 0.5 ? 1.0 : 0.6);
    gl_Position = uMVP * vec4(world, 1.0);
}

##fragmentShader##
#version 310 es
precision mediump float;
in vec3 vColour;
layout(location = 0) out vec4 fragColour;

void main() {
    fragColour = vec4(vColour, 1.0);
}

##circleVertexShader##
#version 310 es
precision highp float;

in vec3 aPosition;
uniform mat4 uMVP;
out vec2 vPosition;

void main() {
    vPosition = aPosition.xy;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##circleFragmentShader##
#version 310 es
precision mediump float;

// Flocking's tap ripple: a ring of uColour growing from the centre to the rim of the quad as uTime
// (its age in seconds) runs from 0 to 1, fading as it goes.
in vec2 vPosition;
uniform float uTime;
uniform vec4 uColour;
out vec4 fragColour;

void main() {
    float age = clamp(uTime, 0.0, 1.0);
    float ring = 1.0 - smoothstep(0.0, 0.1, abs(length(vPosition) - age));
    if (ring <= 0.0) discard;
    fragColour = vec4(uColour.rgb, uColour.a * ring * (1.0 - age));
}
