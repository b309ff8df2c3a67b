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

// StarShape: a scatter of stars on a clear texture, one per grid cell at a hashed spot, each a
// soft point in one of uLandColours times uColour, twinkling with uTime. uEdgeness is how soft
// the points are and uAlpha their opacity; uShape adds cells, uPerlinAdd1-3 shift the pattern,
// uPerlinMult1-2 stretch it and uPerlinMult3 enlarges the stars, uSolidity is a faint haze.
// The output is premultiplied, as the blend (ONE, ONE_MINUS_SRC_ALPHA) expects.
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
out vec4 fragColour;

float hash(vec3 p) {
    return fract(sin(dot(p, vec3(127.1, 311.7, 74.7))) * 43758.5453);
}

void main() {
    vec2 p = vPosition * (12.0 + uShape) * (1.0 + vec2(uPerlinMult1, uPerlinMult2)) + vec2(uPerlinAdd1, uPerlinAdd2);
    vec2 cell = floor(p);
    vec2 spot = 0.2 + 0.6 * vec2(hash(vec3(cell, uPerlinAdd3)), hash(vec3(cell, uPerlinAdd3 + 7.0)));
    float size = (0.03 + 0.07 * hash(vec3(cell, 3.0))) * (1.0 + uPerlinMult3);
    float star = 1.0 - smoothstep(size, size * (1.0 + 4.0 * max(uEdgeness, 0.05)), length(fract(p) - spot));
    float twinkle = 0.7 + 0.3 * sin(uTime * 3.0 + spot.x * 40.0);
    vec4 colour = uLandColours[int(hash(vec3(cell, 5.0)) * 8.0) & 7] * uColour;
    float a = clamp(star * twinkle + uSolidity * 0.1, 0.0, 1.0) * uAlpha;
    fragColour = vec4(colour.rgb * a, a);
}
