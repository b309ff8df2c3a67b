/*
 * Prepares a unit square for the snowflake shader. init compiles the shader, uploads four corner
 * positions through an ArrayBuffer bound to the aPosition attribute, and caches the uMVP, uTexture
 * and uLevel locations. dispose releases the shader and the vertex buffer.
 */
package net.zalvevex.Visualizers.Snow;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class SnowflakeShape {
    public ShaderReader shader;
    private int mvpLocation;
    private int textureLocation;
    private int levelLocation;
    public String shaderPath = "/common/shaders/snow/snowflake.glsl";
    /**
     * Corners in triangle-strip order, spanning -1 to 1 on x and y, with 3 floats each.
     */
    private float[] quadVertices = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };
    ArrayBuffer vertexBuffer = new ArrayBuffer();

    public void init(GL_Wrapper gl) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);
        ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(quadVertices);
        ((Buffer) fb).position(0);
        // Runs after compileShaders because it looks up aPosition in shader.program; fb was
        // rewound, so all 12 floats are read from the start.
        vertexBuffer.initByName(gl, shader.program, "aPosition", fb, 3, 0);
        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        textureLocation = gl.getUniformLocation(shader.program, "uTexture");
        levelLocation = gl.getUniformLocation(shader.program, "uLevel");
        gl.checkError("glGetAttribLocation");
    }

    public void dispose(GL_Wrapper gl) {
        shader.release(gl);
        vertexBuffer.delete(gl);
    }
}
