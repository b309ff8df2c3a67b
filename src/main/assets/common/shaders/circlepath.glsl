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

// CirclePathShape: the feedback image (uTexture, covering -1..1) carried round uCenter along
// circles: it turns most on the ring of radius uRadius (0.5 while unset), less away from it, so
// marks drawn near the ring smear round it; softened over a pixel (u_rt_w x u_rt_h, 512 while
// unset) and faded a little each frame. uAngle adds to the turn, uTime sways it, and uColour
// (weighed by its alpha) tints the trail; the Java leaves these last at 0.
in vec2 vPosition;
uniform sampler2D uTexture;
uniform float uTime;
uniform float u_rt_w;
uniform float u_rt_h;
uniform float uRadius;
uniform float uAngle;
uniform vec2 uCenter;
uniform vec4 uColour;
out vec4 fragColour;

void main() {
    vec2 d = vPosition - uCenter;
    float ring = uRadius > 0.0 ? uRadius : 0.5;
    float turn = (0.01 + uAngle + 0.005 * sin(uTime)) * exp(-4.0 * abs(length(d) - ring));
    float s = sin(turn);
    float c = cos(turn);
    vec2 source = (uCenter + mat2(c, -s, s, c) * d) * 0.5 + 0.5;
    vec2 texel = 1.0 / vec2(u_rt_w > 0.0 ? u_rt_w : 512.0, u_rt_h > 0.0 ? u_rt_h : 512.0);
    vec3 previous = 0.25 * (texture(uTexture, source + vec2(texel.x, 0.0)).rgb
                          + texture(uTexture, source - vec2(texel.x, 0.0)).rgb
                          + texture(uTexture, source + vec2(0.0, texel.y)).rgb
                          + texture(uTexture, source - vec2(0.0, texel.y)).rgb);
    fragColour = vec4(mix(previous * 0.98, uColour.rgb, uColour.a * 0.05), 1.0);
}
