##vert##
#version 310 es
precision highp float;

in vec3 aPosition;
in vec2 aUV;
uniform mat4 uMVP;
out vec2 vUV;

void main() {
    vUV = aUV;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##frag##
#version 310 es
precision highp float;

// One Game of Life step on the previous frame: a pixel whose brightest channel passes the
// threshold (swaying with uTime) is alive. A live pixel with two or three live neighbours, or a
// dead one with three, is drawn white; any other is faded by uFactor.
in vec2 vUV;
uniform sampler2D uRenderedTexture;
uniform float uFactor;
uniform float uTime;
out vec4 fragColour;

bool alive(vec2 uv, float threshold) {
    vec3 c = texture(uRenderedTexture, uv).rgb;
    return max(c.r, max(c.g, c.b)) > threshold;
}

void main() {
    vec2 texel = 1.0 / vec2(textureSize(uRenderedTexture, 0));
    float threshold = 0.5 + 0.1 * sin(uTime);
    int neighbours = 0;
    for (int y = -1; y <= 1; y++) {
        for (int x = -1; x <= 1; x++) {
            if ((x != 0 || y != 0) && alive(vUV + vec2(float(x), float(y)) * texel, threshold)) neighbours++;
        }
    }
    vec4 colour = texture(uRenderedTexture, vUV);
    bool lives = neighbours == 3 || (neighbours == 2 && alive(vUV, threshold));
    fragColour = lives ? vec4(1.0) : vec4(colour.rgb * uFactor, colour.a);
}
