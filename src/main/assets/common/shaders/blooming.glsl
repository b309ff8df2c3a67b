##vert##
#version 310 es
precision highp float;

in vec3 aVertex;
uniform mat4 uMVP;
out vec2 vPosition;
out vec2 vUV;

void main() {
    vPosition = aVertex.xy;
    vUV = aVertex.xy * 0.5 + 0.5;
    gl_Position = uMVP * vec4(aVertex, 1.0);
}

##frag##
#version 310 es
precision highp float;

// BloomingShape: one layer of the glow round the photo. The bright parts of the photo, tinted
// by the sounding notes (uMods weighs uColours), shine through at uAlpha, fading to the edge.
in vec2 vPosition;
in vec2 vUV;
uniform sampler2D uTexture;
uniform vec4 uColours[12];
uniform float uMods[12];
uniform float uAlpha;
out vec4 fragColour;

void main() {
    vec3 photo = texture(uTexture, vUV).rgb;
    vec3 tint = vec3(0.0);
    float weight = 0.0;
    for (int i = 0; i < 12; i++) {
        tint += uColours[i].rgb * uMods[i];
        weight += uMods[i];
    }
    vec3 colour = weight > 0.0 ? mix(photo, tint / weight, 0.5) : photo;
    float luminance = dot(photo, vec3(0.299, 0.587, 0.114));
    float edge = 1.0 - smoothstep(0.8, 1.0, max(abs(vPosition.x), abs(vPosition.y)));
    fragColour = vec4(colour, uAlpha * luminance * edge);
}
