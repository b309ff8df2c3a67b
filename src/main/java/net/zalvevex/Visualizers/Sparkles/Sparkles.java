/*
 * Spawns audio-driven particles and draws them with a fading trail. Each render updates the
 * recording analysis and runs one compute step. It then reads the beat detector's per-band flags
 * for every frame since the last call and, while the sound is above the silence level, activates
 * one free particle per flagged band at a screen edge by writing straight into the mapped compute
 * buffers. The edited buffers go back to the GPU, the particles are drawn into the accumulation
 * target, the earlier image is blended over slightly enlarged, and the result is shown on screen.
 */
package net.zalvevex.Visualizers.Sparkles;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

import net.zalvevex.Visualizers.Visualizer;
import net.zalvevex.Visualizers.Visualizer_Accumulation;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Sparkles extends Visualizer {
    /**
     * Beat detection frame index already processed; the spawn loop walks from here up to its write
     * index.
     */
    public int lastFrame;

    Sparkles_Compute compute = new Sparkles_Compute();
    Sparkles_Particles particles = new Sparkles_Particles();
    Random random = new Random();
    RecorderAnalysis analysis = new RecorderAnalysis();
    /**
     * Running sum of analysis.bandCounts over every render since construction, one entry per index
     * 0 to 11; nothing here reads it or resets it.
     */
    public int[] bandTotals = new int[12];
    Visualizer_Accumulation accumulation = new Visualizer_Accumulation();

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
        // Compute's release() deletes its shader and disposes both storage buffers, so this is what
        // frees the compute resources.
        compute.release(gl);
        particles.release(gl);
        accumulation.release(gl);
    }


    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);
        Recorder recorder = scene.recorder;


        // Must come before the spawn loop, which compares this analysis's windowLevel with its
        // silenceLevel.
        analysis.update((float)scene.elapsedMillis/1000, scene.recorder);
        for (int i = 0; i < 12; i++) {
            bandTotals[i]+=analysis.bandCounts[i];
        }

        // Runs the shader and maps both buffers for the CPU, so it has to come before the
        // mappedBuffer reads below; times go in as seconds, e.g. a 16 ms delta becomes 0.016.
        compute.step(gl, (float)scene.elapsedMillis/1000, (float) scene.deltaMillis/1000, this, 0, 0);

        // Four ints per particle (16-byte stride / 4); int 1 is the active flag, and 0 marks a
        // free slot.
        IntBuffer indexBuffer = (IntBuffer) compute.indexBuffer.mappedBuffer;

        // Twenty floats per particle (80 / 4): 0-2 position, 8-10 velocity, 12-13 size and 16-19
        // colour, matching the layout built in Sparkles_Compute.init.
        FloatBuffer particleBuffer = (FloatBuffer) compute.particleBuffer.mappedBuffer;

        int writeIndex = recorder.beatDetector.writeIndex;
        // Walks the beat flags' own ring of frames from lastFrame to writeIndex; equal values mean no
        // new frames and nothing is spawned.
        int current = lastFrame;

        while (current != writeIndex) {
            // Reads the frame before current; in Java (0 - 1) % length is -1, so the check below
            // sends current 0 to the last slot.
            int previous = (current - 1) % recorder.beatDetector.historyLength;
            if (previous == -1) {
                previous = recorder.beatDetector.historyLength - 1; // Handle negative index
            }
            // At or below the silence level the frames are still walked and lastFrame still
            // advances, but nothing spawns.
            if (analysis.windowLevel > analysis.silenceLevel) {
                for (int c = 0; c < recorder.beatDetector.bandCount; c++) {
                    // Flags are laid out one row per band, historyLength entries each, indexed by
                    // frame.
                    if (recorder.beatDetector.beatHistory[(recorder.beatDetector.historyLength * c) + (previous)]) {
                        // Caps spawning at one particle per flagged band per frame; the search
                        // takes the lowest-numbered free slot, and when all particleCount slots
                        // are active the band spawns nothing.
                        int maxEmit = 1; // Adjust to control particle spawn rate
                        float midY;
                        int j = 0;
                        int emitted = 0;
                        float midX;
                        float speedX;
                        while (j < compute.particleCount && emitted < maxEmit) {
                            int active = indexBuffer.get((compute.indexStride / 4) * j + 1);
                            if (active == 0) {
                                // Bands below 16 start on the left edge, higher ones on the right,
                                // and y steps up from -0.9 by 1.8/16 per band: band 0 gives -0.9,
                                // band 8 gives 0.0, band 15 gives 0.7875, and band 16 starts again
                                // at -0.9 on the right.
                                if (c < 16) {
                                    // Left side: bands spread across screen height
                                    midY = ((float) c / 16) * 1.8f - 0.9f;
                                    midX = -1.0f; // Left edge
                                    speedX = 0.5f; // Move right
                                } else {
                                    // Right side: bands spread across screen height
                                    midY = (((float) (c - 16)) / 16) * 1.8f - 0.9f;
                                    midX = 1.0f; // Right edge
                                    speedX = -0.5f; // Move left
                                }
                                // Falls in [-0.05, 0.05) and is written to float 9 of the record.
                                float speedZ = random.nextFloat() * 0.1f - 0.05f;

                                // Setting the flag first stops later bands in this same pass from
                                // taking the slot, since they test the same flag.
                                indexBuffer.put((compute.indexStride / 4) * j + 1, 1);
                                particleBuffer.put((compute.particleStride / 4) * j + 0, midX);
                                particleBuffer.put((compute.particleStride / 4) * j + 1, midY);
                                particleBuffer.put((compute.particleStride / 4) * j + 2, 0);
                                particleBuffer.put((compute.particleStride / 4) * j + 8, speedX);
                                particleBuffer.put((compute.particleStride / 4) * j + 9, speedZ);
                                particleBuffer.put((compute.particleStride / 4) * j + 10, 0);
                                // Falls in [0.005, 0.015) and is used for both width and height.
                                float size = random.nextFloat() * 0.01f + 0.005f;
                                particleBuffer.put((compute.particleStride / 4) * j + 12, size);
                                particleBuffer.put((compute.particleStride / 4) * j + 13, size);
                                // Colour comes from c % 12, so bands 12 apart share a colour, e.g.
                                // bands 3 and 15.
                                float[] color = Candidate.noteColour(c % 12);


                                particleBuffer.put((compute.particleStride / 4) * j + 16, color[0]); // Red
                                particleBuffer.put((compute.particleStride / 4) * j + 17, color[1]); // Green
                                particleBuffer.put((compute.particleStride / 4) * j + 18, color[2]); // Blue
                                particleBuffer.put((compute.particleStride / 4) * j + 19, color[3]); // Alpha

                                emitted++;
                            }
                            j++;
                        }
                    }
                }
            }
            current++;
            // Wraps from historyLength - 1 back to 0, following the detector's ring.
            current %= recorder.beatDetector.historyLength;
        }
        lastFrame = writeIndex;
        // Hands the spawns on to the GPU, where the next step and the draw read them.
        compute.indexBuffer.readBuffer(gl, compute.indexBuffer.bufferId[0], compute.particleCount, compute.indexStride);
        compute.particleBuffer.readBuffer(gl, compute.particleBuffer.bufferId[0], compute.particleCount, compute.particleStride);

        accumulation.bindWrite(gl);
        // Stays 0 when there is no strongest beat; it reaches the particle shader as the uPhase
        // uniform.
        float beatStrength = 0;
        if (recorder.beatDetector.strongest != null) {
            beatStrength = recorder.beatDetector.strongest.strength;
        }
        // particles.draw turns BLEND back on itself, so only depth testing and culling stay off
        // for the particle pass.
        gl.disable(GL_Wrapper.DEPTH_TEST);
        gl.disable(GL_Wrapper.BLEND);
        gl.disable(GL_Wrapper.GL_CULL_FACE);
        // The eye sits at z = 1 looking at the origin, and the frustum spans -1..1 at near
        // distance 1, so the plane z = 0 covers exactly -1..1 in x and y and the spawn edges x =
        // ±1 land on the screen borders.
        float[] view = gl.lookAtMatrix(0, 0, 1, 0, 0, 0, 0, 1, 0);
        float[] projection = gl.frustumMatrix(-1 , 1 , -1 , 1 , 1, 50);
        float[] model = GL_Matrix.identity();
        float[] mvp = GL_Matrix.multiply(projection, GL_Matrix.multiply(view, model));
        particles.draw(gl, compute,  mvp, (float) scene.elapsedMillis / 1000, beatStrength);

        accumulation.bindRead(gl);
        // The 1.01 scale on x and y is used both for blending textures[flip] at 0.98 and for the
        // screen draw that follows.
        model = GL_Matrix.scale(GL_Matrix.identity(), 1.01f, 1.01f, 1f);
        gl.enable(GL_Wrapper.BLEND);
        scene.blendSquare.draw(gl, model, accumulation.textures[accumulation.flip], 0.98f);
        // Returns to the default framebuffer and full viewport before showing the other texture,
        // flip ^ 1.
        gl.bindFramebuffer (GL_Wrapper.GL_FRAMEBUFFER, 0);
        gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);
        scene.squareTexture.draw(gl, model, accumulation.textures[accumulation.flip^1]);

        // Swaps the two textures' roles for the next render.
        accumulation.swap();
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int viewportWidth, int viewportHeight) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, viewportWidth, viewportHeight);
        // compute.init must run before particles.init, which uses the compute buffer ids as
        // sources for its instance attributes.
        compute.init(gl);
        particles.init(gl, compute);
        analysis.resetHistory();
        accumulation.init(gl, scene, viewportWidth, viewportHeight);
        initialised = true;

    }
}
