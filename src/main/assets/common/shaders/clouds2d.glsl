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

// Drifting 2-D clouds over a sky lit by 12 coloured regions, one per pitch class, centred at
// uColourPos (pixels) and as large as uColourSize (0..1). cloudcover (0..1) is how much of the
// sky the clouds hide. The cloud noise is read from the 256x256 noise texture on iChannel0.
in vec2 vPosition;
uniform float iTime;
uniform sampler2D iChannel0;
uniform vec3 uColours[12];
uniform vec3 uColourPos[12];
uniform float uColourSize[12];
uniform float cloudcover;
out vec4 fragColour;

void main() {
    vec3 sky = vec3(0.2, 0.4, 0.7);
    for (int i = 0; i < 12; i++) {
        float d = length(gl_FragCoord.xy - uColourPos[i].xy) / (256.0 * uColourSize[i] + 1.0);
        sky += uColours[i] * uColourSize[i] * exp(-d * d);
    }
    vec2 p = vPosition * 0.25 + vec2(iTime * 0.01, 0.0);
    float density = 0.0;
    float amplitude = 0.5;
    for (int i = 0; i < 5; i++) {
        density += amplitude * texture(iChannel0, p).r;
        p = p * 2.0 + vec2(iTime * 0.005, 0.0);
        amplitude *= 0.5;
    }
    float cloud = smoothstep(1.0 - cloudcover - 0.1, 1.0 - cloudcover + 0.1, density);
    fragColour = vec4(mix(clamp(sky, 0.0, 1.0), vec3(0.9), cloud), 1.0);
}
