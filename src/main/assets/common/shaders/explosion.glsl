##vertexShader##
#version 310 es
precision highp float;

in vec3 aPosition;
uniform mat4 uMVP;
out vec2 vPosition;

void main() {
    vPosition = aPosition.xy;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##fragmentShader##
#version 310 es
precision mediump float;

// ExplosionShape: a ring of uColour that grows from the centre to the rim of the quad as uTime
// (the explosion's age in seconds) runs from 0 to 1, fading as it goes.
in vec2 vPosition;
uniform float uTime;
uniform vec3 uColour;
out vec4 fragColour;

void main() {
    float age = clamp(uTime, 0.0, 1.0);
    float ring = 1.0 - smoothstep(0.0, 0.15, abs(length(vPosition) - age));
    if (ring <= 0.0) discard;
    fragColour = vec4(uColour, ring * (1.0 - age));
}
