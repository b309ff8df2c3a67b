##vert##
#version 310 es
precision highp float;

// Flowers' FilledBezierShape: a ribbon along the cubic Bezier uStart, uCtrl1, uCtrl2, uEnd, made
// from gl_VertexID alone. Triangle k joins ribbon points k, k+1 and k+2, which alternate sides,
// so the uSegments triangles take uSegments / 2 steps along the curve. The ribbon has grown as far
// as uGrowthTime (0..1) along it; its width runs uWidthStart, uWidthMid, uWidthEnd.
uniform mat4 uMVP;
uniform float uSegments;
uniform vec3 uStart;
uniform vec3 uCtrl1;
uniform vec3 uCtrl2;
uniform vec3 uEnd;
uniform float uWidthStart;
uniform float uWidthMid;
uniform float uWidthEnd;
uniform float uGrowthTime;
out vec2 vUV;

void main() {
    int point = gl_VertexID / 3 + gl_VertexID % 3;
    float t = clamp(uGrowthTime, 0.0, 1.0) * float(point / 2) / max(uSegments * 0.5, 1.0);
    float side = point % 2 == 0 ? -1.0 : 1.0;
    float u = 1.0 - t;
    vec3 p = u * u * u * uStart + 3.0 * u * u * t * uCtrl1 + 3.0 * u * t * t * uCtrl2 + t * t * t * uEnd;
    vec3 d = 3.0 * u * u * (uCtrl1 - uStart) + 6.0 * u * t * (uCtrl2 - uCtrl1) + 3.0 * t * t * (uEnd - uCtrl2);
    vec2 across = length(d.xy) > 1e-6 ? normalize(vec2(-d.y, d.x)) : vec2(1.0, 0.0);
    float width = t < 0.5 ? mix(uWidthStart, uWidthMid, t * 2.0) : mix(uWidthMid, uWidthEnd, t * 2.0 - 1.0);
    vUV = vec2(side * 0.5 + 0.5, t);
    gl_Position = uMVP * vec4(p + vec3(across * side * width, 0.0), 1.0);
}

##frag##
#version 310 es
precision mediump float;

// Shaded across the ribbon from uColours[0] (light) through uColour (the part's own colour) to
// uColours[2] (dark), turning toward uColours[3] at the tip and uColours[1] along the middle; the
// uTexture adds its grain and uFade is the opacity. Like the other ribbons it writes uID / 65537 to
// a second attachment.
in vec2 vUV;
uniform vec3 uColour;
uniform vec4 uColours[4];
uniform sampler2D uTexture;
uniform float uID;
uniform float uFade;
layout (location = 0) out vec4 attach0;
layout (location = 1) out vec4 attach1;

void main() {
    vec4 shade = vUV.x < 0.5 ? mix(uColours[0], vec4(uColour, 1.0), vUV.x * 2.0)
                             : mix(vec4(uColour, 1.0), uColours[2], vUV.x * 2.0 - 1.0);
    shade = mix(shade, uColours[1], 0.5 - abs(vUV.x - 0.5));
    shade = mix(shade, uColours[3], vUV.y * vUV.y * 0.5);
    vec4 texel = texture(uTexture, vUV);
    attach0 = vec4(mix(shade.rgb, shade.rgb * texel.rgb, 0.3 * texel.a), shade.a * uFade);
    attach1 = vec4(uID / 65537.0, 0.0, 0.0, 1.0);
}
