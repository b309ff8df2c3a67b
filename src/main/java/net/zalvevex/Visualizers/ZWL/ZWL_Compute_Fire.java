/*
 * Runs a second compute shader over the state and flag buffers owned by a ZWL_Compute, with
 * elapsed time as its only uniform. init compiles and links the program; update needs the compute
 * object already initialised, since it binds that object's buffer ids.
 */
package net.zalvevex.Visualizers.ZWL;

import java.io.IOException;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class ZWL_Compute_Fire {

    public ShaderReader shader;

    int computeShaderId;

    int program;
    int elapsedTimeLocation;

    public String shaderPath = ("/common/shaders/arenacomputefire.glsl");

    public void release(GL_Wrapper gl) {
        gl.deleteProgram(program);
        gl.checkError("glUseProgram");
    }




    public void init(GL_Wrapper gl, ZWL_Compute compute) throws IOException {

        shader = new ShaderReader(shaderPath);
        computeShaderId = gl.compileShader(shader.sources.get("computeShader"), GL_Wrapper.COMPUTE_SHADER);
        gl.checkVertexShader(computeShaderId);
        program = gl.createProgram();
        gl.attachShader(program, computeShaderId);
        gl.linkProgram(program);
        gl.useProgram(program);
        gl.checkError("TestSphereScene - init");

        elapsedTimeLocation = gl.getUniformLocation(program, "uElapsedTime");



    }





    /**
     * State goes to binding 0 and flag to binding 1 here, and the dispatch reuses workGroups, so
     * this pass spans the same group count as the main pass.
     */
    public void update(GL_Wrapper gl, ZWL_Compute compute, float elapsedMillis) {
        gl.useProgram(program);

        gl.setUniform1f(elapsedTimeLocation, elapsedMillis);

        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, compute.stateBuffer.bufferId[0]);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 1, compute.flagBuffer.bufferId[0]);

        gl.dispatchCompute(compute.workGroups,1,1);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, 0);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 1, 0);

        gl.finish();

        gl.checkError("glUseProgram");
    }

}
