##vert##
#version 310 es
precision highp float;

in vec3 aPosition;
uniform mat4 uMVP;
out vec2 vPosition;

void main() {
    vPosition = aPosition.xy;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##frag##
#version 310 es
precision highp float;

// PlanetShape: a lit sphere filling the unit disc of the quad. Its surface height is layered
// noise, seeded by uTime, placed by uPerlinAdd1-3 and shaped by uPerlinMult1-3 (scale, detail,
// ridges); uSolidity raises the land, and the height picks one of uLandColours. uColour is the
// atmosphere at the rim, uLightPos the light's direction, uEdgeness the rim's softness and uAlpha
// the opacity.
in vec2 vPosition;
uniform float uTime;
uniform vec4 uColour;
uniform float uEdgeness;
uniform float uAlpha;
uniform float uPerlinAdd1;
uniform float uPerlinAdd2;
uniform float uPerlinAdd3;
uniform float uPerlinMult1;
uniform float uPerlinMult2;
uniform float uPerlinMult3;
uniform float uSolidity;
uniform vec4 uLandColours[8];
uniform vec3 uLightPos;
out vec4 fragColour;

float hash(vec3 p) {
    return fract(sin(dot(p, vec3(127.1, 311.7, 74.7))) * 43758.5453);
}

float noise(vec3 p) {
    vec3 i = floor(p);
    vec3 f = fract(p);
    f = f * f * (3.0 - 2.0 * f);
    return mix(mix(mix(hash(i), hash(i + vec3(1, 0, 0)), f.x),
                   mix(hash(i + vec3(0, 1, 0)), hash(i + vec3(1, 1, 0)), f.x), f.y),
               mix(mix(hash(i + vec3(0, 0, 1)), hash(i + vec3(1, 0, 1)), f.x),
                   mix(hash(i + vec3(0, 1, 1)), hash(i + vec3(1, 1, 1)), f.x), f.y), f.z);
}

float fbm(vec3 p) {
    return 0.5 * noise(p) + 0.25 * noise(p * 2.0) + 0.125 * noise(p * 4.0) + 0.0625 * noise(p * 8.0);
}


void main() {
    float r2 = dot(vPosition, vPosition);
    if (r2 > 1.0) discard;
    vec3 normal = vec3(vPosition, sqrt(1.0 - r2));
    vec3 p = normal * (1.0 + uPerlinMult1) + vec3(uPerlinAdd1, uPerlinAdd2, uPerlinAdd3 + fract(uTime * 0.001) * 100.0);
    float height = fbm(p) + uPerlinMult2 * (noise(p * 8.0) - 0.5) + uPerlinMult3 * (0.5 - abs(noise(p * 3.0) - 0.5)) * 0.5;
    vec4 land = uLandColours[int(clamp((height + uSolidity - 0.3) * 8.0, 0.0, 7.0))];
    float light = 0.2 + 0.8 * max(dot(normal, normalize(uLightPos)), 0.0);
    vec3 colour = mix(land.rgb * light, uColour.rgb, pow(1.0 - normal.z, 3.0));
    float edge = 1.0 - smoothstep(1.0 - 0.1 * max(uEdgeness, 0.01), 1.0, sqrt(r2));
    fragColour = vec4(colour, uAlpha * edge);
}
