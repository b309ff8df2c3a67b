/*
 * Draws one quad spanning -1 to 1 in x and y through a shader loaded from shaderPath, supplying a
 * time value, seven colours and a matrix. init compiles the shader, uploads the quad to an
 * ArrayBuffer tied to the aPosition attribute and looks up the uniform locations. draw sets that
 * state and draws a four-vertex strip, and release frees the shader and buffer.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class FootBeatShape {


    public String shaderPath = "/common/shaders/footbeat.glsl";
    public ShaderReader shader;

    private float[] quadVertices = {
            -1, -1, 0,
            1, -1, 0,
            -1, 1, 0,
            1, 1, 0,
    };


    ArrayBuffer vertexArrayBuffer = new ArrayBuffer();

    int mvpLocation;
    private int timeLocation;
    private int coloursLocation;


    public void init(GL_Wrapper glWrapper) throws IOException {



        shader = new ShaderReader(shaderPath);
        glWrapper.checkGlError("glGetAttribLocation");

        shader.compileShaders(glWrapper);
        ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(quadVertices);
        ((Buffer) vertexBuffer).position(0);
        // Three floats per vertex; the buffer was rewound just above, so the upload reads from the
        // first vertex.
        vertexArrayBuffer.initByName(glWrapper, shader.program, "aPosition", vertexBuffer, 3, 0);

        timeLocation = glWrapper.getUniformLocation(shader.program,"uTime");
        coloursLocation = glWrapper.getUniformLocation(shader.program,"uColours");

        mvpLocation = glWrapper.getUniformLocation(shader.program,"uMVP");

        glWrapper.checkGlError("glGetAttribLocation");
    }

    public void draw(GL_Wrapper glWrapper, float time, float[] mvp, float[] colours)
    {
        glWrapper.useProgram( shader.program);
        vertexArrayBuffer.setPointer(glWrapper,0);
        glWrapper.uniform1f(timeLocation,time);
        // Sends seven vec4 values, so colours must hold at least 28 floats, starting at index 0.
        glWrapper.uniform4fv(coloursLocation,7, colours, 0);

        glWrapper.uniformMatrix4fv(mvpLocation,1,false, mvp, 0);

        glWrapper.drawArrays(GL_Wrapper.GL_TRIANGLE_STRIP, 0,4);


        vertexArrayBuffer.disable(glWrapper);
        glWrapper.checkGlError("glDisableVertexAttribArray");


    }

    public void release(GL_Wrapper glWrapper)
    {
        shader.release(glWrapper);
        vertexArrayBuffer.delete(glWrapper);


    }



}
