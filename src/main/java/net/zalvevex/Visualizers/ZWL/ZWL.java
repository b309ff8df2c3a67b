/*
 * Drives one frame of a beat-reactive particle scene. Each render feeds audio analysis into
 * per-band counters and runs the fire and main compute passes over GPU buffers owned by
 * ZWL_Compute. On a beat louder than the silence level, it writes new records into free slots of
 * the read-back buffers and uploads them again. It then draws instanced particle quads and fire
 * lines through one fixed camera. init must set up the compute object before the classes that
 * borrow its buffers.
 */
package net.zalvevex.Visualizers.ZWL;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

import net.zalvevex.Visualizers.Visualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.BeatDetection;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Wrapper;

public class ZWL extends Visualizer {
    ZWL_Compute compute = new ZWL_Compute();
    ZWL_Particles particles = new ZWL_Particles();
    ZWL_Fire fire = new ZWL_Fire();
    ZWL_Compute_Fire computeFire = new ZWL_Compute_Fire();
    Random random = new Random();
    RecorderAnalysis recorderAnalysis = new RecorderAnalysis();

    public @Override void release(GL_Wrapper gl) {
        super.release(gl);
        compute.release(gl);
        computeFire.release(gl);
        particles.release(gl);
        fire.release(gl);
    }
    /**
     * Per-band spawn backlog for the 12 bands. It grows every frame, and a band is zeroed only
     * inside a beat's spawn loop, so quiet frames add up into one burst.
     */
    public int []bandCounts = new int[12];

    public @Override void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);
        Recorder recorder = scene.recorder;
        recorderAnalysis.update(scene.elapsedMillis /1000f, scene.recorder);
        for(int i = 0; i < 12; i++) bandCounts[i] += recorderAnalysis.bandCounts[i];

        BeatDetection.Candidate d = recorder.beatDetector.strongest;



        // The fire pass runs first, then the main pass, and each ends with gl.finish. Both time
        // arguments are passed in seconds, not milliseconds.
        computeFire.update(gl, compute, scene.elapsedMillis / 1000f);
        // The beat phase, which update sends to uPhase, is 0 when there is no beat candidate.
        compute.update(gl, scene.elapsedMillis / 1000f, scene.deltaMillis / 1000f, this, 0, 0f, d != null ? d.phase: 0f);

        // These casts depend on compute.update having just mapped the readback, so the free-slot
        // search sees this frame's GPU state.
        IntBuffer indexInts = (IntBuffer) compute.indexBuffer.mappedBuffer;
        FloatBuffer floatBuffer = (FloatBuffer) compute.particleBuffer.mappedBuffer;
        if(d != null && d.onBeat && recorderAnalysis.windowLevel > recorderAnalysis.silenceLevel) {
            // next is shared by all bands, so the scan resumes after the last claimed slot. Once
            // it passes the last slot, the remaining spawns are dropped, but the backlog is still
            // zeroed.
            int next = 0;

            for(int i = 0; i < 12; i++){
                // The count is copied first because bandCounts[i] is zeroed inside the loop, so a
                // backlog of 3 still spawns three particles.
                int ii = (0 + bandCounts[i]);
                for(int j = 0; j< ii; j++) {
                    // find the next free particle slot and spawn into it
                    do {
                        if (next >= compute.particleCount) break;
                        // Index records are 12 ints, and a non-zero int 1 marks a used slot; for
                        // slot 5 that is int 12 × 5 + 1 = 61.
                        if (indexInts.get(compute.indexStride / 4 * next + 1) != 0) {
                            ++next;
                        } else {
                            indexInts.put(compute.indexStride / 4 * next + 1, 1);
                            indexInts.put(compute.indexStride / 4 * next + 2, -1);
                            indexInts.put(compute.indexStride / 4 * next + 3, i);
                            // x and y fall in [-1, 1), inside the ±1.3 the camera shows at z = 0.
                            float x = random.nextFloat() * 2f - 1f;
                            float y = random.nextFloat() * 2f - 1f;
                            float z = 0f;
                            floatBuffer.put(compute.particleStride / 4 * next + 0, x);
                            floatBuffer.put(compute.particleStride / 4 * next + 1, y);
                            floatBuffer.put(compute.particleStride / 4 * next + 2, z);
                            // Float 3 gets a value in [0.03, 0.09), float 6 gets the spawn time in
                            // seconds, and floats 8 and 9 get values in [-0.1, 0.1).
                            floatBuffer.put(compute.particleStride / 4 * next + 3, random.nextFloat() * 0.06f + 0.03f);
                            floatBuffer.put(compute.particleStride / 4 * next + 6, scene.elapsedMillis / 1000f);
                            floatBuffer.put(compute.particleStride / 4 * next + 8, random.nextFloat() * 0.2f - 0.1f);
                            floatBuffer.put(compute.particleStride / 4 * next + 9, random.nextFloat() * 0.2f - 0.1f);
                            floatBuffer.put(compute.particleStride / 4 * next + 10, 0f);

                            floatBuffer.put(compute.particleStride / 4 * next + 12, 0f);
                            floatBuffer.put(compute.particleStride / 4 * next + 13, 0f);
                            floatBuffer.put(compute.particleStride / 4 * next + 14, 10f);
                            floatBuffer.put(compute.particleStride / 4 * next + 15, 0f);

                            // The band's colour fills both floats 16–19 and 20–23; the draw
                            // classes read 16–19.
                            float colours[] = Candidate.noteColour(i);
                            floatBuffer.put(compute.particleStride / 4 * next + 16, colours[0]);
                            floatBuffer.put(compute.particleStride / 4 * next + 17, colours[1]);
                            floatBuffer.put(compute.particleStride / 4 * next + 18, colours[2]);
                            floatBuffer.put(compute.particleStride / 4 * next + 19, colours[3]);
                            floatBuffer.put(compute.particleStride / 4 * next + 20, colours[0]);
                            floatBuffer.put(compute.particleStride / 4 * next + 21, colours[1]);
                            floatBuffer.put(compute.particleStride / 4 * next + 22, colours[2]);
                            floatBuffer.put(compute.particleStride / 4 * next + 23, colours[3]);
                            next++;
                            break;
                        }
                    } while (true);
                    bandCounts[i] = 0;
                }
            }
            // Hands the spawns on to the GPU, where the next update and the draws read them.
            compute.indexBuffer.readBuffer(gl, compute.indexBuffer.bufferId[0], compute.particleCount, compute.indexStride);
            compute.particleBuffer.readBuffer(gl, compute.particleBuffer.bufferId[0], compute.particleCount, compute.particleStride);
        }


        gl.disable(GL_Wrapper.DEPTH_TEST);
        gl.disable(GL_Wrapper.BLEND);
        gl.disable(GL_Wrapper.CULL_FACE);

        // With the frustum's ±1 at near distance 1 and the eye at z = 1.3, the visible half-width
        // at z = 0 is 1.3 × 1 / 1 = 1.3.
        float[] view = gl.lookAtMatrix(
                0.0f, 0.0f, 1.3f,
                0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f
        );
        float[] projection = gl.frustumMatrix(-1.0f, 1.0f, -1.0f, 1.0f, 1.0f, 50.0f);
        float[] vp = GL_Matrix.multiply(view, GL_Matrix.identity());
        vp = GL_Matrix.multiply(projection, vp);

        // Fire lines draw after the quads with depth testing off, so they land on top.
        particles.render(gl, compute, vp, scene.elapsedMillis / 1000f);
        fire.render(gl, compute, vp, scene.elapsedMillis / 1000f);


    }

    public @Override void init(GL_Wrapper gl, AudioLab_Scene scene, int w, int h) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, w, h);
        // compute.init comes first because particles and fire bind its buffers into their vertex
        // arrays.
        compute.init(gl);
        particles.init(gl, compute);
        fire.init(gl, compute);

        computeFire.init(gl, compute);
        recorderAnalysis.resetHistory();

        initialised = true;
    }
}
