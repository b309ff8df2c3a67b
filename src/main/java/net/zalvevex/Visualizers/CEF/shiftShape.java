/*
 * Renders one pass of the shift shader over a quad spanning clip space, passing it a texture and
 * two float offsets. load compiles the program, uploads the four corners and caches the locations
 * that draw writes, so it must be called before draw. draw binds the texture on unit 0, uploads
 * the matrix and offsets, and blends the quad over the framebuffer with depth testing disabled.
 * release unbinds and frees the program and vertex buffer.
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

public class shiftShape {

    public ShaderReader shader;
    public String shaderPath = "/common/shaders/cef/shift.glsl";

    private int vertexLocation;
    private int mvpLocation;
    private int textureLocation;
    private int shiftXLocation;
    private int shiftYLocation;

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

        // 4 vertices of 3 floats at 4 bytes give 48 bytes; native order matches what GL reads from
        // direct memory.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        // put moves the position to 12, so it is set back to 0 before the data is read.
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);

        vertexLocation = gl_wrapper.getAttribLocation(shader.program, "aVertex");
        // The vertex attribute aVertex gets three floats per vertex.
        this.vertexBuffer.initAt(gl_wrapper, vertexBuffer, vertexLocation, 3, 0);

        // GL returns -1 for names the linked program does not use, and writes to -1 are ignored.
        mvpLocation = gl_wrapper.getUniformLocation(shader.program, "uMVP");
        textureLocation = gl_wrapper.getUniformLocation(shader.program, "uTexture");
        shiftXLocation = gl_wrapper.getUniformLocation(shader.program, "uShiftX");
        shiftYLocation = gl_wrapper.getUniformLocation(shader.program, "uShiftY");


        gl_wrapper.checkGlError("glGetAttribLocation");

    }





    public void draw(GL_Wrapper gl_wrapper, float[] mvp, int texture, float shiftX, float shiftY)
    {
        // The current program receives all the uniform calls below, so it is bound first.
        gl_wrapper.useProgram(shader.program);
        gl_wrapper.checkGlError("glUseProgram");

        vertexBuffer.setPointer(gl_wrapper,0);
        gl_wrapper.checkGlError("circle.draw1");

        gl_wrapper.activeTexture(GL_Wrapper.TEXTURE0);
        // Unit 0 carries the texture, and the sampler uniform is set to that unit index.
        gl_wrapper.bindTexture(GL_Wrapper.TEXTURE_2D, texture);
        gl_wrapper.uniform1i(textureLocation, 0);


        gl_wrapper.uniformMatrix4fv(mvpLocation, 1, false, mvp, 0);
        // Unlike the integer sizes in the other passes, the offsets go up as floats, so fractional
        // values such as 0.5 reach the shader unrounded.
        gl_wrapper.uniform1f(shiftXLocation, shiftX);
        gl_wrapper.uniform1f(shiftYLocation, shiftY);


        gl_wrapper.checkGlError("circle.draw2");
        gl_wrapper.disable(GL_Wrapper.DEPTH_TEST);
        gl_wrapper.enable(GL_Wrapper.BLEND);
        // Result is source * alpha + destination * (1 - alpha); at alpha 1 the fragment fully
        // replaces the old colour.
        gl_wrapper.blendFunc(GL_Wrapper.SRC_ALPHA, GL_Wrapper.ONE_MINUS_SRC_ALPHA);
        // Four strip vertices give triangles (0,1,2) and (1,2,3), covering the square from -1 to
        // 1.
        gl_wrapper.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);

        vertexBuffer.disable(gl_wrapper);
        gl_wrapper.checkGlError("glDisableVertexAttribArray");
    }

    public void release(GL_Wrapper gl_wrapper)
    {
        // The program is cleared as current before the shader releases it.
        gl_wrapper.useProgram(0);
        shader.release(gl_wrapper);
        vertexBuffer.delete(gl_wrapper);
    }
}
