/*
 * Drives the arena visualizer each frame. Audio analysis of the scene's recorder adds up per-note
 * counts, and two compute passes advance the GPU particles. On a beat above the silence level, the
 * counted notes become new particles: they are written into the CPU copies of the compute buffers
 * and uploaded back. The particle and index buffers, owned by Arena_Compute, are then drawn twice,
 * as textured quads and as line segments. init has to run before render, since every helper reads
 * buffer ids and strides that compute.init creates.
 */
package net.zalvevex.Visualizers.Arena;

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

public class Arena extends Visualizer {
    Arena_Compute compute = new Arena_Compute();
    Arena_Particles particles = new Arena_Particles();
    Arena_Fire fire = new Arena_Fire();
    Arena_Compute_Fire computeFire = new Arena_Compute_Fire();


    Random random = new Random();
    RecorderAnalysis recorderAnalysis = new RecorderAnalysis();
    /**
     * Per-note totals for note classes 0 to 11, added to every frame; a total is cleared only when
     * a beat above the silence level spawns from it.
     */
    public int[] noteCounts = new int[12];

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
        compute.release(gl);
        computeFire.release(gl);


    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        Recorder recorder = scene.recorder;
        recorderAnalysis.update(((float) scene.elapsedMillis) / 1000, scene.recorder);
        for (int i = 0; i < 12; i++) {
            noteCounts[i] += recorderAnalysis.bandCounts[i];
        }

        BeatDetection.Candidate candidate = recorder.beatDetector.currentCandidate;
        // Beat phase, or 0 with no candidate; it reaches the compute shader as uPhase.
        float p = candidate != null ? candidate.phase : 0f;

        // The fire pass runs before the particle pass, and compute.step ends by remapping its
        // buffers, so ib and fb below hold this frame's GPU output.
        computeFire.step(gl, compute, ((float) scene.elapsedMillis) / 1000);
        compute.step(gl, ((float) scene.elapsedMillis) / 1000, ((float) scene.deltaMillis) / 1000, this, 0, 0, p);

        IntBuffer ib = (IntBuffer) compute.indexBuffer.mappedBuffer;
        FloatBuffer fb = (FloatBuffer) compute.particleBuffer.mappedBuffer;
        if (candidate != null && candidate.onBeat) {

            // Spawning needs a beat and a level above silence, yet the upload below runs on any
            // beat, quiet or not.
            if (recorderAnalysis.windowLevel > recorderAnalysis.silenceLevel)

                for (int i = 0, n = 0; i < 12; i++) {
                    // n carries across all twelve notes, so free slots are searched front to back
                    // and each is tested at most once per beat; once n reaches particleCount, no
                    // further note spawns.
                    int dur = noteCounts[i];

                    // one particle per counted note, placed in the next free slot
                    for (int spawned = 0; spawned < dur; spawned++) {
                        // A slot is 8 ints (32 / 4) in the index buffer and 32 floats (128 / 4) in
                        // the particle buffer, and int 1 is its alive flag, so slot 5 is tested at
                        // ib index 41.
                        for (; n < compute.particleCount; n++) {

                            if (ib.get(compute.indexStride / 4 * n + 1) != 0) {
                                continue;
                            } else {
                                ib.put(compute.indexStride / 4 * n + 1, 1); // alive
                                ib.put(compute.indexStride / 4 * n + 2, -1); // target
                                ib.put(compute.indexStride / 4 * n + 3, i); // note
                                // x and y in [-1, 1) stay inside the ±1.3 span that the camera
                                // below shows at z 0.
                                float v = random.nextFloat() * 2 - 1;
                                fb.put(compute.particleStride / 4 * n + 0, v);
                                fb.put(compute.particleStride / 4 * n + 1, random.nextFloat() * 2 - 1);
                                fb.put(compute.particleStride / 4 * n + 2, (float) (0));
                                // Float 3 lands in [0.03, 0.09), float 6 holds the spawn time in
                                // seconds, and floats 8 and 9 get values in [-0.1, 0.1).
                                v = (0.03f + random.nextFloat() * .06f);
                                fb.put(compute.particleStride / 4 * n + 3, v);
                                fb.put(compute.particleStride / 4 * n + 6, ((float) scene.elapsedMillis) / 1000); //spawn
                                fb.put(compute.particleStride / 4 * n + 8, random.nextFloat() * .2f - 0.1f);
                                fb.put(compute.particleStride / 4 * n + 9, random.nextFloat() * .2f - 0.1f);
                                fb.put(compute.particleStride / 4 * n + 10, (float) 0);
                                fb.put(compute.particleStride / 4 * n + 12, (float) 0);
                                fb.put(compute.particleStride / 4 * n + 13, (float) 0); // dead
                                fb.put(compute.particleStride / 4 * n + 14, (float) 10); // life span
                                fb.put(compute.particleStride / 4 * n + 15, (float) 0);

                                // Both colour vec4s, floats 16 to 19 and 20 to 23, get the same
                                // note colour.
                                float[] colour = Candidate.noteColour(i);
                                fb.put(compute.particleStride / 4 * n + 16, colour[0]);
                                fb.put(compute.particleStride / 4 * n + 17, colour[1]);
                                fb.put(compute.particleStride / 4 * n + 18, colour[2]);
                                fb.put(compute.particleStride / 4 * n + 19, colour[3]);
                                fb.put(compute.particleStride / 4 * n + 20, colour[0]);
                                fb.put(compute.particleStride / 4 * n + 21, colour[1]);
                                fb.put(compute.particleStride / 4 * n + 22, colour[2]);
                                fb.put(compute.particleStride / 4 * n + 23, colour[3]);
                                n++;
                                break;
                            }
                        }
                        // Runs inside the spawn loop after the count was copied into dur, so the
                        // count is dropped even when free slots ran out.
                        noteCounts[i] = 0;
                    }
                }
            // Hands the spawns on to the GPU, where the next step and the draws read them.
            compute.indexBuffer.readBuffer(gl, compute.indexBuffer.bufferId[0], compute.particleCount, compute.indexStride);
            compute.particleBuffer.readBuffer(gl, compute.particleBuffer.bufferId[0], compute.particleCount, compute.particleStride);
        }

        gl.disable(GL_Wrapper.DEPTH_TEST);
        gl.disable(GL_Wrapper.BLEND);
        gl.disable(GL_Wrapper.GL_CULL_FACE);


        // Camera at z 1.3 aimed at the origin with y up, combined with a frustum of -1 to 1 at
        // near 1 and far 50 into the one matrix both draws upload as uMVP.
        float[] projectionMatrix = gl.lookAtMatrix(0f, 0f, 1.3f, 0,0, 0, 0, 1, 0);
        float[] viewMatrix = gl.frustumMatrix(-1, 1, -1, 1, 1, 50);
        float[] projectionViewMatrix =
                GL_Matrix.multiply(viewMatrix, GL_Matrix.multiply(projectionMatrix, GL_Matrix.identity()));

        particles.draw(gl, compute, projectionViewMatrix, ((float) scene.elapsedMillis) /1000);
        fire.draw(gl, compute, projectionViewMatrix, ((float) scene.elapsedMillis)/1000);


    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int w, int h) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, w, h);
        // compute.init comes first, since the other three bind its buffers.
        compute.init(gl);
        particles.init(gl, compute);
        fire.init(gl, compute);
        computeFire.init(gl, compute);

        this.recorderAnalysis.resetHistory();
        initialised = true;
    }
}
