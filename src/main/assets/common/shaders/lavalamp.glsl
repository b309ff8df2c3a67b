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

// Five blobs rising and falling at their own speeds; where their summed field passes a threshold
// the wax shows, orange in the middle and red at the edge, on a dark purple lamp.
in vec2 vPosition;
uniform float iTime;
out vec4 fragColour;

void main() {
    vec2 p = vPosition;
    float field = 0.0;
    for (int i = 0; i < 5; i++) {
        float k = float(i);
        vec2 centre = vec2(0.6 * sin(k * 1.7 + iTime * 0.13 * (k + 1.0)), 0.8 * sin(k * 2.3 + iTime * 0.21 * (1.0 + 0.3 * k)));
        float r = 0.18 + 0.04 * k;
        field += r * r / dot(p - centre, p - centre);
    }
    float wax = smoothstep(0.9, 1.1, field);
    vec3 colour = mix(vec3(0.15, 0.0, 0.2), mix(vec3(0.9, 0.1, 0.05), vec3(1.0, 0.6, 0.1), clamp(field - 1.0, 0.0, 1.0)), wax);
    fragColour = vec4(colour, 1.0);
}
