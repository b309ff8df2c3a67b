/*
 * Renders one pass of the rgb2gray shader over a quad that spans clip space, reading a single
 * input texture. load must run before draw: it compiles the program, stores the four corners in a
 * GPU buffer and looks up the locations draw writes to. draw sets the texture on unit 0, the
 * matrix and two integer sizes, then blends the quad onto the framebuffer. release unbinds and
 * frees the GPU objects built by load.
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

public class rgb2grayShape {

    public ShaderReader shader;
    public String shaderPath = "/common/shaders/cef/rgb2gray.glsl";

    private int vertexLocation;
    private int mvpLocation;
    private int textureLocation;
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
    ArrayBuffer spareBuffer = new ArrayBuffer();


    public void load(GL_Wrapper gl_wrapper) throws IOException
    {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl_wrapper);

        // A 48-byte direct buffer holds 12 floats; native byte order matches the layout GL reads.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        // This put leaves the position at 12, which is then reset to 0 so reading starts with the
        // first vertex.
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);

        vertexLocation = gl_wrapper.getAttribLocation(shader.program, "aVertex");
        // aVertex receives the x, y, z values, three floats per vertex.
        this.vertexBuffer.initAt(gl_wrapper, vertexBuffer, vertexLocation, 3, 0);

        // GL returns -1 for any name the linked program does not use, and uniform writes to -1 are
        // ignored.
        mvpLocation = gl_wrapper.getUniformLocation(shader.program, "uMVP");
        textureLocation = gl_wrapper.getUniformLocation(shader.program, "uTexture");
        sizeXLocation = gl_wrapper.getUniformLocation(shader.program, "uSizeX");
        sizeYLocation = gl_wrapper.getUniformLocation(shader.program, "uSizeY");


        gl_wrapper.checkGlError("glGetAttribLocation");
        gl_wrapper.checkGlError("TestSphereScene - init");

    }





    public void draw(GL_Wrapper gl_wrapper, float[] mvp, int texture, int sizeX, int sizeY)
    {
        // The program must be current first, since GL routes every uniform call to the program in
        // use.
        gl_wrapper.useProgram(shader.program);
        gl_wrapper.checkGlError("glUseProgram");

        vertexBuffer.setPointer(gl_wrapper,0);
        gl_wrapper.checkGlError("circle.draw1");

        gl_wrapper.activeTexture(GL_Wrapper.TEXTURE0);
        // Unit 0 holds the texture; its sampler uniform gets the index 0, not the texture handle.
        gl_wrapper.bindTexture(GL_Wrapper.TEXTURE_2D, texture);
        gl_wrapper.uniform1i(textureLocation, 0);


        // mvp[0..15] is read as one column-major matrix; identity maps the quad onto the full
        // viewport.
        gl_wrapper.uniformMatrix4fv(mvpLocation, 1, false, mvp, 0);
        gl_wrapper.uniform1i(sizeXLocation, sizeX);
        gl_wrapper.uniform1i(sizeYLocation, sizeY);


        gl_wrapper.checkGlError("circle.draw2");
        gl_wrapper.disable(GL_Wrapper.DEPTH_TEST);
        gl_wrapper.enable(GL_Wrapper.BLEND);
        // Blends as source * alpha + destination * (1 - alpha); alpha 0 leaves the framebuffer
        // unchanged.
        gl_wrapper.blendFunc(GL_Wrapper.SRC_ALPHA, GL_Wrapper.ONE_MINUS_SRC_ALPHA);
        // Four strip vertices make triangles (0,1,2) and (1,2,3), filling the square from -1 to 1.
        gl_wrapper.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);

        vertexBuffer.disable(gl_wrapper);
        gl_wrapper.checkGlError("glDisableVertexAttribArray");
    }

    public void release(GL_Wrapper gl_wrapper)
    {
        // Clears the bound program before the shader releases it.
        gl_wrapper.useProgram(0);
        shader.release(gl_wrapper);
        vertexBuffer.delete(gl_wrapper);
    }
}
