/*
 * Runs a second compute program over the state and flag buffers owned by an Arena_Compute, with
 * the same work group count, so it spans the same 512 slots. Arena calls step once per frame,
 * before the particle pass, and init must have compiled the program first.
 */
package net.zalvevex.Visualizers.Arena;

import java.io.IOException;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Arena_Compute_Fire {
    public ShaderReader shader;
    public String shaderPath = "/common/shaders/arenacomputefire.glsl";
    int shaderId;
    int programId;

    int elapsedTimeLocation;


    public void release(GL_Wrapper gl) {
        gl.deleteProgram(programId);
        gl.checkError("glUseProgram");

    }

    public void init(GL_Wrapper gl, Arena_Compute arena_Compute) throws IOException {

        shader = new ShaderReader(shaderPath);
        shaderId = gl.compileShader(shader.sources.get("computeShader"), GL_Wrapper.COMPUTE_SHADER);
        gl.checkVertexShader(shaderId);
        programId = gl.createProgram();
        gl.attachShader(programId, shaderId);
        gl.linkProgram(programId);
        gl.useProgram(programId);

        gl.checkError("TestSphereScene - init");
        elapsedTimeLocation = gl.getUniformLocation(programId, "uElapsedTime");


    }

    public void step(GL_Wrapper gl, Arena_Compute arena_compute, float elapsedTime) {
        gl.useProgram(programId);

        gl.setUniform1f(elapsedTimeLocation, (elapsedTime));


        // Here the state buffer is binding 0 and the flag buffer binding 1, whereas the particle
        // pass binds them at 2 and 3.
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, arena_compute.stateBuffer.bufferId[0]);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 1, arena_compute.flagBuffer.bufferId[0]);

        gl.dispatchCompute(arena_compute.workGroupCount, 1, 1);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, 0);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 1, 0);

        // Blocks until this pass has finished, before control returns to Arena.
        gl.finish();
        gl.checkError("glUseProgram");
    }
}
