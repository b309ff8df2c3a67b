/*
 * Prepares a unit square for the shader loaded from the flowers shader directory. init compiles
 * it, uploads the four quad corners through an ArrayBuffer tied to aPosition, and caches only the
 * uMVP location. dispose releases the shader and the vertex buffer.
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

public class SolidSquareShape {
    public ShaderReader shader;
    private int mvpLocation;
    public String shaderPath = "/common/shaders/flowers/flowersquare.glsl";
    /**
     * The same four strip-ordered corners as SnowflakeShape's quad, spanning -1 to 1 on x and y.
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
        gl.checkError("glGetAttribLocation");
        shader.compileShaders(gl);
        ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(quadVertices);
        ((Buffer) fb).position(0);
        // Runs after compileShaders because it looks up aPosition in shader.program.
        vertexBuffer.initByName(gl, shader.program, "aPosition", fb, 3, 0);
        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        gl.checkError("glGetAttribLocation");
    }

    public void dispose(GL_Wrapper gl) {
        shader.release(gl);
        vertexBuffer.delete(gl);
    }
}
