##vert##
#version 310 es
precision highp float;

// The quad is one spinner's disc; vScreen is where it lands on the (identity-viewed) screen.
in vec3 aVertex;
uniform mat4 uMVP;
out vec2 vPosition;
out vec2 vScreen;

void main() {
    vPosition = aVertex.xy;
    vec4 position = uMVP * vec4(aVertex, 1.0);
    vScreen = position.xy / position.w;
    gl_Position = position;
}

##frag##
#version 310 es
precision highp float;

// CircleSpinnerShape: within its disc, the feedback image (uTexture, covering the screen) turned
// about uCenter by uSpeed * 10 radians (plus uAngle, and uSpeed * uTime) each frame, so the
// picture under each spinner swirls; the disc's rim blends out over uRadius (0.05 while unset),
// a pixel (u_rt_w x u_rt_h, 512 while unset) softens it, and uColour (weighed by its alpha) tints
// it. The Java leaves uTime, uAngle, uRadius, u_rt_w, u_rt_h and uColour at 0.
in vec2 vPosition;
in vec2 vScreen;
uniform sampler2D uTexture;
uniform float uTime;
uniform float u_rt_w;
uniform float u_rt_h;
uniform float uRadius;
uniform float uAngle;
uniform vec2 uCenter;
uniform vec4 uColour;
uniform float uSpeed;
out vec4 fragColour;

void main() {
    float r = length(vPosition);
    if (r > 1.0) discard;
    float angle = uSpeed * 10.0 + uAngle + uSpeed * uTime;
    float s = sin(angle);
    float c = cos(angle);
    vec2 source = (uCenter + mat2(c, -s, s, c) * (vScreen - uCenter)) * 0.5 + 0.5;
    vec2 texel = 1.0 / vec2(u_rt_w > 0.0 ? u_rt_w : 512.0, u_rt_h > 0.0 ? u_rt_h : 512.0);
    vec3 colour = 0.5 * (texture(uTexture, source + texel * 0.5).rgb + texture(uTexture, source - texel * 0.5).rgb);
    float rim = max(uRadius, 0.05);
    fragColour = vec4(mix(colour, uColour.rgb, uColour.a * 0.1), 1.0 - smoothstep(1.0 - rim, 1.0, r));
}
