##vert##
#version 310 es
layout(location = 0) in vec3 aVertex;
layout(location = 1) in vec3 aPosition;
layout(location = 2) in vec2 aAge;      // age, age / lifespan
layout(location = 3) in vec3 aVelocity;
layout(location = 4) in vec2 aLife;     // y dead
layout(location = 5) in uint aAlive;
layout(location = 6) in vec4 aColour;
layout(location = 7) in float aRadius;
uniform mat4 uMVP;
uniform float uElapsedTime;
out vec2 vUV;
out vec4 vColour;

void main() {
    vUV = aVertex.xy * 0.5 + 0.5;
    // Fades in over the first half second and out over the last fifth of its life.
    vColour = vec4(aColour.rgb, aColour.a * min(aAge.x * 2.0, 1.0) * clamp((1.0 - aAge.y) * 5.0, 0.0, 1.0));
    if (aAlive == 0u || aLife.y > 0.0) {
        gl_Position = vec4(0.0, 0.0, 2.0, 1.0);
        return;
    }
    // Wobbles across its direction of travel.
    vec2 across = vec2(-aVelocity.y, aVelocity.x) * 0.2 * sin(uElapsedTime * 6.0 + float(gl_InstanceID));
    gl_Position = uMVP * vec4(aPosition + vec3(aVertex.xy * aRadius + across, 0.0), 1.0);
}

##frag##
#version 310 es
precision mediump float;
in vec2 vUV;
in vec4 vColour;
uniform sampler2D uTexture;
out vec4 fragColour;

void main() {
    fragColour = texture(uTexture, vUV) * vColour;
    if (fragColour.a < 0.05) discard;
}
