/*
 * Renders a full-screen quad through the edge shader at shaderPath. It feeds the shader one
 * texture, a table of twelve colours, twelve float values and two integer sizes. init compiles the
 * shader, uploads the quad into vertexBuffer and stores the locations that draw writes, so it must
 * be called before draw. draw sets the uniforms on the current program and draws with alpha
 * blending, leaving depth testing disabled.
 */
package net.zalvevex.Visualizers.Explode;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class EdgeShape {


    // Shader Object
    // ****************************** SHADER INFO ******************************** //
    public ShaderReader shader;
    // ************************************************************ //

    // ****************************** RAW SHAPE INFO ******************************** //

    private int vertexLocation;
    private int mvpLocation;
    private int textureLocation;
    /**
     * These are array uniforms: uColours takes 12 vec4 values and uMods takes 12 floats, each
     * written in a single call from draw.
     */
    private int coloursLocation;
    private int modsLocation;
    private int sizeXLocation;
    private int sizeYLocation;



    // shader
    public String shaderPath = "/common/shaders/explode/edge.glsl";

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
        // A direct native-order buffer of 48 bytes, 4 per float for the 12 corner coordinates.
        vertexByteBuffer.order(ByteOrder.nativeOrder());

        FloatBuffer vertexBufferFloat = vertexByteBuffer.asFloatBuffer();
        vertexBufferFloat.put(quadVertices);
        ((Buffer) vertexBufferFloat).position(0);

        // Associate Vertex attribute with bound buffer
        vertexLocation = wrapper.getAttribLocation(shader.program, "aVertex");

        vertexBuffer.initAt(wrapper, vertexBufferFloat, vertexLocation, 3, 0);


        mvpLocation = wrapper.getUniformLocation(shader.program, "uMVP");
        textureLocation = wrapper.getUniformLocation(shader.program, "uTexture");
        coloursLocation = wrapper.getUniformLocation(shader.program, "uColours");
        modsLocation = wrapper.getUniformLocation(shader.program, "uMods");
        sizeXLocation    = wrapper.getUniformLocation(shader.program, "uSizeX");
        sizeYLocation    = wrapper.getUniformLocation(shader.program, "uSizeY");
        wrapper.checkError("glGetAttribLocation");

        wrapper.checkError("TestSphereScene - init");

    }

    /**
     * colours must hold at least 48 floats (12 × 4) and mods at least 12; Explode passes exactly
     * those lengths.
     */
    public void draw(GL_Wrapper wrapper, float matrix[], int texture, float[] colours, float[] mods, int sizeX, int sizeY)
    {
        // Enable Program
        wrapper.useProgram(shader.program);
        // useProgram has to come before the setUniform calls, because they write into the program
        // in use.
        wrapper.checkError("glUseProgram");

        // Upload Arrays
        vertexBuffer.setPointer(wrapper, 0);

        wrapper.checkError("circle.draw1");

        // GL_TEXTURE0 on GL_TEXTURE_2D
        wrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
        wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texture);
        wrapper.setUniform1i(textureLocation, 0);

        // Set MVP Matrix
        wrapper.setUniformMatrix4(mvpLocation, 1, false, matrix, 0);
        // A count of 12 from offset 0 sends colours[0..47] as twelve RGBA vectors; for example,
        // vector 11 comes from floats 44 to 47.
        wrapper.setUniform4fv(coloursLocation, 12, colours, 0);
        wrapper.setUniform1fv(modsLocation, 12, mods, 0);
        wrapper.setUniform1i(sizeXLocation, sizeX);
        wrapper.setUniform1i(sizeYLocation, sizeY);

        wrapper.checkError("circle.draw2");

        // Draw the quad: no depth test, alpha blending
        wrapper.disable(GL_Wrapper.GL_DEPTH_TEST);
        wrapper.enable(GL_Wrapper.GL_BLEND);
        // The blended result is src × alpha plus existing × (1 − alpha), so at alpha 0 the target
        // keeps its prior contents.
        wrapper.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
        wrapper.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);

        vertexBuffer.disable(wrapper);

        wrapper.checkError("glDisableVertexAttribArray");
    }


}
