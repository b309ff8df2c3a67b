/*
 * Draws a quad covering clip space with the scharr shader, sampling one texture per pass. load
 * compiles the program, moves the quad corners into a GPU buffer and caches the attribute and
 * uniform locations; draw uses those fields, so it depends on load having run. Each draw binds the
 * input on unit 0, uploads the matrix and two integer sizes, and blends the result over the
 * framebuffer with depth testing off. release tears down the program and the vertex buffer.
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

public class scharrShape {

    public ShaderReader shader;
    public String shaderPath = "/common/shaders/cef/scharr.glsl";

    private int vertexLocation;
    private int mvpLocation;
    private int textureLocation;
    private int coloursLocation;
    private int modsLocation;
    private int sizeXLocation;
    private int sizeYLocation;

    // full-screen quad, drawn as a triangle strip
    private float vertices[] = {
            -1.0f,-1.0f, 0.0f ,
            1.0f,-1.0f,0.0f,
            -1.0f,1.0f,0.0f,
            1.0f,1.0f,0.0f,
    };
    float colour[] = {1.0f, 1.0f, 1.0f, 1.0f};
    ArrayBuffer vertexBuffer = new ArrayBuffer();
    /**
     * Constructed here but left without GPU storage until load calls initAt on it.
     */
    ArrayBuffer spareBuffer = new ArrayBuffer();


    public void load(GL_Wrapper gl_wrapper) throws IOException
    {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl_wrapper);

        // 12 floats need 48 bytes; direct memory in native order is what the GL driver expects to
        // read.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        // The position ends at 12 after put, so it is reset to 0 to expose the data from the first
        // float.
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);

        vertexLocation = gl_wrapper.getAttribLocation(shader.program, "aVertex");
        // Connects the buffer to aVertex, three floats making one vertex.
        this.vertexBuffer.initAt(gl_wrapper, vertexBuffer, vertexLocation, 3, 0);

        // A name the linked program does not use comes back as -1, and GL drops uniform writes to
        // -1.
        mvpLocation = gl_wrapper.getUniformLocation(shader.program, "uMVP");
        textureLocation = gl_wrapper.getUniformLocation(shader.program, "uTexture");
        coloursLocation = gl_wrapper.getUniformLocation(shader.program, "uColours");
        modsLocation = gl_wrapper.getUniformLocation(shader.program, "uMods");
        sizeXLocation = gl_wrapper.getUniformLocation(shader.program, "uSizeX");
        sizeYLocation = gl_wrapper.getUniformLocation(shader.program, "uSizeY");


        gl_wrapper.checkGlError("glGetAttribLocation");
        gl_wrapper.checkGlError("TestSphereScene - init");

    }


    public void draw(GL_Wrapper gl_wrapper, float[] mvp, int texture, float[] colours, float[] durations, int sizeX, int sizeY)
    {
        // Uniform values land in the current program, so this binding has to come first.
        gl_wrapper.useProgram(shader.program);
        gl_wrapper.checkGlError("glUseProgram");

        vertexBuffer.setPointer(gl_wrapper,0);
        gl_wrapper.checkGlError("circle.draw1");

        gl_wrapper.activeTexture(GL_Wrapper.TEXTURE0);
        // The texture is bound to unit 0 and the sampler is told unit 0; the sampler takes a unit
        // index, not the texture handle.
        gl_wrapper.bindTexture(GL_Wrapper.TEXTURE_2D, texture);
        gl_wrapper.uniform1i(textureLocation, 0);


        // Reads 16 floats from mvp[0] as one column-major matrix; identity leaves the quad filling
        // the viewport.
        gl_wrapper.uniformMatrix4fv(mvpLocation, 1, false, mvp, 0);
        gl_wrapper.uniform1i(sizeXLocation, sizeX);
        gl_wrapper.uniform1i(sizeYLocation, sizeY);


        gl_wrapper.checkGlError("circle.draw2");
        gl_wrapper.disable(GL_Wrapper.DEPTH_TEST);
        gl_wrapper.enable(GL_Wrapper.BLEND);
        // A fragment with alpha 0.5 contributes half of its colour and keeps half of the existing
        // one.
        gl_wrapper.blendFunc(GL_Wrapper.SRC_ALPHA, GL_Wrapper.ONE_MINUS_SRC_ALPHA);
        // Triangles (0,1,2) and (1,2,3) come from the four strip vertices and cover -1 to 1 on
        // both axes.
        gl_wrapper.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);

        vertexBuffer.disable(gl_wrapper);
        gl_wrapper.checkGlError("glDisableVertexAttribArray");
    }

    public void release(GL_Wrapper gl_wrapper)
    {
        // Unbinds the program so it is not current when the shader releases it.
        gl_wrapper.useProgram(0);
        shader.release(gl_wrapper);
        vertexBuffer.delete(gl_wrapper);
    }
}
