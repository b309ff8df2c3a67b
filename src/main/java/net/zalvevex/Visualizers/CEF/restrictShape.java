/*
 * Draws a quad covering clip space with the restrict shader, sampling one texture. load compiles
 * the program, uploads the corner vertices and caches the attribute and uniform locations in
 * fields that draw then reads, so load comes first. draw binds the texture, sets the matrix and
 * the two integer sizes, and blends the quad over the framebuffer with depth testing disabled.
 * release frees the program and vertex data when the pass is no longer needed.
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

public class restrictShape {

    public ShaderReader shader;
    public String shaderPath = "/common/shaders/cef/restrict.glsl";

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
     * The vertex buffer is built in load and later bound by draw and deleted by release.
     */
    ArrayBuffer spareBuffer = new ArrayBuffer();


    public void load(GL_Wrapper gl_wrapper) throws IOException
    {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl_wrapper);

        // 4 vertices x 3 floats x 4 bytes gives a 48-byte direct buffer, in native byte order for
        // the GL driver.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        // put advances the position to 12; resetting it to 0 lets reading begin at the first
        // vertex.
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);

        vertexLocation = gl_wrapper.getAttribLocation(shader.program, "aVertex");
        // Three floats per vertex are fed to the aVertex attribute.
        this.vertexBuffer.initAt(gl_wrapper, vertexBuffer, vertexLocation, 3, 0);

        // Names the linked shader does not use return -1, and uniform writes to -1 are quietly
        // ignored.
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
        // Uniform uploads go to the current program, so it is bound before any of them.
        gl_wrapper.useProgram(shader.program);
        gl_wrapper.checkGlError("glUseProgram");

        vertexBuffer.setPointer(gl_wrapper,0);
        gl_wrapper.checkGlError("circle.draw1");

        gl_wrapper.activeTexture(GL_Wrapper.TEXTURE0);
        // The texture is on unit 0, and the sampler uniform is given the unit number 0 rather than
        // the texture handle.
        gl_wrapper.bindTexture(GL_Wrapper.TEXTURE_2D, texture);
        gl_wrapper.uniform1i(textureLocation, 0);


        // One 4x4 matrix in column-major order from mvp[0]; identity leaves the quad exactly on
        // the viewport.
        gl_wrapper.uniformMatrix4fv(mvpLocation, 1, false, mvp, 0);

        gl_wrapper.uniform1i(sizeXLocation, sizeX);
        gl_wrapper.uniform1i(sizeYLocation, sizeY);


        gl_wrapper.checkGlError("circle.draw2");
        gl_wrapper.disable(GL_Wrapper.DEPTH_TEST);
        gl_wrapper.enable(GL_Wrapper.BLEND);
        // With alpha 0.25 the result is 25% of the fragment colour plus 75% of what is already
        // drawn.
        gl_wrapper.blendFunc(GL_Wrapper.SRC_ALPHA, GL_Wrapper.ONE_MINUS_SRC_ALPHA);
        // The strip's four vertices give triangles (0,1,2) and (1,2,3), together covering -1 to 1
        // on both axes.
        gl_wrapper.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);

        vertexBuffer.disable(gl_wrapper);
        gl_wrapper.checkGlError("glDisableVertexAttribArray");
    }

    public void release(GL_Wrapper gl_wrapper)
    {
        // The program is unbound before the shader releases it, so it is not current at that
        // point.
        gl_wrapper.useProgram(0);
        shader.release(gl_wrapper);
        vertexBuffer.delete(gl_wrapper);
    }
}
