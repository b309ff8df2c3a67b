##vert##
#version 310 es
precision highp float;

// PetalShape: the older flat petal, the strip mesh (x 0..1 across, z 0..1 along) narrowed to a
// leaf outline and cupped, mirrored by uFlipX (+1/-1), swayed sideways by uDif and rippled by
// uTime with the petal's uPerlinMod phase.
in vec3 aPosition;
uniform mat4 uMVP;
uniform float uDif;
uniform int uFlipX;
uniform float uTime;
uniform float uPerlinMod;
out vec2 vUV;

void main() {
    float along = aPosition.z;
    float width = sin(3.14159265 * along);
    float across = (aPosition.x - 0.5) * width;
    vec3 p = vec3(across * float(uFlipX) + uDif * along,
                  0.3 * along * along + 0.03 * sin(uTime * 2.0 + uPerlinMod + along * 6.0),
                  along);
    vUV = vec2(aPosition.x, along);
    gl_Position = uMVP * vec4(p, 1.0);
}

##frag##
#version 310 es
precision mediump float;

in vec2 vUV;
uniform sampler2D uTexture;
uniform float uAlpha;
uniform vec4 uColour;
out vec4 fragColour;

void main() {
    vec3 colour = uColour.rgb * (0.6 + 0.4 * vUV.y) + 0.5 * texture(uTexture, vUV).rgb;
    fragColour = vec4(colour, uColour.a * uAlpha);
}
