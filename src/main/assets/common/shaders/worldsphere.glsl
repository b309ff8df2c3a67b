##vert##
#version 310 es
precision highp float;

// The Java looks up aColour, aNormal, aLightNormal and aST but feeds only aPosition; an unfed
// attribute reads (0,0,0,1), so each is written to change nothing then. The sphere is pushed
// out by uExplodeTime / uMaxExplodeTime of its radius (not at all while the Java leaves them 0).
in vec3 aPosition;
in vec4 aColour;
in vec3 aNormal;
in vec3 aLightNormal;
in vec2 aST;
uniform mat4 uMVP;
uniform mat4 uMV;
uniform float uExplodeTime;
uniform float uMaxExplodeTime;
out vec3 vObject;
out vec3 vEyePosition;
out vec3 vEyeNormal;
out vec4 vColour;
out vec2 vST;

void main() {
    float explode = uMaxExplodeTime > 0.0 ? uExplodeTime / uMaxExplodeTime : 0.0;
    vec3 p = aPosition * (1.0 + explode);
    vObject = aPosition;
    vColour = aColour;
    vST = aST;
    vEyePosition = vec3(uMV * vec4(p, 1.0));
    vEyeNormal = mat3(uMV) * (aPosition + aNormal + aLightNormal);
    gl_Position = uMVP * vec4(p, 1.0);
}

##frag##
#version 310 es
precision highp float;

// WorldSphereShape: a planet. Noise from iChannel0, wrapped round the sphere, is its height: low
// ground is sea, then beach, grass and rock, with ice towards the poles; clouds from
// uRenderedTexture (the same unit, the noise) drift over it with iTime. The light at uLightPos
// (eye space) shades it. uColourBottom..uColourTop, weighed by their alpha, would tint it from
// south to north; the Java leaves them at 0.
in vec3 vObject;
in vec3 vEyePosition;
in vec3 vEyeNormal;
in vec4 vColour;
in vec2 vST;
uniform sampler2D iChannel0;
uniform sampler2D uRenderedTexture;
uniform float iTime;
uniform vec3 uLightPos;
uniform vec4 uColourBottom;
uniform vec4 uColourTop;
out vec4 fragColour;

void main() {
    vec3 n = normalize(vObject);
    vec2 uv = vec2(atan(n.z, n.x) / 6.2831853 + 0.5, acos(clamp(n.y, -1.0, 1.0)) / 3.14159265) + vST;
    float height = 0.5 * texture(iChannel0, uv * 2.0).r + 0.3 * texture(iChannel0, uv * 4.0).b
                 + 0.2 * texture(iChannel0, uv * 8.0).g;

    vec3 colour;
    if (height < 0.5) colour = mix(vec3(0.0, 0.05, 0.3), vec3(0.0, 0.3, 0.6), height / 0.5);
    else if (height < 0.53) colour = vec3(0.8, 0.75, 0.5);
    else if (height < 0.65) colour = vec3(0.1, 0.5, 0.1);
    else colour = vec3(0.45, 0.35, 0.25);
    colour = mix(colour, vec3(0.95), smoothstep(0.75, 0.9, abs(n.y)));

    float cloud = texture(uRenderedTexture, uv * 3.0 + vec2(iTime * 0.01, 0.0)).a;
    colour = mix(colour, vec3(1.0), smoothstep(0.6, 0.9, cloud) * 0.8);

    vec4 band = mix(uColourBottom, uColourTop, n.y * 0.5 + 0.5);
    colour = mix(colour, band.rgb, band.a);
    colour = mix(colour, vColour.rgb, 1.0 - vColour.a);

    vec3 toLight = normalize(uLightPos - vEyePosition);
    float light = 0.15 + 0.85 * max(dot(normalize(vEyeNormal), toLight), 0.0);
    fragColour = vec4(colour * light, 1.0);
}
