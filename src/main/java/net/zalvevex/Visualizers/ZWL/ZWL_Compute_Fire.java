package net.zalvevex.Visualizers.ZWL;

import java.io.IOException;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

/**
 * Second compute pass that runs over ZWL_Compute's state and flag buffers, using the same work
 * group count.
 */
public class ZWL_Compute_Fire {

    public ShaderReader shader;

    int computeShaderId;

    int program;
    int elapsedTimeLocation;

    public String shaderPath = ("/common/shaders/arenacomputefire.glsl");

    public void release(GL_Wrapper l) {
        shader.release(l);
        l.checkError("glUseProgram");
    }




    /**
     * The compute argument goes unused here; it is read only in update.
     */
    public void init(GL_Wrapper l, ZWL_Compute compute) throws IOException {

        shader = new ShaderReader(shaderPath);
        computeShaderId = l.compileShader(shader.sources.get("computeShader"), GL_Wrapper.COMPUTE_SHADER);
        l.checkVertexShader(computeShaderId);
        program = l.createProgram();
        l.attachShader(program, computeShaderId);
        l.linkProgram(program);
        l.useProgram(program);
        l.checkError("TestSphereScene - init");

        elapsedTimeLocation = l.getUniformLocation(program, "uElapsedTime");



    }





    public void update(GL_Wrapper l, ZWL_Compute compute, float elapsedMillis) {
        l.useProgram(program);

        l.setUniform1f(elapsedTimeLocation, elapsedMillis);

        // In this program the state and flag buffers sit at bindings 0 and 1, not at 2 and 3 as in
        // the main pass.
        l.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, compute.stateBuffer.bufferId[0]);
        l.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 1, compute.flagBuffer.bufferId[0]);

        l.dispatchCompute(compute.workGroups,1,1);
        l.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, 0);
        l.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 1, 0);

        // Blocks until the pass finishes, before the main compute pass runs in the same frame.
        l.finish();

        l.checkError("glUseProgram");
    }

}
