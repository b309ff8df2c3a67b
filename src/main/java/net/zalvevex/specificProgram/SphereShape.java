/*
 * Holds a GLSL vertex shader source, a shader asset path, a four-corner vertex array and empty
 * ArrayBuffer fields, plus step counts and a radius. The constructor does nothing, so the fields
 * keep their initial values.
 */
package net.zalvevex.specificProgram;

import net.zalvevex.commonProgram.ArrayBuffer;

public class SphereShape {

    public String shaderPath = "/specific/shaders/sphere.glsl";

    /**
     * Each vertex is pushed along its normal by uExplodeTime. At 0 the shape is unchanged, and at
     * 0.5 a vertex with a unit normal moves half a unit outward. vAlpha receives the clip-space z
     * after projection.
     */
    final String shaderSource =
            "#ifdef GL_ES \n" +
            "precision mediump float; \n" +
            "precision mediump int; \n" +
            "#endif \n" +
            "uniform mat4 uMVP;      \n" +
            "uniform mat4 uMV;       \n" +
            "uniform float uExplodeTime;       \n" +
            "uniform float uMaxExplodeTime;       \n" +
            "attribute vec4 aPosition;     \n" +
            "attribute vec3 aNormal;       \n" +
            "attribute vec2 aST; varying vec2 vST; varying float vAlpha;          \n" +
            "void main()                    \n" +
            "{                              \n" +

            "   vST = aST; "+
            "   vec4 tPosition = aPosition; "+
            "   tPosition[0] = tPosition[0] + (aNormal[0] * uExplodeTime); "+
            "   tPosition[1] = tPosition[1] + (aNormal[1] * uExplodeTime); "+
            "   tPosition[2] = tPosition[2] + (aNormal[2] * uExplodeTime); "+
            "   gl_Position = uMVP * tPosition; "+
            "   vAlpha = gl_Position.z; "+
            "} ";

    /**
     * Four components per vertex, with w = 1, giving a square of side 1 centred on the origin in
     * the z = 0 plane.
     */
    private float[] vertices = {
                0.5f,  0.5f, 0.0f, 1.0f,     // top right
                -0.5f,  0.5f, 0.0f, 1.0f,     // top left
                -0.5f, -0.5f, 0.0f, 1.0f,     // bottom left
                0.5f, -0.5f, 0.0f, 1.0f      // bottom right

    };
    ArrayBuffer vertexBuffer = new ArrayBuffer();
    ArrayBuffer normalBuffer = new ArrayBuffer();
    ArrayBuffer texCoordBuffer = new ArrayBuffer();
    ArrayBuffer indexBuffer = new ArrayBuffer();
    ArrayBuffer colorBuffer = new ArrayBuffer();

    int latitudeCount  = 5;
    int longitudeCount = 5;
    float radius = 1f;

    public SphereShape(){
    }


}
