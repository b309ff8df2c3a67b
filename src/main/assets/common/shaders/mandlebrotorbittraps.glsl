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

// The Mandelbrot set coloured by orbit traps: the closest each orbit comes to a moving point
// (blue) and to a moving line (orange) sets the colour. The view slowly zooms in and out.
in vec2 vPosition;
uniform float iTime;
out vec4 fragColour;

void main() {
    float zoom = 1.5 * pow(0.5, 4.0 * (0.5 - 0.5 * cos(iTime * 0.1)));
    vec2 c = vec2(-0.745, 0.186) + vPosition * zoom;
    vec2 trapPoint = 0.5 * vec2(sin(iTime * 0.3), cos(iTime * 0.2));
    float trapLine = 0.25 * sin(iTime * 0.5);
    float pointDistance = 1e10;
    float lineDistance = 1e10;
    vec2 z = vec2(0.0);
    for (int i = 0; i < 128; i++) {
        z = vec2(z.x * z.x - z.y * z.y, 2.0 * z.x * z.y) + c;
        if (dot(z, z) > 64.0) break;
        pointDistance = min(pointDistance, length(z - trapPoint));
        lineDistance = min(lineDistance, abs(z.y - trapLine));
    }
    vec3 colour = vec3(0.2, 0.6, 1.0) * exp(-4.0 * pointDistance) + vec3(1.0, 0.5, 0.1) * exp(-8.0 * lineDistance);
    fragColour = vec4(clamp(colour, 0.0, 1.0), 1.0);
}
