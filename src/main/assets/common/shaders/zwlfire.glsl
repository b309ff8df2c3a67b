##vert##
#version 310 es
layout(location = 0) in vec3 aStart;
layout(location = 1) in vec3 aEnd;
layout(location = 2) in uint aFiring;
layout(location = 3) in float aFireTime;
layout(location = 4) in vec4 aColour;
uniform mat4 uMVP;
uniform float uElapsedTime;
out vec4 vColour;

void main() {
    // The shooter's colour, fading over the quarter second the shot shows.
    vColour = vec4(aColour.rgb, aColour.a * clamp(1.0 - (uElapsedTime - aFireTime) * 4.0, 0.0, 1.0));
    if (aFiring == 0u) {
        gl_Position = vec4(0.0, 0.0, 2.0, 1.0);
        return;
    }
    gl_Position = uMVP * vec4(gl_VertexID == 0 ? aStart : aEnd, 1.0);
}

##frag##
#version 310 es
precision mediump float;
in vec4 vColour;
out vec4 fragColour;

void main() {
    fragColour = vColour;
}
