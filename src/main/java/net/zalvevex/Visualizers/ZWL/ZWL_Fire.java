package net.zalvevex.Visualizers.ZWL;

import java.io.IOException;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

/**
 * Draws one line per particle, instanced straight from the compute buffers with no vertex buffer
 * of its own.
 */
public class ZWL_Fire {

    public ShaderReader shader;


    int mvpLocation;

    int elapsedTimeLocation;

    public String shaderPath = ("/common/shaders/zwlfire.glsl");

    public int[] vertexArray = new int[1];

    public void release(GL_Wrapper l) {
        shader.release(l);
        l.glDeleteVertexArrays(1, vertexArray, 0);
    }

    public void init(GL_Wrapper l, ZWL_Compute compute) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(l);


        l.genVertexArraysInto(1, vertexArray, 0);
        l.bindVertexArray(vertexArray[0]);


        l.bindBuffer(GL_Wrapper.ARRAY_BUFFER, compute.particleBuffer.bufferId[0]);


        // Each attribute has a divisor of 1, so it advances per instance; floats 24 to 26 and 28
        // to 30 are the two 3-float inputs, float 27 is a scalar, and floats 16 to 19 are the
        // colour.
        l.vertexAttribPointer(0, 3, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 24*4);
        l.vertexAttribPointer(1, 3, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 28*4);
        l.vertexAttribPointer(3, 1, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 27*4);
        l.vertexAttribPointer(4, 4, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 16*4); // colour

        l.setVertexAttribDivisor(0, 1);
        l.setVertexAttribDivisor(1, 1);
        l.setVertexAttribDivisor(3, 1);
        l.setVertexAttribDivisor(4, 1);

        l.enableVertexAttribArray(0);
        l.enableVertexAttribArray(1);
        l.enableVertexAttribArray(3);
        l.enableVertexAttribArray(4);

        l.bindBuffer(GL_Wrapper.ARRAY_BUFFER, compute.indexBuffer.bufferId[0]);
        // Integer attribute from int 4 of the index record; it needs the Int pointer call so the
        // value is not turned into a float.
        l.vertexAttribIntPointer(2, 1, l.UNSIGNED_INT, compute.indexStride, 4*4);
        l.setVertexAttribDivisor(2, 1);
        l.enableVertexAttribArray(2);

        l.bindVertexArray(0);


        mvpLocation = l.getUniformLocation(shader.program, "uMVP");
        elapsedTimeLocation = l.getUniformLocation(shader.program, "uElapsedTime");
    }



    public void render(GL_Wrapper l, ZWL_Compute compute, float[] mvp, float elapsedMillis) {
        l.useProgram(shader.program);

        l.bindVertexArray(vertexArray[0]);


        l.uploadUniformMatrix4(mvpLocation, 1, false, mvp, 0);


        l.setUniform1f(elapsedTimeLocation, elapsedMillis);

        l.enable(GL_Wrapper.BLEND); // enable blending for alpha


        // Two vertices for each of particleCount instances; the shader has to tell the ends apart
        // by vertex id.
        l.drawArraysInstanced(GL_Wrapper.GL_LINES, 0, 2, compute.particleCount); // mode 1 = GL_LINES


        l.bindVertexArray(0);

        l.checkError("glUseProgram");

    }
}
