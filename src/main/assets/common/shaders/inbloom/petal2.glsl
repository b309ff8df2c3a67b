##vert##
#version 310 es
precision highp float;

// Petal2Shape: a petal from the strip mesh (x -0.5..0.5 across, z 0..1 along): the outline
// narrows to the tip, fuller as uShape grows, the petal cups upward and its tip droops by uWilt,
// mirrored by uFlipX (+1/-1), swayed sideways by uDif and rippled over uTime with the petal's
// uPerlinMod phase.
in vec3 aPosition;
uniform mat4 uMVP;
uniform mat4 uMV;
uniform float uDif;
uniform int uFlipX;
uniform float uTime;
uniform float uPerlinMod;
uniform float uShape;
uniform float uWilt;
out vec2 vUV;
out vec3 vViewPosition;

void main() {
    float along = aPosition.z;
    float width = pow(sin(3.14159265 * along), 0.5 + uShape);
    vec3 p = vec3(aPosition.x * width * float(uFlipX) + uDif * along,
                  0.4 * along * along - 0.02 * uWilt * along * along * along
                      + 0.02 * sin(uTime * 2.0 + uPerlinMod + along * 6.0),
                  along);
    vUV = vec2(aPosition.x + 0.5, along);
    vViewPosition = (uMV * vec4(p, 1.0)).xyz;
    gl_Position = uMVP * vec4(p, 1.0);
}

##frag##
#version 310 es
precision highp float;

// Lit from both sides by a point light at uLightPos (world space, carried by uV), the normal
// taken from the surface's slope; uTexture adds detail, uAlpha is the opacity.
in vec2 vUV;
in vec3 vViewPosition;
uniform mat4 uV;
uniform sampler2D uTexture;
uniform float uAlpha;
uniform vec4 uColour;
uniform vec3 uLightPos;
out vec4 fragColour;

void main() {
    vec3 n = normalize(cross(dFdx(vViewPosition), dFdy(vViewPosition)));
    vec3 l = normalize((uV * vec4(uLightPos, 1.0)).xyz - vViewPosition);
    float diffuse = abs(dot(n, l));
    vec3 colour = uColour.rgb * (0.35 + 0.65 * diffuse) * (0.7 + 0.3 * vUV.y) + 0.5 * texture(uTexture, vUV).rgb;
    fragColour = vec4(colour, uColour.a * uAlpha);
}
