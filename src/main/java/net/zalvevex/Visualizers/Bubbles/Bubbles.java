/*
 * Drives a GPU bubble particle effect from audio analysis. Each frame it adds per-note counts from
 * analysis.bandCounts to a backlog and runs the compute step. When the beat detector holds a
 * triggered candidate above the silence level, it writes new bubbles into free slots of the mapped
 * particle and flag buffers and copies them back to the GPU. Bubbles_Compute owns both storage
 * buffers and advances them; Bubbles_Particles draws one textured quad per slot straight from
 * those same buffers. init must run before render.
 */
package net.zalvevex.Visualizers.Bubbles;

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

public class Bubbles extends Visualizer {
    /**
     * Owns the particle and flag storage buffers and the simulation program; the drawing object
     * below reads the same buffers.
     */
    Bubbles_Compute compute = new Bubbles_Compute();
    Bubbles_Particles particles = new Bubbles_Particles();

    Random random = new Random();
    RecorderAnalysis analysis = new RecorderAnalysis();

    // Pending spawns per note (accumulate until spawned)
    public int[] pendingSpawns = new int[12];
    /**
     * Releases the base visualizer first, then the compute program and buffers, then the drawing
     * resources.
     */
    @Override
    public void release(GL_Wrapper gl_wrapper) {
        super.release(gl_wrapper);
        compute.release(gl_wrapper);
        particles.release(gl_wrapper);
    }
    @Override
    public void render(GL_Wrapper gl_wrapper, AudioLab_Scene audio_lab_scene) {
        super.render(gl_wrapper, audio_lab_scene);

        Recorder recorder = audio_lab_scene.recorder;

        // Analysis gets the elapsed time in seconds; its bandCounts, indexed 0 to 11 by note, are
        // read right after.
        analysis.update(audio_lab_scene.elapsedMillis / 1000.0f, audio_lab_scene.recorder);

        // Counts keep adding up across frames where nothing spawns (no triggered candidate, or
        // level at or below silence), so one beat can release several frames' worth of bubbles.
        for (int i = 0; i < 12; i++) pendingSpawns[i] += analysis.bandCounts[i];

        BeatDetection.Candidate currentCandidate = recorder.beatDetector.currentCandidate;
        float currentVolume = currentCandidate != null ? currentCandidate.volume : 0;
        // The simulation step runs before spawning, so bubbles written below are first advanced by
        // the next frame's dispatch. update ends by mapping both buffers, which is why the two
        // views are fetched only after it. The two zeros fill the note and volume change
        // parameters.
        compute.update(gl_wrapper, audio_lab_scene.elapsedMillis / 1000.0f, audio_lab_scene.deltaMillis / 1000.0f, this, 0, 0, currentVolume);

        IntBuffer flagBuffer = (IntBuffer) compute.particleFlagBuffer.mappedBuffer;
        FloatBuffer particleBuffer = (FloatBuffer) compute.particleBuffer.mappedBuffer;

        // Spawning only happens on frames with a triggered candidate, but the copy back below runs
        // on every such frame, even when it is too quiet to spawn.
        if (currentCandidate != null && currentCandidate.triggered) {
            boolean loud = analysis.windowLevel > analysis.silenceLevel;
            int particleIndex = 0; // start scanning for free slots at index 0 each frame
            if (loud) {
                for (int note = 0; note < 12; note++) {
                    int newParticleCount = pendingSpawns[note] + 0;
                    for (int i = 0; i < newParticleCount; i++) {
                        boolean added = false;
                        // The scan index never moves back within a frame, so each slot is examined
                        // at most once across all notes; with all 128 slots taken, the first spawn
                        // walks to 128 and every later one fails at once.
                        while (particleIndex < compute.particleCount) {
                            // Each flag entry is flagStride/4 = 4 ints; int 1 is the state, and 0
                            // marks a free slot.
                            int currentParticleFlag = flagBuffer.get(((compute.flagStride / 4) * particleIndex) + 1);
                            if (currentParticleFlag == 0) {
                                added = true;
                                break;
                            }
                            particleIndex++;
                        }
                        if (added) {
                            // Sets the state to 1 and int 2 to -1; the slot then counts as taken
                            // until something writes 0 back to int 1.
                            flagBuffer.put(((compute.flagStride / 4) * particleIndex) + 1, 1);
                            flagBuffer.put(((compute.flagStride / 4) * particleIndex) + 2, -1);
                            // Position is uniform in [-1, 1) on x and y, on the z = 0 plane, the
                            // same square initialize uses.
                            float x = (random.nextFloat()) * 2.0f - 1.0f;
                            float y = (random.nextFloat()) * 2.0f - 1.0f;
                            float z = 0.0f;
                            // Each particle spans particleStride/4 = 24 floats: 0-2 position, 3
                            // size, 8-10 velocity, 12-13 reset to zero, and 16-19 and 20-23 as two
                            // colours.
                            particleBuffer.put(((compute.particleStride / 4) * particleIndex) + 0, x);
                            particleBuffer.put(((compute.particleStride / 4) * particleIndex) + 1, y);
                            particleBuffer.put(((compute.particleStride / 4) * particleIndex) + 2, z);
                            // Size falls in [0.03, 0.09); velocity components fall in [-0.1, 0.1),
                            // with none on z.
                            float particleSize = random.nextFloat() * 0.06f + 0.03f;
                            particleBuffer.put(((compute.particleStride / 4) * particleIndex) + 3, particleSize);
                            float vx = random.nextFloat() * 0.2f - 0.1f;
                            float vy = random.nextFloat() * 0.2f - 0.1f;
                            float vz = 0.0f;
                            particleBuffer.put(((compute.particleStride / 4) * particleIndex) + 8, vx);
                            particleBuffer.put(((compute.particleStride / 4) * particleIndex) + 9, vy);
                            particleBuffer.put(((compute.particleStride / 4) * particleIndex) + 10, vz);
                            // Floats 12 and 13 are zeroed so values left by the slot's previous
                            // occupant do not carry over.
                            particleBuffer.put(((compute.particleStride / 4) * particleIndex) + 12, 0.0f);
                            particleBuffer.put(((compute.particleStride / 4) * particleIndex) + 13, 0.0f);
                            // Both colour groups get the note's RGBA, so start and end colours
                            // match.
                            float[] noteColorRGBA = Candidate.noteColour(note);
                            particleBuffer.put(((compute.particleStride / 4) * particleIndex) + 16, noteColorRGBA[0]);
                            particleBuffer.put(((compute.particleStride / 4) * particleIndex) + 17, noteColorRGBA[1]);
                            particleBuffer.put(((compute.particleStride / 4) * particleIndex) + 18, noteColorRGBA[2]);
                            particleBuffer.put(((compute.particleStride / 4) * particleIndex) + 19, noteColorRGBA[3]);
                            particleBuffer.put(((compute.particleStride / 4) * particleIndex) + 20, noteColorRGBA[0]);
                            particleBuffer.put(((compute.particleStride / 4) * particleIndex) + 21, noteColorRGBA[1]);
                            particleBuffer.put(((compute.particleStride / 4) * particleIndex) + 22, noteColorRGBA[2]);
                            particleBuffer.put(((compute.particleStride / 4) * particleIndex) + 23, noteColorRGBA[3]);
                            // Moves past the slot just filled so the next spawn does not recheck
                            // it.
                            particleIndex++;
                        } else {
                            // Out of slots: drop the remaining spawns for this note
                            break;
                        }
                    }
                    // A note's backlog is cleared once processed, even if some of its spawns were
                    // dropped when the slots ran out.
                    if (newParticleCount > 0) pendingSpawns[note] = 0;
                }
            }
            // Hands the spawns on to the GPU, where the next update and the draw read them.
            compute.particleFlagBuffer.readBuffer(gl_wrapper, compute.particleFlagBuffer.bufferId[0], compute.particleCount, compute.flagStride);
            compute.particleBuffer.readBuffer(gl_wrapper, compute.particleBuffer.bufferId[0], compute.particleCount, compute.particleStride);
        }

        // ---- Particle pass ----
        gl_wrapper.disable(GL_Wrapper.DEPTH_TEST);
        // Blending starts off here; draw turns it back on just before its instanced call.
        gl_wrapper.disable(GL_Wrapper.BLEND);

        // Culling is off so each quad shows whichever way it winds.
        gl_wrapper.disable(GL_Wrapper.GL_CULL_FACE);

        // ---- MVP ----
        float[] mView = gl_wrapper.lookAtMatrix(0.0f, 0.0f, 1.3f, 0f, 0f, 0f, 0f, 1f, 0f);

        // The eye is 1.3 units from the z = 0 plane, and the near plane is at 1 with half-width 1.
        // The visible half-extent there is 1.3 × 1 / 1 = 1.3, so the [-1, 1] spawn square fits
        // with a margin.
        float[] mProjection = gl_wrapper.frustumMatrix(-1.0f, 1.0f,
                -1.0f, 1.0f,
                1.0f, 50f);

        // The model matrix is identity, so mVP is projection times view.
        float[] mVP = GL_Matrix.multiply(mProjection, GL_Matrix.multiply(mView, GL_Matrix.identity()));
        particles.draw(gl_wrapper, compute, mVP, audio_lab_scene.elapsedMillis / 1000.0f);
    }

    /**
     * compute is initialised before particles because the vertex array setup there points
     * attributes at the compute buffers. History is cleared so a fresh start begins with an empty
     * window, and initialised is set last.
     */
    @Override
    public void init(GL_Wrapper gl_wrapper, AudioLab_Scene audio_lab_scene, int widthVis, int heightVis) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl_wrapper, audio_lab_scene, widthVis, heightVis);
        compute.initialize(gl_wrapper);
        particles.initialize(gl_wrapper, compute);
        analysis.resetHistory();
        initialised = true;
    }
}
