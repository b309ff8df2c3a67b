##vert##
#version 310 es
layout(location = 0) in vec3 aVertex;
layout(location = 1) in vec3 aPosition;
layout(location = 2) in vec2 aAge;      // x age
layout(location = 3) in vec3 aVelocity;
layout(location = 4) in vec2 aSize;
layout(location = 5) in uint aInUse;
layout(location = 6) in vec4 aColour;
uniform mat4 uMVP;
out vec2 vUV;
out vec4 vColour;

void main() {
    vUV = aVertex.xy * 0.5 + 0.5;
    vColour = vec4(aColour.rgb, aColour.a * clamp(1.0 - aAge.x / 4.0, 0.0, 1.0));
    if (aInUse == 0u) {
        gl_Position = vec4(0.0, 0.0, 2.0, 1.0);
        return;
    }
    // The drop's long axis follows its velocity.
    vec2 along = length(aVelocity.xy) > 0.001 ? normalize(aVelocity.xy) : vec2(0.0, 1.0);
    vec2 across = vec2(along.y, -along.x);
    vec2 corner = across * aVertex.x * aSize.x + along * aVertex.y * aSize.y * 2.0;
    gl_Position = uMVP * vec4(aPosition + vec3(corner, 0.0), 1.0);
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
