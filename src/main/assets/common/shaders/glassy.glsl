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

// Slowly turning panes of glass: a pattern of diagonal bands seen through a rippling surface, with
// a bright edge where the ripples are steepest.
in vec2 vPosition;
uniform float iTime;
out vec4 fragColour;

void main() {
    vec2 p = vPosition;
    vec2 ripple = vec2(sin(p.y * 6.0 + iTime), cos(p.x * 5.0 - iTime * 0.7));
    vec2 q = p + 0.08 * ripple;
    float bands = 0.5 + 0.5 * sin((q.x * cos(iTime * 0.1) + q.y * sin(iTime * 0.1)) * 12.0);
    float edge = pow(abs(ripple.x * ripple.y), 8.0);
    vec3 colour = mix(vec3(0.1, 0.3, 0.5), vec3(0.6, 0.85, 1.0), bands) + edge;
    fragColour = vec4(clamp(colour, 0.0, 1.0), 1.0);
}
