/*
 * Runs a music-driven particle fountain each frame. Per-band counts from the recorder analysis
 * build up in bandTotals. A compute pass then steps the particles on the GPU. Next, the CPU writes
 * new particles into free slots of the buffers mapped after that pass and uploads them, and every
 * slot is drawn as an instanced textured quad. init must run before render, because render uses
 * the compute buffers and the particle vertex array, and release frees the compute resources.
 */
package net.zalvevex.Visualizers.Fountain;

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

public class Fountain extends Visualizer {

    Fountain_Compute compute = new Fountain_Compute();
    Fountain_Particles particles = new Fountain_Particles();
    Random random = new Random();
    RecorderAnalysis recorderAnalysis = new RecorderAnalysis();
    /**
     * Running totals for the twelve bands. Every frame adds recorderAnalysis.bandCounts to them,
     * and a band's total is cleared only on a frame that spawns for it, so frames without spawning
     * let it keep growing.
     */
    public int[] bandTotals = new int[12];
    @Override
    public void release(GL_Wrapper gl) {
        // The compute object's release call deletes its shader and disposes both storage buffers, so
        // compute needs init again before the next render.
        super.release(gl);
        compute.release(gl);

    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);
        Recorder recorder = scene.recorder;
        // Milliseconds become seconds here and for the dispatch below, e.g. 2500 ms gives 2.5f.
        recorderAnalysis.update(scene.elapsedMillis / 1000f, scene.recorder);
        for (int i = 0; i < 12; i++) bandTotals[i] += recorderAnalysis.bandCounts[i];
        // Dispatching first means the slot flags scanned below come from the buffers mapped after
        // this frame's compute step, and the particles spawned below are first stepped by the next
        // frame's dispatch.
        compute.dispatch(gl, scene.elapsedMillis / 1000f, scene.deltaMillis / 1000f, this, 0, 0f);

        IntBuffer ibuf = (IntBuffer) compute.indexBuffer.mappedBuffer;       // active buffer
        FloatBuffer pbuf = (FloatBuffer) compute.particleBuffer.mappedBuffer;   // active buffer
        BeatDetection.Candidate candidate = recorder.beatDetector.currentCandidate;
        // Spawning needs a selected beat candidate and a window level above the silence level. On
        // any other frame the totals carry over to a later frame that qualifies.
        if (candidate != null && candidate.selected && recorderAnalysis.windowLevel > recorderAnalysis.silenceLevel) {
            // next is shared by all twelve bands, so each band resumes the free-slot search where
            // the previous band stopped instead of rescanning used slots.
            int next = 0;                                             // scan from start this frame
            for (int band = 0; band < 12; band++) {
                // Each counted unit spawns four particles, e.g. a total of 3 gives 12. A total of
                // 0 skips the band and leaves its total as it is.
                int particlesToSpawn = 0 + (bandTotals[band] * 4);
                for (int k = 0; k < particlesToSpawn; k++) {
                    // find free slot (index[ i*(indexStride/4)+1 ] == 0 means free)
                    while (next < compute.particleCount &&
                            ibuf.get(next * (compute.indexStride / 4) + 1) != 0) {
                        next++;
                    }
                    // Once next reaches particleCount it stays there, so every later band spawns
                    // nothing, yet its positive total is still cleared below and those spawns are
                    // dropped.
                    if (next >= compute.particleCount) break; // pool exhausted

                    // mark slot as used
                    ibuf.put(next * (compute.indexStride / 4) + 1, 1);

                    // Spreads the bands across x: band 0 gives -1.0, band 6 gives 0.0 and band 11
                    // about 0.833, which the 1.3 factor scales to -1.3, 0.0 and about 1.083.
                    float xRatio = band * 2.0f / 12.0f - 1.0f;
                    float wiggle = 1.3f;
                    // Each particle is particleStride/4 = 20 floats, and floats 0-2 take the start
                    // position on y = -1, z = 0.
                    pbuf.put(next * (compute.particleStride / 4) + 0, xRatio * wiggle);
                    pbuf.put(next * (compute.particleStride / 4) + 1, -1.0f);
                    pbuf.put(next * (compute.particleStride / 4) + 2, 0.0f);

                    // Floats 8-10 take the launch velocity: x and z in [-0.1, 0.1), y in [0, 3).
                    pbuf.put(next * (compute.particleStride / 4) + 8, random.nextFloat() * 0.2f - 0.1f);
                    pbuf.put(next * (compute.particleStride / 4) + 9, random.nextFloat() * 3f);  // vy
                    pbuf.put(next * (compute.particleStride / 4) + 10, random.nextFloat() * 0.2f - 0.1f);

                    // One size in [0.01, 0.03) goes into both floats 12 and 13.
                    float size = random.nextFloat() * 0.02f + 0.01f;
                    pbuf.put(next * (compute.particleStride / 4) + 12, size);  // size range
                    pbuf.put(next * (compute.particleStride / 4) + 13, size);  // size range

                    // Floats 16-19 take the band's four colour components, so one band's particles
                    // share a colour.
                    float[] colour = Candidate.noteColour(band);
                    pbuf.put(next * (compute.particleStride / 4) + 16, colour[0]);
                    pbuf.put(next * (compute.particleStride / 4) + 17, colour[1]);
                    pbuf.put(next * (compute.particleStride / 4) + 18, colour[2]);
                    pbuf.put(next * (compute.particleStride / 4) + 19, colour[3]);

                    next++;
                }
                if (particlesToSpawn > 0) bandTotals[band] = 0;
            }
            // Hands the spawns on to the GPU, where the next dispatch and the draw read them.
            compute.indexBuffer.readBuffer(gl, compute.indexBuffer.bufferId[0], compute.particleCount, compute.indexStride);
            compute.particleBuffer.readBuffer(gl, compute.particleBuffer.bufferId[0], compute.particleCount, compute.particleStride);
        }
        // draw switches blending back on just before its instanced draw.
        gl.disable(GL_Wrapper.DEPTH_TEST);
        gl.disable(GL_Wrapper.BLEND);
        gl.disable(GL_Wrapper.GL_CULL_FACE);
        float[] viewMatrix = gl.lookAtMatrix(0f, 1f, 1.3f, 0f, 0f, 0f, 0f, 1f, 0f);
        float[] vpmatrix = gl.frustumMatrix(-1f, 1f, -1f, 1f, 1f, 50f);
        // The model matrix is the identity, so mvpMatrix is projection times view, with projection
        // on the left.
        float[] mvpMatrix = GL_Matrix.multiply(vpmatrix, GL_Matrix.multiply(viewMatrix, GL_Matrix.identity()));
        particles.draw(gl, compute, mvpMatrix);
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int screenWidth, int screenHeight) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, screenWidth, screenHeight);
        // compute.init must come first because particles.init builds its vertex array from the
        // compute buffers' ids and strides.
        compute.init(gl);
        particles.init(gl, compute);
        recorderAnalysis.resetHistory();
        initialised=true;
    }

}
