/*
 * Draws one line segment per particle slot, pulling every attribute per instance straight from the
 * compute object's particle and index buffers through a vertex array built once in init.
 */
package net.zalvevex.Visualizers.ZWL;

import java.io.IOException;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class ZWL_Fire {

    public ShaderReader shader;


    int mvpLocation;

    int elapsedTimeLocation;

    public String shaderPath = ("/common/shaders/zwlfire.glsl");

    public int[] vertexArray = new int[1];

    public void release(GL_Wrapper gl) {
        shader.release(gl);
        gl.glDeleteVertexArrays(1, vertexArray, 0);
    }

    public void init(GL_Wrapper gl, ZWL_Compute compute) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);


        gl.genVertexArraysInto(1, vertexArray, 0);
        gl.bindVertexArray(vertexArray[0]);


        // The vertex array records this buffer id, so init needs ZWL_Compute.init done first.
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, compute.particleBuffer.bufferId[0]);


        // These read floats 24–26, 28–30, 27 and 16–19 of each 128-byte record; ZWL's spawn code
        // writes none of floats 24–31.
        gl.vertexAttribPointer(0, 3, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 24*4);
        gl.vertexAttribPointer(1, 3, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 28*4);
        gl.vertexAttribPointer(3, 1, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 27*4);
        gl.vertexAttribPointer(4, 4, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 16*4); // colour

        // A divisor of 1 steps every attribute once per instance, so both vertices of a line see
        // the same particle data.
        gl.setVertexAttribDivisor(0, 1);
        gl.setVertexAttribDivisor(1, 1);
        gl.setVertexAttribDivisor(3, 1);
        gl.setVertexAttribDivisor(4, 1);

        gl.enableVertexAttribArray(0);
        gl.enableVertexAttribArray(1);
        gl.enableVertexAttribArray(3);
        gl.enableVertexAttribArray(4);

        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, compute.indexBuffer.bufferId[0]);
        // Int 4 of each index record feeds integer attribute 2 without float conversion.
        gl.vertexAttribIntPointer(2, 1, gl.UNSIGNED_INT, compute.indexStride, 4*4);
        gl.setVertexAttribDivisor(2, 1);
        gl.enableVertexAttribArray(2);

        gl.bindVertexArray(0);


        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        elapsedTimeLocation = gl.getUniformLocation(shader.program, "uElapsedTime");
    }



    public void render(GL_Wrapper gl, ZWL_Compute compute, float[] mvp, float elapsedMillis) {
        gl.useProgram(shader.program);

        gl.bindVertexArray(vertexArray[0]);


        gl.uploadUniformMatrix4(mvpLocation, 1, false, mvp, 0);


        gl.setUniform1f(elapsedTimeLocation, elapsedMillis);

        gl.enable(GL_Wrapper.BLEND); // enable blending for alpha


        // Two vertices per instance and 512 instances give 512 segments, and BLEND stays enabled
        // after return.
        gl.drawArraysInstanced(GL_Wrapper.GL_LINES, 0, 2, compute.particleCount); // mode 1 = GL_LINES


        gl.bindVertexArray(0);

        gl.checkError("glUseProgram");

    }
}
