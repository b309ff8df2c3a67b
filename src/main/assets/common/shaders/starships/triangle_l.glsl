##vertexShader##
#version 310 es
precision highp float;

// TriangleShape_L: one triangle from uVertex1-3 (by gl_VertexID), lit in view space by a point
// light at uLightPos (world space, carried into view space by uV).
uniform mat4 uMVP;
uniform mat4 uMV;
uniform vec3 uVertex1;
uniform vec3 uVertex2;
uniform vec3 uVertex3;
out vec3 vViewPosition;

void main() {
    vec3 p = gl_VertexID == 0 ? uVertex1 : (gl_VertexID == 1 ? uVertex2 : uVertex3);
    vViewPosition = (uMV * vec4(p, 1.0)).xyz;
    gl_Position = uMVP * vec4(p, 1.0);
}

##fragmentShader##
#version 310 es
precision highp float;

in vec3 vViewPosition;
uniform mat4 uMV;
uniform mat4 uV;
uniform vec4 uColour;
uniform vec3 uNormal;
uniform vec3 uLightPos;
out vec4 fragColour;

void main() {
    vec3 n = normalize(mat3(uMV) * uNormal);
    vec3 l = normalize((uV * vec4(uLightPos, 1.0)).xyz - vViewPosition);
    float diffuse = abs(dot(n, l));
    fragColour = vec4(uColour.rgb * (0.3 + 0.7 * diffuse), uColour.a);
}
