/*
 * Draws a full-screen quad through the shader at shaderPath, using one 2D texture, an MVP matrix
 * and two integer sizes. init compiles the shader, uploads the four quad corners into vertexBuffer
 * and caches the attribute and uniform locations that draw depends on, so it must run first. draw
 * leaves depth testing off and alpha blending on, and release frees the program and the vertex
 * buffer.
 */
package net.zalvevex.Visualizers.CEF;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class stShape {


    // Shader Object
    // ****************************** SHADER INFO ******************************** //
    public ShaderReader shader;
    // ************************************************************ //

    // ****************************** RAW SHAPE INFO ******************************** //

    private int vertexLocation;
    /**
     * Locations are looked up once in init. A name that the linked shader does not actively use
     * comes back as -1, and GL ignores writes to that location.
     */
    private int mvpLocation;
    private int textureLocation;
    private int sizeXLocation;
    private int sizeYLocation;



    // shader
    public String shaderPath = "/common/shaders/cef/st.glsl";

    private float[] quadVertices = {
            // X, Y, Z
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
    };

    float color[] = {1.0f, 1.0f, 1.0f, 1.0f};

    ArrayBuffer vertexBuffer = new ArrayBuffer();
    ArrayBuffer scratchBuffer = new ArrayBuffer();

    // *************************************************************** //

    public void init(GL_Wrapper wrapper) throws IOException {

        shader = new ShaderReader(shaderPath);

        shader.compileShaders(wrapper);

        // allocate memory for the vertices
        ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(4 * quadVertices.length);
        // GL reads the raw bytes, so they must be in native order; the size is 4 bytes per float
        // times 12 floats, 48 bytes.
        vertexByteBuffer.order(ByteOrder.nativeOrder());

        FloatBuffer vertexBufferFloat = vertexByteBuffer.asFloatBuffer();
        vertexBufferFloat.put(quadVertices);
        ((Buffer) vertexBufferFloat).position(0);

        // Associate Vertex attribute with bound buffer
        vertexLocation = wrapper.getAttribLocation(shader.program, "aVertex");

        // Binds three floats per vertex from the quad buffer to aVertex.
        vertexBuffer.initAt(wrapper, vertexBufferFloat, vertexLocation, 3, 0);


        mvpLocation = wrapper.getUniformLocation(shader.program, "uMVP");
        textureLocation = wrapper.getUniformLocation(shader.program, "uTexture");

        sizeXLocation    = wrapper.getUniformLocation(shader.program, "uSizeX");
        sizeYLocation    = wrapper.getUniformLocation(shader.program, "uSizeY");

        wrapper.checkError("glGetAttribLocation");

        wrapper.checkError("TestSphereScene - init");

    }

    /**
     * texture is a GL texture name that gets bound to unit 0; matrix supplies 16 floats from
     * offset 0, not transposed.
     */
    public void draw(GL_Wrapper wrapper, float matrix[], int texture, int sizeX, int sizeY)
    {
        // Enable Program
        wrapper.useProgram(shader.program);
        wrapper.checkError("glUseProgram");

        // Upload Arrays
        vertexBuffer.setPointer(wrapper, 0);

        wrapper.checkError("circle.draw1");

        // GL_TEXTURE0 on GL_TEXTURE_2D
        wrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
        wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texture);
        // The sampler is given the unit number 0, which must match the activeTexture call above.
        wrapper.setUniform1i(textureLocation, 0);

        // Set MVP Matrix
        wrapper.setUniformMatrix4(mvpLocation, 1, false, matrix, 0);
        wrapper.setUniform1i(sizeXLocation, sizeX);
        wrapper.setUniform1i(sizeYLocation, sizeY);

        wrapper.checkError("circle.draw2");

        // Draw the quad: no depth test, alpha blending
        wrapper.disable(GL_Wrapper.GL_DEPTH_TEST);
        wrapper.enable(GL_Wrapper.GL_BLEND);
        wrapper.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
        // A four-vertex strip starting at index 0 gives two triangles that cover the -1 to 1
        // square.
        wrapper.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);

        vertexBuffer.disable(wrapper);

        wrapper.checkError("glDisableVertexAttribArray");
    }

    /**
     * The program is unbound before deletion so the deletion is not deferred while it is current;
     * init must run again before another draw.
     */
    public void release(GL_Wrapper wrapper)
    {
        // Stop using the program
        wrapper.useProgram(0);

        // delete the program
        shader.release(wrapper);

        vertexBuffer.delete(wrapper);
    }
}
