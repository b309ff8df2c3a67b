##vert##
#version 310 es
precision highp float;

in vec3 aPosition;
in vec3 aNormal;
uniform mat4 uMVP;
uniform mat4 uMV;
out vec3 vEyePosition;
out vec3 vEyeNormal;

void main() {
    vEyePosition = vec3(uMV * vec4(aPosition, 1.0));
    vEyeNormal = mat3(uMV) * aNormal;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##frag##
#version 310 es
precision highp float;

const int MAX_LIGHTS = 8;

in vec3 vEyePosition;
in vec3 vEyeNormal;
uniform vec4 uColour;
uniform mat4 uV;
uniform vec3 uLightPos[MAX_LIGHTS];
uniform vec3 uLightColour[MAX_LIGHTS];
uniform int uNumLights;
uniform float uID;
layout (location = 0) out vec4 attach0;
layout (location = 1) out vec4 attach1;

void main() {
    // Lit from either side: the normal is turned towards the eye.
    vec3 normal = normalize(vEyeNormal);
    if (dot(normal, -vEyePosition) < 0.0) normal = -normal;
    vec3 light = vec3(0.2);
    for (int i = 0; i < uNumLights && i < MAX_LIGHTS; i++) {
        // Light positions are in world space; uV takes them to eye space.
        vec3 toLight = normalize(vec3(uV * vec4(uLightPos[i], 1.0)) - vEyePosition);
        light += uLightColour[i] * max(dot(normal, toLight), 0.0);
    }
    attach0 = vec4(uColour.rgb * light, uColour.a);
    attach1 = vec4(uID / 65537.0, 0.0, 0.0, 1.0);
}
