##vert##
#version 310 es
layout(location = 0) in vec3 aVertex;
layout(location = 1) in vec3 aPosition;
layout(location = 2) in vec2 aAge;      // x age
layout(location = 3) in vec3 aVelocity;
layout(location = 4) in vec2 aSize;
layout(location = 5) in uint aActive;
layout(location = 6) in vec4 aColour;
uniform mat4 uMVP;
uniform float uTime;
uniform float uPhase;
out vec2 vUV;
out vec4 vColour;

void main() {
    vUV = aVertex.xy * 0.5 + 0.5;
    // Twinkles, in step with the beat phase, and fades over its six seconds.
    float twinkle = 0.75 + 0.25 * sin(uTime * 12.0 + float(gl_InstanceID) + uPhase);
    vColour = vec4(aColour.rgb * twinkle, aColour.a * clamp(1.0 - aAge.x / 6.0, 0.0, 1.0));
    if (aActive == 0u) {
        gl_Position = vec4(0.0, 0.0, 2.0, 1.0);
        return;
    }
    // Stretched a little along its path.
    vec2 stretch = vec2(1.0 + length(aVelocity.xy), 1.0);
    gl_Position = uMVP * vec4(aPosition + vec3(aVertex.xy * aSize * stretch, 0.0), 1.0);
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
