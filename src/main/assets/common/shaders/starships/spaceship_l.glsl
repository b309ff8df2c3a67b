##vert##
#version 310 es
precision highp float;

// SpaceShipShape_L: a ship's baked colour (uTexture0) and normal (uTexture1) textures on a quad,
// lit in view space by a point light at uLightPos (world space, carried by uV).
in vec3 aPosition;
uniform mat4 uMVP;
uniform mat4 uMV;
out vec2 vUV;
out vec3 vViewPosition;

void main() {
    vUV = aPosition.xy * 0.5 + 0.5;
    vViewPosition = (uMV * vec4(aPosition, 1.0)).xyz;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##frag##
#version 310 es
precision highp float;

in vec2 vUV;
in vec3 vViewPosition;
uniform mat4 uMV;
uniform mat4 uV;
uniform sampler2D uTexture0;
uniform sampler2D uTexture1;
uniform vec3 uLightPos;
out vec4 fragColour;

void main() {
    vec4 colour = texture(uTexture0, vUV);
    vec3 n = normalize(mat3(uMV) * (texture(uTexture1, vUV).xyz * 2.0 - 1.0));
    vec3 l = normalize((uV * vec4(uLightPos, 1.0)).xyz - vViewPosition);
    float diffuse = abs(dot(n, l));
    fragColour = vec4(colour.rgb * (0.3 + 0.7 * diffuse), colour.a);
}
