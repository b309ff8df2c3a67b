/*
 * Draws one line segment per particle slot by instancing: a vertex array reads per-instance
 * attributes straight from the compute particle and index buffers. init builds that vertex array
 * once and must run after Arena_Compute.init; draw binds it and issues 512 instances of a
 * two-vertex line.
 */
package net.zalvevex.Visualizers.Arena;

import java.io.IOException;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Arena_Fire {
    public ShaderReader shader;
    public String shaderPath = "/common/shaders/arenafire.glsl";
    public int[] vertexArrays = new int[1];
    int elapsedTimeLocation;

    int mvpLocation;

    public void init(GL_Wrapper gl, Arena_Compute compute) throws IOException {

        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);

        gl.genVertexArrays(1, vertexArrays, 0);
        gl.bindVertexArray(vertexArrays[0]);


        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, compute.particleBuffer.bufferId[0]);
        // Byte 96 is the start vec4 (floats 24 to 26) and byte 112 the velStart vec4 (floats 28 to
        // 30) of each 128-byte record.
        gl.vertexAttribPointer(0, 3, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 96);
        gl.vertexAttribPointer(1, 3, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 112);

        // Divisor 1 advances these attributes once per instance, so both vertices of a segment
        // receive the same values.
        gl.setVertexAttribDivisor(0, 1);
        gl.setVertexAttribDivisor(1, 1);

        gl.enableVertexAttribArray(0);
        gl.enableVertexAttribArray(1);

        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, compute.indexBuffer.bufferId[0]);
        // Int 4 of each index record, at byte 16 of its 32.
        gl.vertexAttribIntPointer(2, 1, GL_Wrapper.GL_UNSIGNED_INT, compute.indexStride, 16);

        gl.setVertexAttribDivisor(2, 1);
        gl.enableVertexAttribArray(2);


        gl.bindVertexArray(0);

        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        elapsedTimeLocation = gl.getUniformLocation(shader.program, "uElapsedTime");


    }


    public void draw(GL_Wrapper gl, Arena_Compute compute, float[] projectionViewMatrix, float elapsedTime) {
        gl.useProgram(shader.program);

        gl.bindVertexArray(vertexArrays[0]);


        gl.setUniformMatrix4(mvpLocation, 1, false, projectionViewMatrix, 0);
        gl.setUniform1f(elapsedTimeLocation, (elapsedTime));

        gl.enable(GL_Wrapper.BLEND);
        // mode 1: lines, one segment per particle
        gl.drawArraysInstanced(GL_Wrapper.GL_LINES, 0, 2, compute.particleCount);

        gl.bindVertexArray(0);
        gl.checkError("glUseProgram");
    }
}
