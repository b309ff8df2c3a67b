##vert##
#version 310 es
precision highp float;

in vec3 aPosition;
uniform mat4 uMVP;
out vec2 vUV;

void main() {
    vUV = aPosition.xy * 0.5 + 0.5;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##frag##
#version 310 es
precision highp float;

// BackgroundShape: the four moving points (uPoints, 0..1 across the quad) each spread their
// colour, nearer points weighing more; the noise texture gives the blend a grain.
in vec2 vUV;
uniform sampler2D uTexture;
uniform vec2 uPoints[4];
uniform vec4 uColours[4];
out vec4 fragColour;

void main() {
    vec3 colour = vec3(0.0);
    float total = 0.0;
    for (int i = 0; i < 4; i++) {
        vec2 d = vUV - uPoints[i];
        float weight = 1.0 / (0.02 + dot(d, d));
        colour += uColours[i].rgb * uColours[i].a * weight;
        total += weight;
    }
    float grain = texture(uTexture, vUV * 2.0).r;
    fragColour = vec4(colour / total * (0.85 + 0.3 * grain), 1.0);
}
