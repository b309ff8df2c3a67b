/*
 * Draws every strand slot as an instanced line strip. Each instance's control points, colour and
 * live flag come straight from the compute buffers as per-instance vertex attributes. create must
 * run after the compute buffers exist, and render draws all slots each frame with the caller's
 * matrix and phase.
 */
package net.zalvevex.Visualizers.Hair;

import java.io.IOException;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Hair_Particles {
    public ShaderReader shader;
    int mvpLoc;

    public String shaderPath = "/common/shaders/hairparticles.glsl";
    public int[] vertexArray = new int[1];
    /**
     * Vertices per strip; the shader receives segments - 1, which is 7 here.
     */
    int segments = 8;
    int phaseLoc;
    int segmentsLoc;


    public void release(GL_Wrapper context) {
        shader.release(context);
        context.glDeleteVertexArrays(1, vertexArray, 0);
        context.checkGlError("glUseProgram");
    }


    public void create(GL_Wrapper context, Hair_Compute compute) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compile(context);

        context.glGenVertexArrays(1, vertexArray, 0);
        context.glBindVertexArray(vertexArray[0]);

        // The strand storage buffer doubles as the vertex source. Offsets mirror the record
        // layout: 0 root, 16 second point, 32 third point, 48 end and 64 colour, while attribute 6
        // reads the float at byte 12.
        context.glBindBuffer(GL_Wrapper.GL_ARRAY_BUFFER, compute.positions.bufferId[0]);

        context.glVertexAttribPointer(0, 3, GL_Wrapper.GL_FLOAT, false, compute.stride, 0);
        context.glVertexAttribPointer(1, 3, GL_Wrapper.GL_FLOAT, false, compute.stride, 4 * 4);
        context.glVertexAttribPointer(2, 3, GL_Wrapper.GL_FLOAT, false, compute.stride, 8 * 4);
        context.glVertexAttribPointer(3, 3, GL_Wrapper.GL_FLOAT, false, compute.stride, 12 * 4);
        context.glVertexAttribPointer(4, 4, GL_Wrapper.GL_FLOAT, false, compute.stride, 16 * 4);

        context.glVertexAttribPointer(6, 1, GL_Wrapper.GL_FLOAT, false, compute.stride, 3 * 4);

        // Divisor 1 advances each attribute once per instance, so all vertices of one strip see
        // the same strand record.
        context.glVertexAttribDivisor(0, 1);
        context.glVertexAttribDivisor(1, 1);
        context.glVertexAttribDivisor(2, 1);
        context.glVertexAttribDivisor(3, 1);
        context.glVertexAttribDivisor(4, 1);

        context.glVertexAttribDivisor(6, 1);

        context.glEnableVertexAttribArray(0);
        context.glEnableVertexAttribArray(1);
        context.glEnableVertexAttribArray(2);
        context.glEnableVertexAttribArray(3);
        context.glEnableVertexAttribArray(4);

        context.glEnableVertexAttribArray(6);

        context.glBindBuffer(GL_Wrapper.GL_ARRAY_BUFFER, compute.ids.bufferId[0]);

        // Integer attribute holding the live flag at byte 4 of each 16-byte id record.
        context.glVertexAttribIPointer(5, 1, GL_Wrapper.GL_UNSIGNED_INT, compute.idStride, 1 * 4);

        context.glVertexAttribDivisor(5, 1);
        context.glEnableVertexAttribArray(5);

        // Unbinding keeps later buffer binds from altering this vertex array.
        context.glBindVertexArray(0);

        mvpLoc = context.glGetUniformLocation(shader.program, "uMVP");
        segmentsLoc = context.glGetUniformLocation(shader.program, "uSegments");
        phaseLoc = context.glGetUniformLocation(shader.program, "uPhase");


    }

    public void render(GL_Wrapper context, Hair_Compute compute, float[] mvp, float phase) {
        context.glUseProgram(shader.program);
        context.glBindVertexArray(vertexArray[0]);

        context.glUniformMatrix4fv(mvpLoc, 1, false, mvp, 0);
        context.glUniform1f(segmentsLoc, (float) (segments - 1));
        context.glUniform1f(phaseLoc, phase);


        // Blending is enabled and depth testing disabled without being restored, so later draws
        // inherit this state.
        context.glEnable(GL_Wrapper.GL_BLEND);
        context.glDisable(GL_Wrapper.GL_DEPTH_TEST);
        // Draws one instance per slot, free or live: 8192 strips of 8 vertices.
        context.glDrawArraysInstanced(GL_Wrapper.GL_LINE_STRIP, 0, segments, compute.particleCount);

        context.glBindVertexArray(0);
        context.checkGlError("glUseProgram");
    }
}
