##vert##
#version 310 es
in vec3 aVertex;
uniform mat4 uMVP;

void main() {
    gl_Position = uMVP * vec4(aVertex, 1.0);
}

##frag##
#version 310 es
precision highp float;
precision highp int;
// Structure tensor of the image from Scharr derivatives, summed over RGB: (E, F, G, gradient
// magnitude) in fixed point, 65536 to one.
uniform sampler2D uTexture;
uniform int uSizeX;
uniform int uSizeY;
layout(location = 0) out ivec4 fragST;

vec3 at(ivec2 p, int dx, int dy) {
    return texelFetch(uTexture, clamp(p + ivec2(dx, dy), ivec2(0), ivec2(uSizeX - 1, uSizeY - 1)), 0).rgb;
}

void main() {
    ivec2 p = ivec2(gl_FragCoord.xy);
    vec3 gx = (3.0 * (at(p, 1, -1) - at(p, -1, -1)) + 10.0 * (at(p, 1, 0) - at(p, -1, 0)) + 3.0 * (at(p, 1, 1) - at(p, -1, 1))) / 32.0;
    vec3 gy = (3.0 * (at(p, -1, 1) - at(p, -1, -1)) + 10.0 * (at(p, 0, 1) - at(p, 0, -1)) + 3.0 * (at(p, 1, 1) - at(p, 1, -1))) / 32.0;
    vec3 st = vec3(dot(gx, gx), dot(gx, gy), dot(gy, gy));
    fragST = ivec4(vec4(st, sqrt(st.x + st.z)) * 65536.0);
}
