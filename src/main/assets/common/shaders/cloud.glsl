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

// CloudShape: a puff of cloud filling the quad. Layered noise, placed by the cloud's offsets
// (uPerlinAdd1-3) and moved over uTime by its speed, wobble and drift (uPerlinMult1-3), is
// gathered into a round body whose core uSolidity thickens; uEdgeness is how soft the outline
// is, and the whole is uColour at uColour.a * uAlpha.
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

void main() {
    vec3 p = vec3(vPosition * 2.0 + vec2(uPerlinAdd1, uPerlinAdd2), uPerlinAdd3);
    p += vec3(uTime * uPerlinMult1 * 0.1, sin(uTime) * uPerlinMult2, uTime * uPerlinMult3 * 0.1);
    float n = 0.5 * noise(p) + 0.25 * noise(p * 2.0) + 0.125 * noise(p * 4.0) + 0.0625 * noise(p * 8.0);
    float body = 1.0 - smoothstep(0.0, 1.0, length(vPosition));
    float density = (n + uSolidity) * body;
    float soft = max(uEdgeness, 0.01) * 0.5;
    float alpha = smoothstep(0.5 - soft, 0.5 + soft, density);
    fragColour = vec4(uColour.rgb * (0.8 + 0.4 * n), uColour.a * uAlpha * alpha);
}
