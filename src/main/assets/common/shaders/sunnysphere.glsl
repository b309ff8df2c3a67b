##vert##
#version 310 es
precision highp float;

// The sphere is pushed out by uExplodeTime / uMaxExplodeTime of its radius (not at all while the
// Java leaves them at 0).
in vec3 aPosition;
uniform mat4 uMVP;
uniform mat4 uMV;
uniform float uExplodeTime;
uniform float uMaxExplodeTime;
out vec3 vObject;
out vec3 vEyePosition;
out vec3 vEyeNormal;

void main() {
    float explode = uMaxExplodeTime > 0.0 ? uExplodeTime / uMaxExplodeTime : 0.0;
    vec3 p = aPosition * (1.0 + explode);
    vObject = aPosition;
    vEyePosition = vec3(uMV * vec4(p, 1.0));
    vEyeNormal = mat3(uMV) * aPosition;
    gl_Position = uMVP * vec4(p, 1.0);
}

##frag##
#version 310 es
precision highp float;

// SunnySphereShape: a glowing sun. Two layers of the noise texture (iChannel0), wrapped round the
// sphere and drifting apart with iTime, blend uColour1 into uColour2; a finer third layer from
// uRenderedTexture (the same unit, the noise) adds grain. The light at uLightPos (eye space)
// brightens the side facing it.
in vec3 vObject;
in vec3 vEyePosition;
in vec3 vEyeNormal;
uniform sampler2D iChannel0;
uniform sampler2D uRenderedTexture;
uniform float iTime;
uniform vec3 uLightPos;
uniform vec4 uColour1;
uniform vec4 uColour2;
out vec4 fragColour;

void main() {
    vec3 n = normalize(vObject);
    vec2 uv = vec2(atan(n.z, n.x) / 6.2831853 + 0.5, acos(clamp(n.y, -1.0, 1.0)) / 3.14159265);
    float noise = 0.5 * texture(iChannel0, uv * 2.0 + vec2(iTime * 0.02, 0.0)).r
                + 0.5 * texture(iChannel0, uv * 4.0 - vec2(0.0, iTime * 0.03)).b;
    noise = mix(noise, texture(uRenderedTexture, uv * 8.0 + iTime * 0.01).g, 0.25);
    vec4 colour = mix(uColour1, uColour2, noise);
    vec3 toLight = normalize(uLightPos - vEyePosition);
    float light = 0.7 + 0.3 * max(dot(normalize(vEyeNormal), toLight), 0.0);
    fragColour = vec4(colour.rgb * light, colour.a);
}
