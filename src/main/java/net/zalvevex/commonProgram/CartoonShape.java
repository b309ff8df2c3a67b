package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

/* Draws a textured quad with the cartoon shader */
public class CartoonShape {
    private int vertexLocation;
    private int mvpLocation;
    public ShaderReader shader;
    public String shaderPath = "/common/shaders/cartoon.glsl";

    /* Shader attributes/uniforms */
    private int textureLocation, coloursLocation, modsLocation, sizeXLocation, sizeYLocation;

    /* A quad covering (-1,-1) to (1,1), drawn as a triangle strip */
    private float[] vertices = {
            -1f, -1f, 0.0f,
            1f, -1f, 0.0f,
            -1f, 1f, 0.0f,
            1f, 1f, 0.0f
    };

    /* Setup default values for OpenGL */
    float[] colour = {1.0f, 1.0f, 1.0f, 1.0f};
    ArrayBuffer vertexBuffer = new ArrayBuffer(), spareBuffer = new ArrayBuffer();

    /* Setup OpenGL and load shaders */
    public void init(GL_Wrapper gl) throws IOException {
        /* load the shaders */
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);

        /* Copy in the vertices */
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        // GL reads the buffer in native byte order, so the order must be set before viewing it as
        // floats.
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBufferA = byteBuffer.asFloatBuffer();
        vertexBufferA.put(vertices);
        // Rewinds after put so GL reads from the first vertex rather than past the end.
        vertexBufferA.position(0);
        this.vertexLocation = gl.getAttribLocation(shader.program, "aVertex");
        // Three floats per vertex, matching the x, y, z layout of the vertices array.
        vertexBuffer.initAt(gl, vertexBufferA, this.vertexLocation, 3, 0);

        /* Load uniforms */
        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        textureLocation = gl.getUniformLocation(shader.program, "uTexture");
        coloursLocation = gl.getUniformLocation(shader.program, "uColours");
        modsLocation = gl.getUniformLocation(shader.program, "uMods");
        sizeXLocation = gl.getUniformLocation(shader.program, "uSizeX");
        sizeYLocation = gl.getUniformLocation(shader.program, "uSizeY");

        /* Check for GL errors */
        gl.checkError("glGetAttribLocation");
        gl.checkError("TestSphereScene - init");
    }

    public void draw(GL_Wrapper gl, float[] mvpMatrix, int texture, float[] colours, float[] mods, int sizeX, int sizeY) {
        /* Make it the active program at the render cycle */
        gl.useProgram(shader.program);
        gl.checkError("glUseProgram");

        /* Refresh the vertex buffers and check for errors*/
        vertexBuffer.setPointer(gl, 0);
        gl.checkError("circle.draw1");

        /* Make this the active texture and send it to GPU side */
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        // Texture unit 0 is active here, so the sampler uniform below must also be 0.
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texture);
        gl.setUniform1i(this.textureLocation, 0);

        /* Send onto the GPU, current mvp, colours, mods and sizes */
        gl.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
        // Twelve entries are uploaded, so colours must hold at least 48 floats and mods at least
        // 12.
        gl.setUniform4fv(coloursLocation, 12, colours, 0);
        gl.setUniform1fv(modsLocation, 12, mods, 0);
        gl.setUniform1i(sizeXLocation, sizeX);
        gl.setUniform1i(sizeYLocation, sizeY);

        gl.checkError("circle.draw2");

        /* Disable depth testing so we can draw on top of other scenes */
        gl.disable(GL_Wrapper.GL_DEPTH_TEST);

        /* Enable blending so that colours are managed correctly */
        gl.enable(GL_Wrapper.GL_BLEND);
        // Standard alpha blending; blending and disabled depth testing stay in effect for later
        // draws.
        gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA); /* GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA */

        /* Run execution */
        gl.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);

        /* Disable the vertex array buffer */
        vertexBuffer.disable(gl);
        gl.checkError("glDisableVertexAttribArray");
    }

    /* Release OpenGL resources */
    public void release(GL_Wrapper gl) {
        gl.useProgram(0);

        /* Release the shaders/program */
        shader.release(gl);

        vertexBuffer.delete(gl);
    }
}
