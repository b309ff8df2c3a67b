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

// PhotoShape: the photo, tinted towards the colours of the notes now sounding: uMods[i] (0..1)
// is how strongly note i's colour uColours[i] counts.
in vec2 vPosition;
in vec2 vUV;
uniform sampler2D uTexture;
uniform vec4 uColours[12];
uniform float uMods[12];
out vec4 fragColour;

void main() {
    vec3 photo = texture(uTexture, vUV).rgb;
    vec3 tint = vec3(0.0);
    float weight = 0.0;
    for (int i = 0; i < 12; i++) {
        tint += uColours[i].rgb * uMods[i];
        weight += uMods[i];
    }
    vec3 colour = photo;
    if (weight > 0.0) {
        float luminance = dot(photo, vec3(0.299, 0.587, 0.114));
        colour = mix(photo, luminance * tint / weight * 1.5, min(weight, 1.0) * 0.5);
    }
    fragColour = vec4(colour, 1.0);
}
