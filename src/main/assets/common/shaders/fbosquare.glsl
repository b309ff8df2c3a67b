##vert##
#version 310 es
precision highp float;

in vec3 aPosition;
uniform mat4 uMVP;
out vec2 vUV;

void main() {
    vUV = aPosition.xy * 0.5 + 0.5;
    gl_Position = uMVP * vec4(aPosition, 1.0);
}

##frag##
#version 310 es
precision mediump float;

// Visualizer_FboDB: shows the offscreen texture as it is. iTime is looked up with the others;
// the picture does not change with it (time is never negative).
in vec2 vUV;
uniform sampler2D uTexture;
uniform float iTime;
out vec4 fragColour;

void main() {
    vec4 colour = texture(uTexture, vUV);
    fragColour = vec4(colour.rgb, colour.a * step(0.0, iTime));
}
