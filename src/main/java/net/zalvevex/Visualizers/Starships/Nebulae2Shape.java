/*
 * Draws a full-screen nebula effect using one oversized triangle and a shader loaded through
 * ShaderReader. init packs the triangle into a direct float buffer, binds it to aPosition and
 * looks up the uniform locations. draw then sets the time, brightness, land colours and MVP
 * matrix, and blends the result over what is already drawn. The nested Nebulae class orders bodies
 * by depth, deepest first.
 */
package net.zalvevex.Visualizers.Starships;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Nebulae2Shape {
    /**
     * Shader program for the nebulae
     */
    public ShaderReader shaderReader;

    public String shaderPath = "/common/shaders/starships/nebulae2.glsl";
    private int timeLocation;
    int brightnessLocation;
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
    /**
     * The triangle (-1,1), (3,1), (-1,-3) covers the whole -1 to 1 square: its long edge runs
     * along y = x - 2 and passes through the corner (1,-1), so one triangle fills the screen.
     */
    private float[] trianglePositions = {
            -1.0f, 1.0f, 0.0f,
            3.0f, 1.0f, 0.0f,
            -1.0f, -3.0f, 0.0f
    };
    private float[] quadPositions = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };
    ArrayBuffer quadBuffer = new ArrayBuffer();

    public void init(GL_Wrapper gl) throws IOException {
        shaderReader = new ShaderReader(shaderPath, gl, true);

        // Initialise vertex buffer
        ByteBuffer fbb = ByteBuffer.allocateDirect(trianglePositions.length * 4);
        fbb.order(ByteOrder.nativeOrder());
        FloatBuffer triangleBuffer = fbb.asFloatBuffer();
        triangleBuffer.put(trianglePositions);
        ((Buffer) triangleBuffer).position(0);
        quadBuffer.initByName(gl, shaderReader.program, "aPosition", triangleBuffer, 3, 0);

        timeLocation = gl.getUniformLocation(shaderReader.program, "uTime");
        colourLocation = gl.getUniformLocation(shaderReader.program, "uColour");
        mvpLocation = gl.getUniformLocation(shaderReader.program, "uMVP");
        edgenessLocation = gl.getUniformLocation(shaderReader.program, "uEdgeness");
        alphaLocation = gl.getUniformLocation(shaderReader.program, "uAlpha");

        perlinAdd1Location = gl.getUniformLocation(shaderReader.program, "uPerlinAdd1");
        perlinAdd2Location = gl.getUniformLocation(shaderReader.program, "uPerlinAdd2");
        perlinAdd3Location = gl.getUniformLocation(shaderReader.program, "uPerlinAdd3");

        perlinMult1Location = gl.getUniformLocation(shaderReader.program, "uPerlinMult1");
        perlinMult2Location = gl.getUniformLocation(shaderReader.program, "uPerlinMult2");
        perlinMult3Location = gl.getUniformLocation(shaderReader.program, "uPerlinMult3");
        solidityLocation = gl.getUniformLocation(shaderReader.program, "uSolidity");

        landColoursLocation = gl.getUniformLocation(shaderReader.program, "uLandColours");
        shapeLocation = gl.getUniformLocation(shaderReader.program, "uShape");
        brightnessLocation = gl.getUniformLocation(shaderReader.program, "uBrightness");

        gl.checkError("glGetAttribLocation");

    }

    public void draw(GL_Wrapper gl, float shape, float[] mvpMatrix, float brightness) {
        // Install the shader program.
        gl.useProgram(shaderReader.program);

        float[] landColours = {
                0.5f, 1f, 0.0f, 1.0f,
                0.0f, 1.0f, 0.0f, 1.0f,
                0.0f, 0.5f, 0.0f, 1.0f,
                1.0f, 1.0f, 0.5f, 1.0f,

                0.7f, 0.5f, 0.2f, 1.0f,
                0.5f, 0.3f, 0.1f, 1.0f,
                0.4f, 0.4f, 0.4f, 1.0f,
                1.0f, 1.0f, 1.0f, 1.0f
        };

        quadBuffer.setPointer(gl, 0);

        // The shape argument is the value that reaches the shader's uTime uniform.
        gl.setUniform1f(timeLocation, shape);
        gl.setUniform1f(brightnessLocation, brightness);

        // Eight vec4 colours, 32 floats in all, fill the uLandColours array.
        gl.setUniform4fv(landColoursLocation, 8, landColours, 0);

        gl.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);

        gl.enable(GL_Wrapper.BLEND);
        gl.setBlendFunc(GL_Wrapper.SRC_ALPHA, GL_Wrapper.ONE_MINUS_SRC_ALPHA);
        // This later call is the blend function in effect: the source is added at full weight over
        // the destination scaled by one minus the source alpha, the usual form for colours already
        // multiplied by alpha.
        gl.setBlendFunc(GL_Wrapper.ONE, GL_Wrapper.ONE_MINUS_SRC_ALPHA);

        // Three vertices in a strip form exactly one triangle.
        gl.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 3);
        quadBuffer.disable(gl);

        // Disable vertex array
        gl.checkError("glDisableVertexAttribArray");
    }

    public void release(GL_Wrapper gl) {
        shaderReader.release(gl);
        quadBuffer.delete(gl);

    }


    public static class Nebulae implements Comparable {
        /**
         * Class to hold and manage bodies
         */
        public float depth;
        public float[] colour = new float[3];

        /**
         * Returns 0 for equal depths, so the ordering is symmetric for ties.
         */
        public int compareByDepth(Nebulae otherBody) {
            //Sorts largest depth first
            return Float.compare(otherBody.depth, this.depth);
        }

        @Override
        public int compareTo(Object other) {
            // The cast means comparing with anything other than a Nebulae throws
            // ClassCastException. For depths 5 and 2, Float.compare(2, 5) is negative, so the body
            // at depth 5 sorts first.
            return this.compareByDepth((Nebulae) other);
        }
    }
}
