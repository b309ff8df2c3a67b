##vert##
#version 310 es
precision highp float;

in vec3 aPosition;
uniform mat4 uMVP;
out vec2 vPosition;

void main() {
    vPosition = aPosition.xy;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##frag##
#version 310 es
precision highp float;
precision highp sampler3D;

// A turning sphere with a latitude/longitude grid that brightens with uPhase (the beat level).
// Behind the grid the note squares drawn into the 32 slices of uTexture3D show through: the
// slice at uCurrentFrame at the surface and older slices deeper in.
in vec2 vPosition;
uniform float iTime;
uniform sampler3D uTexture3D;
uniform float uCurrentFrame;
uniform float uPhase;
out vec4 fragColour;

void main() {
    vec2 p = vPosition;
    float r2 = dot(p, p);
    vec3 colour = vec3(0.0);
    if (r2 < 1.0) {
        vec3 n = vec3(p, sqrt(1.0 - r2));
        float lon = atan(n.x, n.z) + iTime * 0.3;
        float lat = asin(n.y);
        float grid = max(smoothstep(0.97, 1.0, abs(cos(lon * 6.0))), smoothstep(0.97, 1.0, abs(cos(lat * 6.0))));
        for (int i = 0; i < 8; i++) {
            float depth = float(i) / 8.0;
            vec3 uvw = vec3(n.xy * (1.0 - 0.5 * depth) * 0.5 + 0.5, (uCurrentFrame - float(i)) / 32.0);
            vec4 notes = texture(uTexture3D, uvw);
            colour += notes.rgb * notes.a * (1.0 - depth) * 0.5;
        }
        colour += grid * (0.3 + 0.7 * clamp(uPhase, 0.0, 1.0)) * vec3(0.6, 0.8, 1.0);
        colour *= 0.4 + 0.6 * n.z;
    }
    fragColour = vec4(clamp(colour, 0.0, 1.0), 1.0);
}
