##vert##
#version 310 es
in vec3 aPosition;
uniform mat4 uMVP;
out vec2 vUV;

void main() {
    vUV = aPosition.xy * 0.5 + 0.5;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##frag##
#version 310 es
precision highp float;
// Lighting pass: rebuilds each pixel's world position from the depth texture and adds up to 32
// point lights (flames flicker with uTime) and the background glows, fogged with view distance.
in vec2 vUV;
uniform sampler2D uColourTexture;
uniform sampler2D uNormalTexture;
uniform highp sampler2D uDepthTexture;
uniform vec2 uPoints[4];
uniform vec4 uColours[4];
uniform float uTime;
uniform mat4 uV;
uniform mat4 uinvVP;
uniform mat4 uinvP;
uniform vec2 uPixelSize;
uniform vec3 uLightPos[32];
uniform vec3 uLightColour[32];
uniform int uLightActive[32];
uniform float uPower[32];
out vec4 fragColour;

void main() {
    // The albedo is softened over 2x2 texels.
    vec4 albedo = (texture(uColourTexture, vUV) + texture(uColourTexture, vUV + vec2(uPixelSize.x, 0.0))
        + texture(uColourTexture, vUV + vec2(0.0, uPixelSize.y)) + texture(uColourTexture, vUV + uPixelSize)) * 0.25;
    vec3 normal = normalize(texture(uNormalTexture, vUV).xyz * 2.0 - 1.0);
    vec4 ndc = vec4(vUV * 2.0 - 1.0, texture(uDepthTexture, vUV).r * 2.0 - 1.0, 1.0);
    vec4 world = uinvVP * ndc;
    world /= world.w;
    vec4 view = uinvP * ndc;
    vec3 eye = -transpose(mat3(uV)) * uV[3].xyz;

    vec3 light = vec3(0.2);
    for (int i = 0; i < 32; i++) {
        if (uLightActive[i] == 0) continue;
        vec3 toLight = uLightPos[i] - world.xyz;
        float d = length(toLight);
        float flicker = i < 12 ? 1.0 + 0.2 * sin(uTime * 20.0 + float(i)) : 1.0;
        float diffuse = max(dot(normal, toLight / max(d, 1e-4)), 0.0) + 0.2 * max(dot(normalize(eye - world.xyz), toLight / max(d, 1e-4)), 0.0);
        light += uLightColour[i] * uPower[i] * 50.0 * flicker * diffuse / (1.0 + d * d);
    }
    vec3 glow = vec3(0.0);
    for (int i = 0; i < 4; i++) glow += uColours[i].rgb * smoothstep(0.7, 0.0, distance(vUV, uPoints[i])) * 0.1;
    float fog = smoothstep(10.0, 50.0, -view.z / view.w);
    fragColour = vec4(mix(albedo.rgb * light, albedo.rgb, fog) + glow, 1.0);
}
