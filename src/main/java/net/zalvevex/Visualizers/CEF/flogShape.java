/*
 * Wraps one shader program read from shaderPath and draws it over a quad. init, with a current GL
 * context, compiles the shader, uploads the quad and looks up locations; draw binds two textures
 * and two integer sizes and draws; release frees the program and vertex buffer.
 */
package net.zalvevex.Visualizers.CEF;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class flogShape {

    public ShaderReader shader;
    private int vertexAttrib;
    private int mvpUniform;
    private int stUniform;
    private int texLUniform;
    private int sizeXUniform;
    private int sizeYUniform;
    public String shaderPath = "/common/shaders/cef/flog.glsl";


    /**
     * Corners span clip space -1..1; as a triangle strip they form two triangles covering the
     * whole target under an identity matrix.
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
     * Must run before draw, which reads every location stored here; a name absent from the shader
     * gives -1, which GL silently ignores when setting a uniform.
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
        stUniform = gl.getUniformLocation(shader.program, "uST");
        texLUniform = gl.getUniformLocation(shader.program, "uTexL");
        sizeXUniform = gl.getUniformLocation(shader.program, "uSizeX");
        sizeYUniform = gl.getUniformLocation(shader.program, "uSizeY");
        gl.checkError("glGetAttribLocation");
        gl.checkError("TestSphereScene - init");
    }

    /**
     * stTextureId goes to unit 0 and texLId to unit 1, matching the sampler indices set after each
     * bind; both stay bound after the call, and GL_TEXTURE1 remains the active unit.
     */
    public void draw(GL_Wrapper gl, float[] mvpMatrix, int stTextureId, int texLId, int sizeX, int sizeY) {
        gl.useProgram(shader.program);
        gl.checkError("glUseProgram");
        vertexBuffer.setPointer(gl, 0);
        gl.checkError("circle.draw1");
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, stTextureId);
        gl.setUniform1i(stUniform, 0);
        gl.activeTexture(GL_Wrapper.GL_TEXTURE1);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texLId);
        gl.setUniform1i(texLUniform, 1);
        gl.setUniformMatrix4(mvpUniform, 1, false, mvpMatrix, 0);
        gl.setUniform1i(sizeXUniform, sizeX);
        gl.setUniform1i(sizeYUniform, sizeY);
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
     * After this the shape cannot draw again until init runs.
     */
    public void release(GL_Wrapper gl) {
        gl.useProgram(0);
        shader.release(gl);
        vertexBuffer.delete(gl);

    }

}
