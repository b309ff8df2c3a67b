/*
 * Drives a hair-strand visualizer. Each frame it runs the GPU compute step and draws the
 * background. When the audio is above silence, it writes new strands into free slots of the mapped
 * particle buffers and uploads them, then draws every slot as a curved line. Per-band counts from
 * the recorder analysis decide how many strands each of the 12 bands spawns; a band's strands
 * share one root and colour but get jittered control points. The camera swings sideways with time
 * and tilts with the beat phase, and init must run before render.
 */
package net.zalvevex.Visualizers.Hair;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Random;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

import net.zalvevex.Visualizers.Visualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.BackgroundShape;
import net.zalvevex.commonProgram.BeatDetection;
import net.zalvevex.commonProgram.Bezier3D;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Hair extends Visualizer {

    BackgroundShape background = new BackgroundShape();
    Hair_Compute compute = new Hair_Compute();
    Hair_Particles particles = new Hair_Particles();


    RecorderAnalysis recorderAnalysis = new RecorderAnalysis();

    /**
     * Copy of this frame's per-band counts from the analysis, one entry per band.
     */
    public int[] bandIndices = new int[12];

    /**
     * Moves each axis of point, in place, by a uniform amount in [-scale, scale): nextFloat gives
     * [0,1), times 2·scale minus scale, so with scale 0.4 an axis shifts by up to ±0.4.
     */
    public void jitter(Vector3f point, float scale) {
        point.x += random.nextFloat() * scale * 2 - scale;
        point.y += random.nextFloat() * scale * 2 - scale;
        point.z += random.nextFloat() * scale * 2 - scale;
    }

    class Strand {
    }


    Random random = new Random();

    public ArrayList<Strand> strands = new ArrayList<Strand>();

    /**
     * Reset the gl state
     */
    @Override
    public void release(GL_Wrapper gl) {
        // Particles are released before the compute buffers they read as vertex attributes.
        super.release(gl);
        particles.release(gl);
        compute.release(gl);
    }


    /**
     * @param scene The main program
     */
    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {

        super.render(gl, scene);


        Recorder recorder = scene.recorder;


        // Times are in seconds; the analysis must be updated before its band counts and levels are
        // read below.
        recorderAnalysis.update(scene.elapsedMillis / 1000f, scene.recorder);


        for (int i = 0; i < 12; i++) {
            bandIndices[i] = recorderAnalysis.bandCounts[i];
        }


        // Runs the compute shader and re-maps both buffers, so the CPU-side views read below hold
        // this frame's GPU state.
        compute.step(gl, scene.elapsedMillis / 1000f, scene.deltaMillis / 1000f, this, 0, 0 / 1000f);


        background.draw(gl, GL_Matrix.identity(), scene.elapsedMillis / 1000f);

        IntBuffer idBuffer = (IntBuffer) compute.ids.mappedBuffer;
        FloatBuffer positionBuffer = (FloatBuffer) compute.positions.mappedBuffer;

        // Strands spawn only when the window level exceeds the silence level; otherwise nothing is
        // written or uploaded this frame.
        if (recorderAnalysis.windowLevel > recorderAnalysis.silenceLevel) {
            // Free slots are searched from here on across all bands
            int start = 0;


            for (int band = 0; band < 12; band++) {

                // Each counted note spawns two strands, so a count of 3 gives 6 strands.
                int bandCount = bandIndices[band] * 2;


                // Advance the random sequence
                random.nextFloat();
                random.nextFloat();


                // The root starts as a random vector with x in [-0.5,0.5), y in [0,1) and z in
                // [0,0.5). It is normalized, halved and raised by 0.7, so its height lies between
                // 0.7 and 1.2.
                float x = (random.nextFloat() - 0.5f);
                float y = (random.nextFloat() * 1.0f);
                float z = (random.nextFloat() * 0.5f);
                Vector3f root = new Vector3f(x, y, z);
                root.normalize();
                root.scale(0.5f);
                // Horizontal heading of the root at length 0.5; doubled below, it puts the strand
                // end 1 unit out from the vertical axis.
                Vector2f direction = new Vector2f(root.x, root.z);
                direction.normalize();

                direction.scale(0.5f);
                root.y += 0.7f;


                float[] a_Color = Candidate.noteColour(band);

                for (int strandIndex = 0; strandIndex < bandCount; strandIndex++) {

                    // Scans for a slot whose live flag is zero. start carries over between strands
                    // and bands, so used slots are not rescanned; once it passes particleCount,
                    // the frame's remaining strands are dropped.
                    for (int slot = start; slot < compute.particleCount; slot++) {


                        // idStride is in bytes, so slot*idStride/4 is the record's int index: for
                        // slot 3 that is 12, and +1 reads the live flag at 13.
                        int id = idBuffer.get(slot * compute.idStride / 4 + 1);

                        if (id != 0) {

                            continue;
                        } else {

                            start = slot + 1;


                            // The end point sits 2.5 below the root, so a root height of 1.0 gives
                            // an end y of -1.5.
                            Vector3f control = new Vector3f(direction.x * 2, root.y - 2.5f, direction.y * 2);

                            jitter(control, 0.4f);

                            // Inner points are taken at a third and two thirds between root and
                            // end, then scaled about the origin. The first is scaled by root.y+1
                            // (1.7 to 2.2) and the second by root.y*0.333+1 (about 1.23 to 1.40),
                            // bowing the strand outward.
                            Vector3f control2 = Bezier3D.lerp(root, control, 0.333f);
                            control2.scale(root.y + 1.0f);

                            jitter(control2, 0.2f);

                            Vector3f control3 = Bezier3D.lerp(root, control, 0.666f);
                            control3.scale(root.y * 0.333f + 1.0f);

                            jitter(control3, 0.2f);

                            // Marks the slot live so later searches skip it.
                            idBuffer.put(slot * compute.idStride / 4 + 1, 1);

                            // Record layout in floats: 0-2 root, 3 zero, 4-6 second point, 7 spawn
                            // time in seconds, 8-10 third point, 12-14 end and 16-19 colour. Slot
                            // 3 starts at float 3*80/4 = 60.
                            positionBuffer.put(slot * compute.stride / 4 + 0, root.x);
                            positionBuffer.put(slot * compute.stride / 4 + 1, root.y);
                            positionBuffer.put(slot * compute.stride / 4 + 2, root.z);
                            positionBuffer.put(slot * compute.stride / 4 + 3, 0.0f);

                            positionBuffer.put(slot * compute.stride / 4 + 4, control2.x);
                            positionBuffer.put(slot * compute.stride / 4 + 5, control2.y);
                            positionBuffer.put(slot * compute.stride / 4 + 6, control2.z);
                            positionBuffer.put(slot * compute.stride / 4 + 7, scene.elapsedMillis / 1000f);

                            positionBuffer.put(slot * compute.stride / 4 + 8, control3.x);
                            positionBuffer.put(slot * compute.stride / 4 + 9, control3.y);
                            positionBuffer.put(slot * compute.stride / 4 + 10, control3.z);

                            positionBuffer.put(slot * compute.stride / 4 + 12, control.x);
                            positionBuffer.put(slot * compute.stride / 4 + 13, control.y);
                            positionBuffer.put(slot * compute.stride / 4 + 14, control.z);

                            positionBuffer.put(slot * compute.stride / 4 + 16, a_Color[0]);
                            positionBuffer.put(slot * compute.stride / 4 + 17, a_Color[1]);
                            positionBuffer.put(slot * compute.stride / 4 + 18, a_Color[2]);
                            positionBuffer.put(slot * compute.stride / 4 + 19, a_Color[3]);

                            // One slot per strand; break moves on to the next strand.
                            break;
                        }

                    }


                }


            }

            // Hands the spawns on to the GPU, where the next step and the draws read them.
            compute.ids.readBuffer(gl, compute.ids.bufferId[0], compute.particleCount, compute.idStride);
            compute.positions.readBuffer(gl, compute.positions.bufferId[0], compute.particleCount, compute.stride);
        }


        float eyeY = 0;


        // The eye swings between x = -2 and 2 with a period of 2π seconds.
        float eyeX = (float) (Math.sin(scene.elapsedMillis / 1000f) * 2f);


        // Without a beat candidate the look target stays at height 0. Otherwise it follows
        // sin(phase)/2 in [-0.5, 0.5], which also goes to the strand shader as its phase.
        BeatDetection.Candidate candidate = recorder.beatDetector.currentCandidate;

        if (candidate != null) {
            eyeY = (float) Math.sin(candidate.phase) / 2.0f;
        }

        float perspective1[] = gl.lookAt(eyeX, 0, (-2), 0, eyeY, 0, 0, 1, 0);


        // Perspective with near 1 and far 50, multiplied by the view to give the single matrix
        // passed to the strand shader.
        float ortho[] = gl.frustum(-1, 1, -1, 1, 1.0f, 50f);
        ortho = GL_Matrix.multiply(ortho, perspective1);

        particles.render(gl, compute, ortho, eyeY);

    }


    /*
     * Initialised the gl state
     */
    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int surfaceWidth, int surfaceHeight) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        // compute.create must precede particles.create, which binds compute's buffers as vertex
        // sources.
        super.init(gl, scene, surfaceWidth, surfaceHeight);
        compute.create(gl);

        particles.create(gl, compute);


        background.init(gl);

        // Four background colours, each random and blended with black at 0.8, stored as RGBA with
        // alpha 1.
        for (int i = 0; i < 4; i++) {
            float[] color = Colours.randomColour();

            color = Colours.blend(color, Colours.black, 0.8f);

            background.colours[i * 4 + 0] = color[0];
            background.colours[i * 4 + 1] = color[1];
            background.colours[i * 4 + 2] = color[2];
            background.colours[i * 4 + 3] = 1.0f;
        }

        recorderAnalysis.resetHistory();


        initialised = true;

    }
}
