##vert##
#version 310 es
in vec3 aPosition;
in vec3 aNormal;
uniform mat4 uMVP;
uniform mat4 uM;
out vec2 vUV;
out vec3 vNormal;

void main() {
    vUV = aPosition.xy * 0.5 + 0.5;
    vNormal = mat3(uM) * aNormal;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##frag##
#version 310 es
precision mediump float;
// The ground: four coloured glows over tiled noise. Colour to attachment 0, the normal (packed
// into 0..1) to attachment 1.
in vec2 vUV;
in vec3 vNormal;
uniform sampler2D uTexture;
uniform vec2 uPoints[4];
uniform vec4 uColours[4];
layout(location = 0) out vec4 fragColour;
layout(location = 1) out vec4 fragNormal;

void main() {
    vec3 colour = vec3(0.1) * texture(uTexture, vUV * 8.0).r;
    for (int i = 0; i < 4; i++) colour += uColours[i].rgb * smoothstep(0.5, 0.0, distance(vUV, uPoints[i])) * 0.5;
    fragColour = vec4(colour, 1.0);
    fragNormal = vec4(normalize(vNormal) * 0.5 + 0.5, 1.0);
}
