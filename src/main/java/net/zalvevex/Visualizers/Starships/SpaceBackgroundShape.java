/*
 * Prepares a shader and a full-screen quad for the space background but has no draw method of its
 * own. init loads the shader, binds the quad to aPosition and looks up the uniform locations,
 * leaving the public factor and time locations and textureIds for callers to use while drawing.
 */
package net.zalvevex.Visualizers.Starships;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class SpaceBackgroundShape {
    private int textureLocation;
    private int mvpLocation;
    public int factorLocation;
    public int timeLocation;

    /**
     * init replaces this default reader, so nothing else here relies on it.
     */
    ShaderReader shaderReader = new ShaderReader();

    public String shaderPath = "/common/shaders/starships/space_background.glsl";

    private float[] quadPositions = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };
    public int[] textureIds = new int[1];
    ArrayBuffer quadBuffer = new ArrayBuffer();

    public void init(GL_Wrapper gl) throws IOException {
        shaderReader = new ShaderReader(shaderPath, gl, false);

        // Initialise vertex buffer
        ByteBuffer fbb = ByteBuffer.allocateDirect(quadPositions.length * 4);
        fbb.order(ByteOrder.nativeOrder());
        FloatBuffer triangleBuffer = fbb.asFloatBuffer();
        triangleBuffer.put(quadPositions);
        ((Buffer) triangleBuffer).position(0);
        quadBuffer.initByName(gl, shaderReader.program, "aPosition", triangleBuffer, 3, 0);

        mvpLocation = gl.getUniformLocation(shaderReader.program, "uMVP");
        textureLocation = gl.getUniformLocation(shaderReader.program, "uRenderedTexture");
        factorLocation = gl.getUniformLocation(shaderReader.program, "uFactor");
        // The time uniform in this shader is named iTime rather than uTime.
        timeLocation = gl.getUniformLocation(shaderReader.program, "iTime");
        gl.checkError("glGetAttribLocation");
    }

    /**
     * Deletes the reader's program and the quad buffer.
     */
    public void release(GL_Wrapper gl) {
        shaderReader.release(gl);
        quadBuffer.delete(gl);
    }

}
