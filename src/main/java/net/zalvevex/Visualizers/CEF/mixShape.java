/*
 * Draws a quad filling clip space with the mix shader, which samples two textures and receives a
 * float uMix alongside a matrix and two integer sizes. load prepares the compiled program, the GPU
 * vertex buffer and all cached locations, and draw reads every one of them, so load has to be
 * called first. Each draw call binds textureA to unit 0 and textureB to unit 1, uploads the
 * uniforms and renders with alpha blending. Depth testing is switched off by draw and left off
 * afterwards.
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

public class mixShape {

    public ShaderReader shader;
    public String shaderPath = "/common/shaders/cef/mix.glsl";

    private int vertexLocation;
    private int mvpLocation;
    private int textureALocation;
    private int textureBLocation;
    private int mixLocation;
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

        // Room for 12 floats at 4 bytes each, 48 bytes, in native order as GL expects from direct
        // memory.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        // The write moves the position to 12, so it is rewound to 0 before the buffer is handed
        // on.
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);

        vertexLocation = gl_wrapper.getAttribLocation(shader.program, "aVertex");
        // Attaches the vertices to aVertex with three floats per vertex.
        this.vertexBuffer.initAt(gl_wrapper, vertexBuffer, vertexLocation, 3, 0);

        mvpLocation = gl_wrapper.getUniformLocation(shader.program, "uMVP");
        // Any of these names the shader does not use comes back as -1, and GL ignores uniform
        // writes aimed at -1.
        textureALocation = gl_wrapper.getUniformLocation(shader.program, "uTextureA");
        textureBLocation = gl_wrapper.getUniformLocation(shader.program, "uTextureB");
        mixLocation = gl_wrapper.getUniformLocation(shader.program, "uMix");
        sizeXLocation = gl_wrapper.getUniformLocation(shader.program, "uSizeX");
        sizeYLocation = gl_wrapper.getUniformLocation(shader.program, "uSizeY");


        gl_wrapper.checkGlError("glGetAttribLocation");

    }



    public void draw(GL_Wrapper gl_wrapper, float[] mvp, int textureA, int textureB, float mix, int sizeX, int sizeY)
    {
        // Uniform calls affect the current program, so this must come before them.
        gl_wrapper.useProgram(shader.program);
        gl_wrapper.checkGlError("glUseProgram");

        vertexBuffer.setPointer(gl_wrapper,0);
        gl_wrapper.checkGlError("circle.draw1");

        gl_wrapper.activeTexture(GL_Wrapper.TEXTURE0);
        // Sampler uniforms take a texture unit index, so uTextureA gets 0 while textureA is bound
        // on unit 0.
        gl_wrapper.bindTexture(GL_Wrapper.TEXTURE_2D, textureA);
        gl_wrapper.uniform1i(textureALocation, 0);

        gl_wrapper.activeTexture(GL_Wrapper.TEXTURE1);
        // textureB goes on unit 1 and uTextureB gets 1; unit 1 remains active when draw returns.
        gl_wrapper.bindTexture(GL_Wrapper.TEXTURE_2D, textureB);
        gl_wrapper.uniform1i(textureBLocation, 1);

        // Sixteen floats from mvp[0] form one column-major matrix; passing identity keeps the quad
        // covering the whole viewport.
        gl_wrapper.uniformMatrix4fv(mvpLocation, 1, false, mvp, 0);
        gl_wrapper.uniform1i(sizeXLocation, sizeX);
        gl_wrapper.uniform1i(sizeYLocation, sizeY);
        // mix is passed through unchanged as a float, so the shader sees exactly the caller's
        // value.
        gl_wrapper.uniform1f(mixLocation, mix);


        gl_wrapper.checkGlError("circle.draw2");
        gl_wrapper.disable(GL_Wrapper.DEPTH_TEST);
        gl_wrapper.enable(GL_Wrapper.BLEND);
        // Output equals source * alpha + destination * (1 - alpha); alpha 1 replaces the existing
        // colour, alpha 0 leaves it unchanged.
        gl_wrapper.blendFunc(GL_Wrapper.SRC_ALPHA, GL_Wrapper.ONE_MINUS_SRC_ALPHA);
        // Triangles (0,1,2) and (1,2,3) from the four strip vertices fill the square from -1 to 1.
        gl_wrapper.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);

        vertexBuffer.disable(gl_wrapper);
        gl_wrapper.checkGlError("glDisableVertexAttribArray");
    }

}
