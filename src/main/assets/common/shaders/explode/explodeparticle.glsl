##vert##
#version 310 es
// The photo as a 128 x 128 grid of small squares that fly out of the picture on the beat, the
// more where the photo has edges.
layout(location = 0) in vec3 aVertex;
uniform mat4 uMVP;
uniform mat4 uMV;
uniform float uElapsedTime;    // the beat, -1 to 1
uniform sampler2D uVertexTexture;
uniform sampler2D uEdgeTexture;
out vec2 vUV;
out vec3 vColour;
out float vLight;

void main() {
    ivec2 cell = ivec2(gl_InstanceID % 128, gl_InstanceID / 128);
    vec2 centre = (vec2(cell) + 0.5) / 64.0 - 1.0;
    float lift = max(uElapsedTime, 0.0) * (0.2 + texelFetch(uEdgeTexture, cell, 0).r);
    vec3 p = vec3(centre * (1.0 + 0.5 * lift) + aVertex.xy / 128.0, lift);
    vUV = (vec2(cell) + aVertex.xy * 0.5 + 0.5) / 128.0;
    // Squares that come towards the eye get brighter.
    float depth = -(uMV * vec4(p, 1.0)).z;
    vLight = clamp(4.0 / depth, 0.0, 1.5);
    vColour = texelFetch(uVertexTexture, cell, 0).rgb;
    gl_Position = uMVP * vec4(p, 1.0);
}

##frag##
#version 310 es
precision mediump float;
in vec2 vUV;
in vec3 vColour;
in float vLight;
uniform sampler2D uTexture;
uniform int uType;
out vec4 fragColour;

void main() {
    // Type 1 shows the photo itself, any other the shrunk photo's colour of the square.
    fragColour = vec4((uType == 1 ? texture(uTexture, vUV).rgb : vColour) * vLight, 1.0);
}
