/*
 * Draws a given texture onto a quad spanning the clip-space square, using a program built from two
 * named sources in one shader file. init compiles and links the program, uploads the quad and
 * looks up the uniforms, so it must run before draw. dispose releases the program, its shaders,
 * and the texture and framebuffer names held in the arrays.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class MainFbo {


    public ShaderReader shader;
    int fboHandle;
    public int[] textureNames = new int[3];
    public int[] renderBufferNames = new int[3];
    private int mvpLocation;
    private int textureLocation;
    public String shaderPath = "/common/shaders/flocking2d.glsl";

    private int programId;
    private int vertexShaderId;
    private int fragmentShaderId;
    ArrayBuffer quadBuffer = new ArrayBuffer();

    /**
     * Six vertices form two triangles covering x and y from -1 to 1 at z 0.2.
     */
    static float[] quadVertices = {
            -1.0f, -1.0f, 0.2f,
            1.0f, -1.0f, 0.2f,
            -1.0f, 1.0f, 0.2f,

            -1.0f, 1.0f, 0.2f,
            1.0f, -1.0f, 0.2f,
            1.0f, 1.0f, 0.2f
    };

    /**
     * Builds the program by hand from the sources keyed fboVertexShader and fboFragmentShader,
     * instead of through compileShaders. The shader ids are kept so that dispose can detach and
     * delete them.
     */
    public void init(GL_Wrapper gl) throws IOException {
        shader = new ShaderReader(shaderPath);
        vertexShaderId = gl.compileShader(shader.sources.get("fboVertexShader"), gl.VERTEX_SHADER);
        gl.checkVertexShader(vertexShaderId);
        fragmentShaderId = gl.compileShader(shader.sources.get("fboFragmentShader"), gl.FRAGMENT_SHADER);
        gl.checkVertexShader(fragmentShaderId);
        programId = gl.createProgram();
        gl.attachShader(programId, vertexShaderId);
        gl.attachShader(programId, fragmentShaderId);
        gl.linkProgram(programId);
        gl.isProgramCompiled(programId);
        ByteBuffer byteBufferA = ByteBuffer.allocateDirect(quadVertices.length * 4);
        byteBufferA.order(ByteOrder.nativeOrder());
        FloatBuffer quadArrayBuffer = byteBufferA.asFloatBuffer();
        quadArrayBuffer.put(quadVertices);
        ((Buffer) quadArrayBuffer).position(0);
        quadBuffer.initByName(gl, programId, "aPosition", quadArrayBuffer, 3, 0);
        gl.checkError(".init");
        mvpLocation = gl.getUniformLocation(programId, "uMVP");
        textureLocation = gl.getUniformLocation(programId, "uTexture");
        gl.checkError(".init");

    }

    /**
     * Binds texture to unit 0 and points uTexture at unit 0, so the two must match. Unit 0 stays
     * active afterwards.
     */
    public void draw(GL_Wrapper gl, int texture) {
        gl.useProgram(programId);
        gl.activeTexture(GL_Wrapper.TEXTURE0);

        gl.bindTexture(GL_Wrapper.TEXTURE_2D, texture);
        gl.setUniform1i(textureLocation, 0);
        quadBuffer.setPointer(gl, 0);
        gl.drawArrays(gl.TRIANGLES, 0, 6);
        quadBuffer.disable(gl);
        gl.checkError("MainFboShape - draw");
    }

    public void drawTexture(GL_Wrapper gl, int texture) {
        draw(gl, texture);
    }

    public void dispose(GL_Wrapper gl) {
        gl.useProgram(0);
        gl.detachShader(programId, vertexShaderId);
        gl.deleteShader(vertexShaderId);
        gl.detachShader(programId, fragmentShaderId);
        gl.deleteShader(fragmentShaderId);
        gl.deleteProgram(programId);
        releaseTextures(gl);
        gl.deleteBuffer(fboHandle);
    }

    /**
     * Deletes the three names in textureNames and passes the first entry of renderBufferNames to
     * deleteFramebuffers.
     */
    public void releaseTextures(GL_Wrapper gl) {
        gl.deleteTextures(3, textureNames, 0);
        gl.deleteFramebuffers(1, renderBufferNames, 0);
    }

}
