/*
 * Runs the merge shader over a quad that spans clip space, combining two textures bound to
 * separate units. load compiles the program, moves the corner vertices into a GPU buffer and
 * caches the locations of the vertex attribute and five uniforms. draw depends on that cached
 * state, so load must precede it, and release ends the lifecycle. Each draw blends its output over
 * the framebuffer with source alpha and leaves depth testing disabled.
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

public class mergeShape {

    public ShaderReader shader;
    public String shaderPath = "/common/shaders/cef/merge.glsl";

    private int vertexLocation;
    private int mvpLocation;
    private int textureLocation;
    private int prvTextureLocation;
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

        // 12 floats of 4 bytes each give a 48-byte direct buffer; native byte order matches what
        // the GL driver reads.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        // After put the position sits at 12, so it is reset to 0 so the data is read from the
        // start.
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);

        vertexLocation = gl_wrapper.getAttribLocation(shader.program, "aVertex");
        // Registers the float data with the aVertex attribute, three components per vertex.
        this.vertexBuffer.initAt(gl_wrapper, vertexBuffer, vertexLocation, 3, 0);

        // A uniform absent from the linked program yields -1, and uploads to -1 are silently
        // skipped.
        mvpLocation = gl_wrapper.getUniformLocation(shader.program, "uMVP");
        textureLocation = gl_wrapper.getUniformLocation(shader.program, "uSTTexture");
        prvTextureLocation = gl_wrapper.getUniformLocation(shader.program, "uPrvTexture");
        sizeXLocation = gl_wrapper.getUniformLocation(shader.program, "uSizeX");
        sizeYLocation = gl_wrapper.getUniformLocation(shader.program, "uSizeY");


        gl_wrapper.checkGlError("glGetAttribLocation");
        gl_wrapper.checkGlError("TestSphereScene - init");

    }






    public void draw(GL_Wrapper gl_wrapper, float[] mvp, int textureST, int prvTexture, int sizeX, int sizeY)
    {
        // The program is made current first because each uniform call below targets the program in
        // use.
        gl_wrapper.useProgram(shader.program);
        gl_wrapper.checkGlError("glUseProgram");

        vertexBuffer.setPointer(gl_wrapper,0);
        gl_wrapper.checkGlError("circle.draw1");

        gl_wrapper.activeTexture(GL_Wrapper.TEXTURE0);
        // textureST sits on unit 0, and its sampler uniform is set to the unit number 0.
        gl_wrapper.bindTexture(GL_Wrapper.TEXTURE_2D, textureST);
        gl_wrapper.uniform1i(textureLocation, 0);

        gl_wrapper.activeTexture(GL_Wrapper.TEXTURE1);
        // prvTexture sits on unit 1, so the two samplers read different textures; unit 1 stays the
        // active unit after draw returns.
        gl_wrapper.bindTexture(GL_Wrapper.TEXTURE_2D, prvTexture);
        gl_wrapper.uniform1i(prvTextureLocation, 1);

        // Uploads one 4x4 matrix, column-major, from mvp index 0; with identity the quad fills the
        // viewport.
        gl_wrapper.uniformMatrix4fv(mvpLocation, 1, false, mvp, 0);
        gl_wrapper.uniform1i(sizeXLocation, sizeX);
        gl_wrapper.uniform1i(sizeYLocation, sizeY);


        gl_wrapper.checkGlError("circle.draw2");
        gl_wrapper.disable(GL_Wrapper.DEPTH_TEST);
        gl_wrapper.enable(GL_Wrapper.BLEND);
        // A fragment with alpha 0.5 produces half its own colour plus half the colour already
        // present.
        gl_wrapper.blendFunc(GL_Wrapper.SRC_ALPHA, GL_Wrapper.ONE_MINUS_SRC_ALPHA);
        // Four strip vertices yield triangles (0,1,2) and (1,2,3), covering the square from -1 to
        // 1.
        gl_wrapper.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);

        vertexBuffer.disable(gl_wrapper);
        gl_wrapper.checkGlError("glDisableVertexAttribArray");
    }

    public void release(GL_Wrapper gl_wrapper)
    {
        // Clears the current program before the shader releases it, so nothing still has it bound.
        gl_wrapper.useProgram(0);
        shader.release(gl_wrapper);
        vertexBuffer.delete(gl_wrapper);
    }
}
