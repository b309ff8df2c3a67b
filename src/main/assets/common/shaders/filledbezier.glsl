##vert##
#version 310 es
precision highp float;

// FilledBezierShape: a ribbon along the cubic Bezier uStart, uCtrl1, uCtrl2, uEnd, its width
// running from uWidthStart to uWidthEnd, its vertices made from gl_VertexID alone.
// Triangle k joins ribbon points k, k+1 and k+2, which alternate sides of the curve, so the
// uSegments triangles cover uSegments / 2 steps of t from 0 to 1.
uniform mat4 uMVP;
uniform float uSegments;
uniform vec3 uStart;
uniform vec3 uCtrl1;
uniform vec3 uCtrl2;
uniform vec3 uEnd;
uniform float uWidthStart;
uniform float uWidthEnd;
out vec2 vUV;

void main() {
    int s = gl_VertexID / 3 + gl_VertexID % 3;
    float t = float(s / 2) / max(uSegments * 0.5, 1.0);
    float side = (s % 2 == 0) ? -1.0 : 1.0;
    float u = 1.0 - t;
    vec3 p = u * u * u * uStart + 3.0 * u * u * t * uCtrl1 + 3.0 * u * t * t * uCtrl2 + t * t * t * uEnd;
    vec3 d = 3.0 * u * u * (uCtrl1 - uStart) + 6.0 * u * t * (uCtrl2 - uCtrl1) + 3.0 * t * t * (uEnd - uCtrl2);
    vec3 across = vec3(-d.y, d.x, 0.0);
    across = length(across) > 1e-6 ? normalize(across) : vec3(1.0, 0.0, 0.0);
    float width = mix(uWidthStart, uWidthEnd, t);
    vUV = vec2(side * 0.5 + 0.5, t);
    gl_Position = uMVP * vec4(p + across * side * width * 0.5, 1.0);
}

##frag##
#version 310 es
precision mediump float;

// The ribbon shows uTexture (across, along) tinted by uColour, faded by uFade; like SquareShape it
// writes uID / 65537 to the second attachment.
in vec2 vUV;
uniform sampler2D uTexture;
uniform vec3 uColour;
uniform float uID;
uniform float uFade;
layout (location = 0) out vec4 attach0;
layout (location = 1) out vec4 attach1;

void main() {
    vec4 texel = texture(uTexture, vUV);
    attach0 = vec4(texel.rgb * uColour, texel.a * uFade);
    attach1 = vec4(uID / 65537.0, 0.0, 0.0, 1.0);
}
