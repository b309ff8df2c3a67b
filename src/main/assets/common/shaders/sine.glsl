##vert##
#version 310 es
precision highp float;

in vec3 aVertex;
uniform mat4 uMVP;
out vec2 vPosition;

void main() {
    vPosition = aVertex.xy;
    gl_Position = uMVP * vec4(aVertex, 1.0);
}

##frag##
#version 310 es
precision highp float;

// SineShape: the feedback image (uTexture, covering -1..1) pushed along sine-wave ripples that
// spread out from uCenter as uTime goes on (uSpeed hastens them); each frame moves it by
// uFrameTime's share and fades it a little. The ripples are uRadius high (0.1 while unset) and
// start at phase uAngle; a pixel (u_rt_w x u_rt_h, 512 while unset) softens them, and uColour
// (weighed by its alpha) tints them. The Java leaves those last six at 0.
in vec2 vPosition;
uniform sampler2D uTexture;
uniform float uTime;
uniform float u_rt_w;
uniform float u_rt_h;
uniform float uRadius;
uniform float uAngle;
uniform vec2 uCenter;
uniform vec4 uColour;
uniform float uSpeed;
uniform float uFrameTime;
out vec4 fragColour;

void main() {
    vec2 d = vPosition - uCenter;
    float r = length(d);
    vec2 direction = r > 0.0 ? d / r : vec2(0.0);
    float height = uRadius > 0.0 ? uRadius : 0.1;
    float wave = sin(r * 12.0 - uTime * (2.0 + uSpeed) + uAngle);
    vec2 source = (vPosition - direction * wave * height * uFrameTime) * 0.5 + 0.5;
    vec2 texel = 1.0 / vec2(u_rt_w > 0.0 ? u_rt_w : 512.0, u_rt_h > 0.0 ? u_rt_h : 512.0);
    vec3 previous = 0.5 * (texture(uTexture, source + texel * 0.5).rgb + texture(uTexture, source - texel * 0.5).rgb);
    previous *= 1.0 - 0.5 * uFrameTime;
    fragColour = vec4(mix(previous, uColour.rgb, uColour.a * 0.05), 1.0);
}
