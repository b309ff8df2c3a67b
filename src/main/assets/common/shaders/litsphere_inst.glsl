##vert##
#version 310 es
precision highp float;

// LitSphere_InstShape: one unit sphere mesh drawn once per sphere of MoshPit_Compute's buffer,
// at fixed attribute slots: 0 the mesh position and 1 its face normal per vertex; per sphere
// (80-byte records) 2 its centre (bytes 0-11), 3 its colour (16), 4 its second colour (64),
// 5 the spare vec4 (48), 6 the velocity's w (44) and 7 its id from the index buffer. Spheres are
// 10 units in radius, so one resting on the floor height just touches the ground. Faces fly
// apart along their normals by uExplodeTime / uMaxExplodeTime of the radius. The Java also looks
// up aLightNormal and aST, which it never feeds: they read (0,0,0,1) and change nothing then.
layout (location = 0) in vec3 aPosition;
layout (location = 1) in vec3 aNormal;
layout (location = 2) in vec3 aCentre;
layout (location = 3) in vec3 aColour;
layout (location = 4) in vec3 aColour2;
layout (location = 5) in vec3 aSpare;
layout (location = 6) in float aVelocityW;
layout (location = 7) in float aID;
in vec3 aLightNormal;
in vec2 aST;
uniform mat4 uMVP;
uniform mat4 uMV;
uniform float uExplodeTime;
uniform float uMaxExplodeTime;
out vec3 vEyePosition;
out vec3 vEyeNormal;
out vec3 vColour;
out vec2 vST;

const float RADIUS = 10.0;

void main() {
    float explode = uMaxExplodeTime > 0.0 ? uExplodeTime / uMaxExplodeTime : 0.0;
    vec3 p = aCentre + aSpare + aPosition * (RADIUS + aVelocityW) + aNormal * explode * RADIUS;
    // The second colour tops the sphere, the first is its underside; the id varies the shade.
    vColour = mix(aColour, aColour2, aPosition.y * 0.5 + 0.5) * (0.9 + 0.1 * fract(aID * 0.618));
    vST = aST;
    vEyePosition = vec3(uMV * vec4(p, 1.0));
    vEyeNormal = mat3(uMV) * (aNormal + aLightNormal);
    gl_Position = uMVP * vec4(p, 1.0);
}

##frag##
#version 310 es
precision highp float;

// Flat faces lit by up to MAX_LIGHTS point lights (uLightPos in world space, uV takes them to
// eye space). uColourBottom..uColourTop, weighed by their alpha, would tint the sphere from its
// underside up, and uRenderedTexture would pattern it; the Java leaves these unset, and the
// texture is never read (uNumLights is never negative).
const int MAX_LIGHTS = 8;

in vec3 vEyePosition;
in vec3 vEyeNormal;
in vec3 vColour;
in vec2 vST;
uniform mat4 uV;
uniform vec3 uLightPos[MAX_LIGHTS];
uniform vec3 uLightColour[MAX_LIGHTS];
uniform int uNumLights;
uniform vec4 uColourBottom;
uniform vec4 uColourTop;
uniform sampler2D uRenderedTexture;
out vec4 fragColour;

void main() {
    vec3 normal = normalize(vEyeNormal);
    vec3 colour = clamp(vColour, 0.0, 1.0);
    vec4 band = mix(uColourBottom, uColourTop, normal.y * 0.5 + 0.5);
    colour = mix(colour, band.rgb, band.a);
    if (uNumLights < 0) colour *= texture(uRenderedTexture, vST).rgb;
    vec3 light = vec3(0.2);
    for (int i = 0; i < uNumLights && i < MAX_LIGHTS; i++) {
        vec3 toLight = normalize(vec3(uV * vec4(uLightPos[i], 1.0)) - vEyePosition);
        light += uLightColour[i] * max(dot(normal, toLight), 0.0);
    }
    fragColour = vec4(colour * light, 1.0);
}
