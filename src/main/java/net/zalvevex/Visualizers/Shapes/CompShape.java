/*
 * Sets up a warp shader from shaderPath and a position buffer for it, with no draw step of its
 * own. init compiles the program and caches four uniform locations. bindPositions looks up
 * aPosition in that program, so it must follow init; it loads the caller's coordinates at three
 * floats per vertex. dispose releases the program and the position buffer.
 */
package net.zalvevex.Visualizers.Shapes;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class CompShape {
    ShaderReader shader = new ShaderReader();

    public String shaderPath = "/common/shaders/warp/comp.glsl";

    private int mvpLocation;
    private int textureLocation;
    public int factorLocation;
    public int timeLocation;

    private float vertices[] =
            {
                    -1, -1,  0.0f,
                    1,  -1, 0.0f,
                    -1,   1, 0.0f,
                    1,  1,  0.0f,
            };

    private float uvCoords[] =
            {
                    0, 0,
                    1, 0,
                    0,  1,
                    1, 1,

            };


    ArrayBuffer positionBuffer = new ArrayBuffer();
    ArrayBuffer uvBuffer = new ArrayBuffer();
    public int[] ids = new int[1];

    public void init(GL_Wrapper gl) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);
        // Each lookup needs the compiled program, so these calls must come after compileShaders.
        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        textureLocation = gl.getUniformLocation(shader.program, "uRenderedTexture");
        factorLocation = gl.getUniformLocation(shader.program, "uFactor");
        timeLocation = gl.getUniformLocation(shader.program, "uTime");
        gl.checkError("glGetAttribLocation");


    }


    /**
     * The FloatBuffer passed on wraps sliverDrawCoords directly, so a 12-float array describes
     * four vertices. position(0) starts reading at its first float.
     */
    public void bindPositions(GL_Wrapper gl, float[] sliverDrawCoords) {
        // The vertex buffer.
        ByteBuffer bb = ByteBuffer.allocateDirect(sliverDrawCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        vertexBuffer = FloatBuffer.wrap(sliverDrawCoords);
        vertexBuffer.position(0);


        int aPositionLocation = gl.getAttribLocation(shader.program, "aPosition");
        positionBuffer.initAt(gl, vertexBuffer, aPositionLocation, 3, 0);

    }






    public void dispose(GL_Wrapper gl) {
        shader.release(gl);
        positionBuffer.delete(gl);

    }
}
