/*
 * Draws the particle set as instanced textured quads. init compiles the shader and uploads the
 * four quad corners. It then records a vertex array that pairs those per-vertex corners (attribute
 * 0) with per-instance data read straight from the compute step's particle and index buffers
 * (attributes 1 to 3, divisor 1), and finally loads a texture. draw binds that vertex array and
 * texture unit 0, sets the MVP, and draws one plain strip followed by one instance per particle.
 * The vertex array holds the compute buffer ids, so the compute step must be initialised first and
 * its buffers kept for the life of this shape.
 */
package net.zalvevex.Visualizers.WilloTheWhisp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class WilloTheWhispSquareShape {

    private int colourLocation;
    private int mvpLocation;
    private int textureLocation;

    /**
     * Holds the TextureData returned when the texture is loaded.
     */
    private GL_Enviroment.TextureData hazeTexture;

    ShaderReader shader = new ShaderReader();
    public String shaderPath = "/common/shaders/willothewhispsquare.glsl";

    private float[] positions = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };

    /**
     * The texture bound on unit 0 in draw. 0 means none is held.
     */
    public int[] textureId = new int[1];

    ArrayBuffer vertexBuffer = new ArrayBuffer();

    /**
     * The vertex array that stores all four attribute bindings, recorded once in init.
     */
    public int[] vertexArrayId = new int[1];

    /**
     * Deletes only a nonzero id, then zeroes it, so a second call does nothing.
     */
    private void deleteTexture(GL_Wrapper gl) {
        if (textureId[0] != 0) {
            gl.deleteTextures(1, textureId, 0);
            textureId[0] = 0;
        }
    }

    /**
     * Frees any earlier texture, then generates and binds a new one. The filter and wrap settings
     * apply to the texture bound just before them.
     */
    public void loadTexture(GL_Wrapper gl) throws IOException {
        deleteTexture(gl);

        gl.genTextures(1, textureId, 0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureId[0]);

        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);

        hazeTexture = GL_Enviroment.loadTexture(gl, GL_Enviroment.identity("WilloTheWhispHaze.png"));
        gl.checkError("FontShape - initTexture");
    }

    public void init(GL_Wrapper gl, WilloTheWhisp_Compute compute) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);

        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        colourLocation = gl.getUniformLocation(shader.program, "uColour");
        textureLocation = gl.getUniformLocation(shader.program, "uTexture");

        // A direct buffer in native byte order is what native GL uploads read from. The position
        // is rewound after put so the upload starts at the first corner.
        ByteBuffer bb = ByteBuffer.allocateDirect(positions.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer bv = bb.asFloatBuffer();
        bv.put(positions);
        bv.position(0);

        vertexBuffer.initByName(gl, shader.program, "aVertex", bv, 3, 0);

        gl.genVertexArraysInto(1, vertexArrayId, 0);
        gl.bindVertexArray(vertexArrayId[0]);

        // Attribute 0 is set here by location rather than by the name looked up above, so the
        // shader's vertex input must sit at location 0.
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, vertexBuffer.bufferId);
        gl.vertexAttribPointer(0, 3, GL_Wrapper.FLOAT_TYPE, false, 0, 0);
        gl.enableVertexAttribArray(0);

        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, compute.particleBuffer.bufferId[0]);
        // In each 144-byte particle, attribute 1 reads 3 floats at byte 128 (float 32), and
        // attribute 2 reads 4 floats at byte 96 (floats 24 to 27, the colour and alpha written by
        // WilloTheWhisp). Divisor 1 advances them once per instance instead of once per vertex.
        gl.vertexAttribPointer(1, 3, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 128);
        gl.vertexAttribPointer(2, 4, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 96);
        gl.setVertexAttribDivisor(1, 1);
        gl.setVertexAttribDivisor(2, 1);
        gl.enableVertexAttribArray(1);
        gl.enableVertexAttribArray(2);

        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, compute.indexBuffer.bufferId[0]);
        // Reads one unsigned int at byte 4 of each 16-byte index entry, the claim flag, as an
        // integer attribute that advances once per instance.
        gl.vertexAttribIntPointer(3, 1, GL_Wrapper.GL_UNSIGNED_INT, compute.indexStride, 4);
        gl.setVertexAttribDivisor(3, 1);
        gl.enableVertexAttribArray(3);

        // Unbinding here keeps later buffer and attribute calls from altering the recorded vertex
        // array.
        gl.bindVertexArray(0);

        loadTexture(gl);
        gl.checkError("RoadShape - init");
    }

    public void draw(GL_Wrapper gl, WilloTheWhisp_Compute compute, float[] mvp, float[] colour, float value) {

        gl.useProgram(shader.program);

        gl.checkError("glUseProgram");
        gl.bindVertexArray(vertexArrayId[0]);

        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureId[0]);
        gl.setUniform1i(textureLocation, 0);

        gl.setUniformMatrix4(mvpLocation, 1, false, mvp, 0);
        // Draws the quad once without instancing, then once for each of the particleCount
        // instances.
        gl.drawArrays(GL_Wrapper.GL_TRIANGLE_STRIP, 0, 4);

        gl.drawArraysInstanced(GL_Wrapper.TRIANGLE_STRIP, 0, 4, compute.particleCount);

        gl.bindVertexArray(0);

        gl.checkError("glUseProgram");
    }
}
