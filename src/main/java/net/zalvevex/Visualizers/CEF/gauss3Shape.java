/*
 * Holds one compiled shader program and draws it over a clip-space quad with two input textures
 * and filter parameters. init must come first, with a current GL context: it compiles the shader,
 * uploads four vertices and caches the location of every uniform draw sets. draw then binds the
 * textures, sets sizes, step, sigma and flags, and draws two triangles; release frees the program
 * and vertex buffer.
 */
package net.zalvevex.Visualizers.CEF;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class gauss3Shape {

    public ShaderReader shader;
    private int vertexAttrib;
    private int mvpUniform;
    private int texSrcUniform;
    private int texStUniform;
    private int sizeXUniform;
    private int sizeYUniform;
    private int stepSizeUniform;
    private int sigmaUniform;
    private int adaptiveUniform;
    private int packModUniform;

    public String shaderPath = "/common/shaders/cef/gauss3.glsl";


    /**
     * Four clip-space corners, -1 to 1, that a four-vertex triangle strip turns into two triangles
     * covering the whole target when the matrix is identity.
     */
    private float quadVertices[] = { // in counterclockwise order:
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };
    float[] color = {1.0f, 1.0f, 1.0f, 1.0f};

    ArrayBuffer vertexBuffer = new ArrayBuffer();
    ArrayBuffer auxBuffer = new ArrayBuffer();

    /**
     * Each uniform location is looked up once here and reused by every draw; names missing from
     * the compiled shader come back as -1, and GL ignores sets to -1.
     */
    public void init(GL_Wrapper gl) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);

        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (number of coordinate values * 4 bytes per float)
                quadVertices.length * 4);
        // use the device hardware's native byte order
        bb.order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        FloatBuffer vertexBuff = bb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        vertexBuff.put(quadVertices);
        // set the buffer to read the first coordinate
        vertexBuff.position(0);


        vertexAttrib = gl.getAttribLocation(shader.program, "aVertex");
        vertexBuffer.initAt(gl, vertexBuff, vertexAttrib, 3, 0);

        mvpUniform = gl.getUniformLocation(shader.program, "uMVP");
        texSrcUniform = gl.getUniformLocation(shader.program, "texSRC");
        texStUniform = gl.getUniformLocation(shader.program, "texST");
        sizeXUniform = gl.getUniformLocation(shader.program, "uSizeX");
        sizeYUniform = gl.getUniformLocation(shader.program, "uSizeY");
        stepSizeUniform = gl.getUniformLocation(shader.program, "uStep_size");
        sigmaUniform = gl.getUniformLocation(shader.program, "uSigma");
        adaptiveUniform = gl.getUniformLocation(shader.program, "uAdaptive");
        packModUniform = gl.getUniformLocation(shader.program, "uPackMod");
        gl.checkError("glGetAttribLocation");
        gl.checkError("TestSphereScene - init");
    }

    /**
     * texSrcId is bound to unit 0 and texStId to unit 1, and each sampler uniform is pointed at
     * the matching index; sizes go in as integers, stepSize and sigma as floats.
     */
    public void draw(GL_Wrapper gl, float[] mvpMatrix, int texSrcId, int texStId, int sizeX, int sizeY, float stepSize, float sigma, boolean adaptive) {
        gl.useProgram(shader.program);
        gl.checkError("glUseProgram");
        vertexBuffer.setPointer(gl, 0);
        gl.checkError("circle.draw1");
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texSrcId);
        gl.setUniform1i(texSrcUniform, 0);
        gl.activeTexture(GL_Wrapper.GL_TEXTURE1);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texStId);
        gl.setUniform1i(texStUniform, 1);
        gl.setUniformMatrix4(mvpUniform, 1, false, mvpMatrix, 0);
        gl.setUniform1i(sizeXUniform, sizeX);
        gl.setUniform1i(sizeYUniform, sizeY);
        gl.setUniform1f(stepSizeUniform, stepSize);
        gl.setUniform1f(sigmaUniform, sigma);
        // The boolean is sent as an integer, with true mapped to 0 and false to 1.
        if (adaptive) {
            gl.setUniform1i(adaptiveUniform, 0);
        } else {
            gl.setUniform1i(adaptiveUniform, 1);
        }
        // uPackMod always receives 2.0, whatever the arguments.
        gl.setUniform1f(packModUniform, 2.0f);
        gl.checkError("circle.draw2");

        // no depth test, alpha blending
        gl.disable(GL_Wrapper.GL_DEPTH_TEST);
        gl.enable(GL_Wrapper.GL_BLEND);
        gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
        gl.drawArrays(GL_Wrapper.GL_TRIANGLE_STRIP, 0, 4);
        vertexBuffer.disable(gl);
        gl.checkError("glDisableVertexAttribArray");
    }

    /**
     * Once released, draw needs init to run again.
     */
    public void release(GL_Wrapper gl) {
        gl.useProgram(0);
        shader.release(gl);
        vertexBuffer.delete(gl);

    }

}
