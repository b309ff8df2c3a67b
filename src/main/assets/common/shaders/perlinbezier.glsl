##vert##
#version 310 es
// A ribbon along the cubic Bezier uStart, uCtrl1, uCtrl2, uEnd, with no vertex buffer: two
// triangles for each of uSegments / 2 pieces, widening from uWidthStart to uWidthEnd, its edges
// wavering with uTime.
uniform mat4 uMVP;
uniform vec3 uStart;
uniform vec3 uCtrl1;
uniform vec3 uCtrl2;
uniform vec3 uEnd;
uniform float uSegments;
uniform float uWidthStart;
uniform float uWidthEnd;
uniform float uID;
uniform float uTime;
out vec2 vUV;

vec3 bezier(float t) {
    float u = 1.0 - t;
    return u * u * u * uStart + 3.0 * u * u * t * uCtrl1 + 3.0 * u * t * t * uCtrl2 + t * t * t * uEnd;
}

void main() {
    int corner = gl_VertexID % 6;
    float along = float(gl_VertexID / 6 + (corner == 1 || corner == 4 || corner == 5 ? 1 : 0));
    float side = corner == 2 || corner == 3 || corner == 5 ? 1.0 : -1.0;
    float t = along / (uSegments * 0.5);
    vec3 tangent = normalize(bezier(min(t + 0.01, 1.0)) - bezier(max(t - 0.01, 0.0)));
    vec3 across = normalize(cross(tangent, vec3(0.0, 0.0, 1.0)) + vec3(1e-4));
    float width = mix(uWidthStart, uWidthEnd, t) * (1.0 + 0.3 * sin(uTime * 10.0 + t * 20.0 + uID));
    vUV = vec2(t, side * 0.5 + 0.5);
    gl_Position = uMVP * vec4(bezier(t) + across * side * width, 1.0);
}

##frag##
#version 310 es
precision mediump float;
// Only the part of the trail between uDrawStart and uDrawEnd (0..1 along it) shows, in uColour
// through the trail texture, faded by uFade.
in vec2 vUV;
uniform sampler2D uTexture;
uniform vec3 uColour;
uniform float uFade;
uniform float uDrawStart;
uniform float uDrawEnd;
out vec4 fragColour;

void main() {
    if (vUV.x < uDrawStart || vUV.x > uDrawEnd) discard;
    vec4 texel = texture(uTexture, vUV);
    fragColour = vec4(uColour * texel.rgb, texel.a * uFade);
}
