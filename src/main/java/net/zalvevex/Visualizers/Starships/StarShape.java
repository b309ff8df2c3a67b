/*
 * Draws a star effect with the stars shader over a single triangle that covers the clip square.
 * init loads the shader, uploads the triangle as aPosition, and caches its uniform locations. draw
 * sets time, colour, edgeness, alpha, a fixed eight-entry palette and the MVP matrix, then draws
 * with blending. Nebulae is a small record holding a position and a distance; its ordering sorts
 * farther entries first.
 */
package net.zalvevex.Visualizers.Starships;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class StarShape
{
    public ShaderReader shader;

    int mvpLocation;
    int edgenessLocation;
    int alphaLocation;
    int perlinAdd1Location;
    int perlinAdd2Location;
    int perlinAdd3Location;
    int perlinMult1Location;
    int perlinMult2Location;
    int perlinMult3Location;
    int solidityLocation;
    int landColoursLocation;
    int shapeLocation;

    private int colourLocation;
    private int timeLocation;

    public String shaderPath = "/common/shaders/starships/stars.glsl";

    /**
     * Corners (-1,1), (3,1) and (-1,-3) enclose the square from -1 to 1, so one triangle covers
     * it.
     */
    private float[] triangleVertices = {-1.0f, 1.0f, 0f,
            3.0f, 1.0f, 0f,
            -1.0f, -3.0f, 0f,};
    private float[] quadVertices =
            {-1.0f, -1.0f, 0.0f,
                    1.0f, -1.0f, 0.0f,
                    -1.0f, 1.0f, 0.0f,
                    1.0f, 1.0f, 0.0f,
            };

    ArrayBuffer vertexBuffer = new ArrayBuffer();


    /**
     * init must run before draw or dispose, because both use the shader and the vertex buffer
     * created here.
     */
    public void init(GL_Wrapper wrapper) throws IOException {
        shader = new ShaderReader(shaderPath, wrapper, true);
        wrapper.checkError("glGetAttribLocation");

        ByteBuffer bb = ByteBuffer.allocateDirect(triangleVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer quadVerticesBuffer = bb.asFloatBuffer();
        quadVerticesBuffer.put(triangleVertices);
        quadVerticesBuffer.position(0);
        vertexBuffer.initByName(wrapper, shader.program, "aPosition", quadVerticesBuffer, 3, 0);
        timeLocation = wrapper.getUniformLocation(shader.program, "uTime");
        colourLocation = wrapper.getUniformLocation(shader.program, "uColour");
        mvpLocation = wrapper.getUniformLocation(shader.program, "uMVP");
        edgenessLocation = wrapper.getUniformLocation(shader.program, "uEdgeness");
        alphaLocation = wrapper.getUniformLocation(shader.program, "uAlpha");
        perlinAdd1Location = wrapper.getUniformLocation(shader.program, "uPerlinAdd1");
        perlinAdd2Location = wrapper.getUniformLocation(shader.program, "uPerlinAdd2");
        perlinAdd3Location = wrapper.getUniformLocation(shader.program, "uPerlinAdd3");
        perlinMult1Location = wrapper.getUniformLocation(shader.program, "uPerlinMult1");
        perlinMult2Location = wrapper.getUniformLocation(shader.program, "uPerlinMult2");
        perlinMult3Location = wrapper.getUniformLocation(shader.program, "uPerlinMult3");
        solidityLocation = wrapper.getUniformLocation(shader.program, "uSolidity");
        landColoursLocation = wrapper.getUniformLocation(shader.program, "uLandColours");
        shapeLocation = wrapper.getUniformLocation(shader.program,"uShape");
        wrapper.checkError("glGetAttribLocation");
    }

    public void draw(GL_Wrapper wrapper, float time, float[] mvpMatrix, float[] colour, float edgeness, float alpha)
    {
        wrapper.useProgram(shader.program);
        // Eight RGBA colours make 32 floats, matching the count of 8 passed to setUniform4fv.
        float [] landColours = new float[]{
                0.5f,1.0f,0.0f,1.0f,
                0.0f,1.0f,0.0f,1.0f,
                0.0f,0.5f,0.0f,1.0f,
                1.0f,1.0f,0.5f,1.0f,
                0.7f,0.5f,0.2f,1.0f,
                0.5f,0.3f,0.1f,1.0f,
                0.4f,0.4f,0.4f,1.0f,
                1.0f,1.0f,1.0f,1.0f,
        };
        vertexBuffer.setPointer(wrapper,0);
        wrapper.setUniform1f(timeLocation, time);
        // colour must hold at least four floats, because one vec4 is read from it.
        wrapper.setUniform4fv(colourLocation,1, colour, 0);
        wrapper.setUniform1f(edgenessLocation, edgeness);
        wrapper.setUniform1f(alphaLocation, alpha);
        wrapper.setUniform4fv(landColoursLocation, 8, landColours, 0);
        wrapper.setUniformMatrix4(mvpLocation,1, false, mvpMatrix, 0);
        wrapper.enable(GL_Wrapper.BLEND);
        wrapper.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
        // This later call replaces the factors set by the one above it, so the source factor in
        // effect is 1.
        wrapper.setBlendFunc(1, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
        // Three vertices in a strip form exactly one triangle, the oversized triangle uploaded in
        // init.
        wrapper.drawArrays(wrapper.TRIANGLE_STRIP, 0, 3);
        // The attribute array is turned off after the draw, while blending stays enabled on
        // return.
        vertexBuffer.disable(wrapper);
        wrapper.checkError("glDisableVertexAttribArray");
    }

    public void dispose(GL_Wrapper wrapper)
    {
        shader.release(wrapper);
        vertexBuffer.delete(wrapper);
    }


    /**
     * The raw Comparable lets arrays or lists of these be sorted without a comparator.
     */
    public static class Nebulae implements Comparable
    {
        public float[] position = new float[3];
        public float distance;

        /**
         * Equal distances return 0, so the ordering is symmetric for ties.
         */
        public int compareDistance(Nebulae nebulae)
        {
            // The argument comes first, so a distance of 5 against 2 gives Float.compare(2, 5) =
            // -1 and the farther entry sorts earlier.
            return Float.compare(nebulae.distance, distance);
        }

        @Override
        public int compareTo(Object other)
        {
            // A non-Nebulae argument fails the cast with a ClassCastException.
            return compareDistance((Nebulae)other);
        }
    }
}
