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
layout(location = 8) in uvec2 aCell;    // sprite sheet cell, column and row
uniform mat4 uMVP;
uniform float uElapsedTime;
out vec2 vUV;
out vec2 vZombieUV;
out vec4 vColour;

void main() {
    vUV = aVertex.xy * 0.5 + 0.5;
    // The sheet's rows count from its top, which is v = 1 once loaded.
    vZombieUV = vec2((float(aCell.x) + vUV.x) / 12.0, 1.0 - (float(aCell.y) + 1.0 - vUV.y) / 8.0);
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
in vec2 vZombieUV;
in vec4 vColour;
uniform sampler2D uTexture;
uniform sampler2D uZombieTexture;
out vec4 fragColour;

void main() {
    // The zombie in front of its bubble.
    vec4 zombie = texture(uZombieTexture, vZombieUV);
    fragColour = mix(texture(uTexture, vUV) * vColour, vec4(zombie.rgb, vColour.a), zombie.a);
    if (fragColour.a < 0.05) discard;
}
