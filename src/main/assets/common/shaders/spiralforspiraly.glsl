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

// Redraws uTexture (the previous feedback frame, covering -1..1) with a swirl around uCenter:
// inside the ellipse of half-size (u_rt_w, u_rt_h) the source is turned by uRadius radians at
// the centre, falling to none at the rim, and pulled slightly inwards; a spiral arm turned by
// uAngle + uTime is painted in uColour. Outside the ellipse the texture is copied unchanged.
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
    float dist = length(d / vec2(u_rt_w, u_rt_h));
    float falloff = max(1.0 - dist, 0.0);

    float theta = uRadius * falloff;
    float s = sin(theta);
    float c = cos(theta);
    vec2 source = uCenter + mat2(c, s, -s, c) * d * (1.0 + 0.02 * falloff);
    vec3 previous = texture(uTexture, source * 0.5 + 0.5).rgb;

    float arm = 0.5 + 0.5 * sin(atan(d.y, d.x) + uAngle + uTime - dist * 12.566371);
    float paint = 0.1 * falloff * arm * uColour.a;
    fragColour = vec4(mix(previous, uColour.rgb, paint), 1.0);
}
