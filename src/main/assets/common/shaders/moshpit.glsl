##computeShader##
#version 310 es
precision highp float;
precision highp int;

// Moves the 128 spheres of the mosh pit one frame on, in one work group of 128 invocations, one
// per sphere. Spheres fall onto the floor and are kicked back up by the music: by the loudness
// (uBounceType 1), by a rise in loudness (2), by the notes of their pitch class (3) or by all
// three (0), scaled by uEnergy. The walls at +-u_half_length turn them back.
layout(local_size_x = 128) in;

// 80 bytes per sphere: position xyz and size; colour; velocity xyz (w unused); spare; colour2.
struct Sphere {
    vec4 position;
    vec4 colour;
    vec4 velocity;
    vec4 spare;
    vec4 colour2;
};

layout(std430, binding = 0) readonly buffer spheres_in { Sphere member[]; } spheresIn;
layout(std430, binding = 1) writeonly buffer spheres_out { Sphere member[]; } spheresOut;
// 16 bytes per sphere: x is the sphere's id, y counts its bounces.
layout(std430, binding = 2) buffer spheres_int_inout { ivec4 member[]; } indices;

uniform float u_half_length;
uniform float uElapsedTime;
uniform float uFrameTime;
uniform float uFloor;            // the lowest height of a sphere's centre
uniform float uNoteChange[12];   // notes heard per pitch class since the last frame
uniform float uVolumeChange;     // loudness now minus the last 2-s average (dB)
uniform float uCurrentVolume;    // loudness now (dB)
uniform int uBounceType;
uniform float uEnergy;

void main() {
    uint i = gl_GlobalInvocationID.x;
    Sphere sphere = spheresIn.member[i];
    vec3 position = sphere.position.xyz;
    vec3 velocity = sphere.velocity.xyz;

    velocity.y -= 100.0 * uFrameTime;
    // a slow sideways wander, different for each sphere
    float heading = uElapsedTime * 0.5 + float(i);
    velocity.xz += vec2(cos(heading), sin(heading)) * 5.0 * uEnergy * uFrameTime;
    position += velocity * uFrameTime;

    if (position.y < uFloor) {
        position.y = uFloor;
        float volume = clamp((uCurrentVolume + 100.0) / 60.0, 0.0, 1.0);
        float rise = clamp(uVolumeChange / 10.0, 0.0, 1.0);
        float notes = clamp(uNoteChange[i % 12u] / 6.0, 0.0, 1.0);
        float kick = uBounceType == 1 ? volume : uBounceType == 2 ? rise : uBounceType == 3 ? notes : (volume + rise + notes) / 3.0;
        velocity.y = abs(velocity.y) * 0.3 + kick * 120.0 * uEnergy;
        indices.member[i].y += 1;
    }
    if (abs(position.x) > u_half_length) {
        position.x = sign(position.x) * u_half_length;
        velocity.x = -velocity.x;
    }
    if (abs(position.z) > u_half_length) {
        position.z = sign(position.z) * u_half_length;
        velocity.z = -velocity.z;
    }

    sphere.position.xyz = position;
    sphere.velocity.xyz = velocity;
    spheresOut.member[i] = sphere;
}
