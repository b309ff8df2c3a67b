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

// Nebulae2Shape: a soft coloured cloud baked into a texture. uTime is the nebula's seed: it
// moves the layered noise that makes the density, which fades out before the edge of the square
// so tiles meet on black; two neighbouring uLandColours (picked by the seed and uShape) are mixed
// by a second noise; uBrightness is the strength. uColour tints by its alpha, uEdgeness widens
// the fade, uSolidity thickens the cloud, uAlpha adds fine speckle, uPerlinAdd1-3 offset and
// uPerlinMult1-3 rescale the three noises. The output is premultiplied.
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
uniform float uShape;
uniform float uBrightness;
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
    vec3 p = vec3(vPosition * (2.0 + uPerlinMult1), fract(uTime * 0.001) * 100.0 + uPerlinAdd1);
    float n = fbm(p);
    float hue = noise(p * (1.5 + uPerlinMult2) + uPerlinAdd2);
    float speckle = noise(p * (12.0 + uPerlinMult3) + uPerlinAdd3);
    float fade = 1.0 - smoothstep(0.4 - 0.4 * uEdgeness, 1.0, length(vPosition));
    float density = smoothstep(0.35 - uSolidity, 0.8, n) * fade;
    int first = (int(fract(uTime * 0.37) * 8.0) + int(uShape)) & 6;
    vec3 colour = mix(uLandColours[first].rgb, uLandColours[first + 1].rgb, hue);
    colour = mix(colour, uColour.rgb, uColour.a * 0.5);
    float a = clamp(density * (uBrightness + uAlpha * speckle), 0.0, 1.0);
    fragColour = vec4(colour * a, a);
}
