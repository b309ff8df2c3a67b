/*
 * Draws a full-screen quad through the shader at shaderPath. The shader samples four 2D textures
 * and takes an MVP matrix, two integer sizes, a radius and a tau value. init compiles the shader,
 * uploads the quad into vertexBuffer and caches the locations that draw writes, so it must run
 * before draw. draw leaves depth testing disabled and alpha blending enabled for whatever renders
 * next, and release frees the program and the vertex buffer.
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

public class shockShape {


    // Shader Object
    // ****************************** SHADER INFO ******************************** //
    public ShaderReader shader;
    // ************************************************************ //

    // ****************************** RAW SHAPE INFO ******************************** //

    private int vertexLocation;
    /**
     * Each location stays 0 until init looks it up. A uniform that the linked shader does not
     * actively use comes back as -1, and GL ignores writes to -1.
     */
    private int mvpLocation;
    private int stLocation;
    private int texSrcLocation;
    private int texLocation;
    private int signLocation;
    private int sizeXLocation;
    private int sizeYLocation;
    private int radiusLocation;
    private int tauLocation;


    // shader
    public String shaderPath = "/common/shaders/cef/shock.glsl";

    /**
     * The corner order suits a triangle strip: triangles (v0,v1,v2) and (v1,v2,v3) together cover
     * the whole -1 to 1 square, while a loop order around the edge would leave part of it
     * uncovered.
     */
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
        // Native order is needed because GL reads the raw bytes; 12 floats at 4 bytes each make 48
        // bytes.
        vertexByteBuffer.order(ByteOrder.nativeOrder());

        FloatBuffer vertexBufferFloat = vertexByteBuffer.asFloatBuffer();
        vertexBufferFloat.put(quadVertices);
        ((Buffer) vertexBufferFloat).position(0);

        // Associate Vertex attribute with bound buffer
        vertexLocation = wrapper.getAttribLocation(shader.program, "aVertex");

        vertexBuffer.initAt(wrapper, vertexBufferFloat, vertexLocation, 3, 0);


        mvpLocation = wrapper.getUniformLocation(shader.program, "uMVP");
        stLocation = wrapper.getUniformLocation(shader.program, "st");
        texSrcLocation = wrapper.getUniformLocation(shader.program, "texSRC");
        texLocation = wrapper.getUniformLocation(shader.program, "texL");
        signLocation = wrapper.getUniformLocation(shader.program, "uSign");
        sizeXLocation    = wrapper.getUniformLocation(shader.program, "uSizeX");
        sizeYLocation    = wrapper.getUniformLocation(shader.program, "uSizeY");
        radiusLocation   = wrapper.getUniformLocation(shader.program, "uRadius");
        tauLocation   = wrapper.getUniformLocation(shader.program, "uTau");

        wrapper.checkError("glGetAttribLocation");

        wrapper.checkError("TestSphereScene - init");

    }

    /**
     * Requires init first. The four texture arguments are GL texture names, and matrix supplies 16
     * floats read from offset 0 without transposing.
     */
    public void draw(GL_Wrapper wrapper, float matrix[], int stTexture, int lTexture, int srcTexture, int signTexture, int sizeX, int sizeY, float radius, float tau)
    {
        // Enable Program
        wrapper.useProgram(shader.program);
        wrapper.checkError("glUseProgram");

        // Upload Arrays
        vertexBuffer.setPointer(wrapper, 0);

        wrapper.checkError("circle.draw1");

        // GL_TEXTURE0 .. GL_TEXTURE3 on GL_TEXTURE_2D
        wrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
        wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, stTexture);
        // Samplers take the unit index, not the texture name: st reads unit 0, texL reads unit 1
        // holding lTexture, texSRC reads unit 2 and uSign reads unit 3. Each bind must stay paired
        // with its unit.
        wrapper.setUniform1i(stLocation, 0);

        wrapper.activeTexture(GL_Wrapper.GL_TEXTURE1);
        wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, lTexture);
        wrapper.setUniform1i(texLocation, 1);

        wrapper.activeTexture(GL_Wrapper.GL_TEXTURE2);
        wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, srcTexture);
        wrapper.setUniform1i(texSrcLocation, 2);

        wrapper.activeTexture(GL_Wrapper.GL_TEXTURE3);
        wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, signTexture);
        wrapper.setUniform1i(signLocation, 3);

        // Set MVP Matrix
        wrapper.setUniformMatrix4(mvpLocation, 1, false, matrix, 0);
        wrapper.setUniform1i(sizeXLocation, sizeX);
        wrapper.setUniform1i(sizeYLocation, sizeY);
        wrapper.setUniform1f(radiusLocation, radius);
        wrapper.setUniform1f(tauLocation, tau);

        wrapper.checkError("circle.draw2");

        // Draw the quad: no depth test, alpha blending
        wrapper.disable(GL_Wrapper.GL_DEPTH_TEST);
        // Depth testing is off so that earlier depth values cannot reject the quad. With this
        // blend function, a fragment at alpha 0.25 adds 25% of its colour to 75% of what is
        // already there.
        wrapper.enable(GL_Wrapper.GL_BLEND);
        wrapper.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
        wrapper.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);

        vertexBuffer.disable(wrapper);

        wrapper.checkError("glDisableVertexAttribArray");
    }

    /**
     * Unbinds the program before deleting it, so GL does not defer the deletion while the program
     * is current; draw needs a fresh init afterwards.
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
