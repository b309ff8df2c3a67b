/*
 * Plots the beat detector's most recent stored spectrum as a power graph and an imaginary-part
 * graph. It then marks the detector's candidates along the same bin axis: up to five top
 * candidates with their strength and confidence printed, plus the primary, secondary and tertiary
 * candidates placed by phase. Each frame recomputes how many bins to show from the sample rate,
 * buffer size and FFT size. That count sets both how much of the arrays is filled and where
 * markers land horizontally. Jumper squares in the public map fall under constant downward
 * acceleration, stop at the floor and are dropped three seconds after landing.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.BeatDetection.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.FontShape4;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.graph.ColouredGraphShape;
import net.zalvevex.specificProgram.GL_Wrapper;

public class BeatDetection extends Visualizer {
    ColouredGraphShape graph = new ColouredGraphShape();

    /**
     * 4096/2 + 8 gives 2056 entries. renderPoints must not exceed this, or the fill loops throw
     * ArrayIndexOutOfBoundsException.
     */
    int pointCount = 4096 / 2 + 8;
    float[] powers = new float[pointCount];
    float[] imaginaryParts = new float[pointCount];

    /**
     * position is read as x at index 0 and y at index 1. startTime holds the landing time in
     * seconds once airborne turns false.
     */
    public class Jumper {
        float startTime;
        boolean airborne;
        float velocity;
        float[] position;
    }

    public HashMap<Integer, Jumper> jumpers = new HashMap<>();

    private void drawCandidate(GL_Wrapper gl, AudioLab_Scene scene, Candidate candidate, int renderPoints) {
        float[] o;

        if(candidate != null) {

            o = GL_Matrix.identity();
            // Bin b maps to x = -1 + 2b/renderPoints, so bin 0 sits at the left edge and bin
            // renderPoints at the right. Phase shifts the marker from y -0.4 by 0.1/π per radian,
            // e.g. a phase of π gives -0.3.
            o = GL_Matrix.translate(o, -1 + candidate.bin * 2.0f / renderPoints, (float)(-0.4f + candidate.phase * 0.1f / Math.PI), 0);
            o = GL_Matrix.scale(o, 0.02f, 0.02f, 1);
            scene.square.draw(gl, Colours.orange, o, 0);

            // A red square at the fixed height -0.25 flags candidates that are on the beat.
            if (candidate.onBeat) {
                o = GL_Matrix.identity();
                o = GL_Matrix.translate(o, -1 + candidate.bin * 2.0f / renderPoints, -0.25f, 0);
                o = GL_Matrix.scale(o, 0.02f, 0.02f, 1);
                scene.square.draw(gl, Colours.red, o, 0);
            }
        }
    }

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
        graph.release(gl);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        float[] o;
        Recorder r = scene.recorder;

        // Seconds since the scene started, used as the clock for jumper landing and removal.
        float x = scene.elapsedMillis / 1000.0f;

        // Integer division truncates, e.g. 44100 / 1024 = 43, so freqCoverage of 43 * 1024 = 44032
        // can fall short of the sample rate. stretchFactor divides by that coverage.
        int binSize = r.sampleRate / Recorder.defaultBufferSize;
        float freqCoverage = ((float)Recorder.defaultBufferSize * binSize);
        float stretchFactor = r.sampleRate * 0.998458f / freqCoverage;

        float scaledBufferLength = Recorder.defaultBufferSize * stretchFactor;
        // Duration in seconds of the stretched buffer. With 1024 samples at 44100 Hz,
        // stretchFactor comes out just under 1 and this is about 0.023 s.
        float bufferSeconds = scaledBufferLength / r.sampleRate;

        // Number of spectrum bins displayed, scaled from the detector's FFT size and the stretched
        // buffer duration; it sets both fill length and x spacing.
        int renderPoints = (int)(r.beatDetector.fftSize * 250 * bufferSeconds / 60);

        o = GL_Matrix.identity();

        // floorMod keeps the most recent history slot in range when correlationIndex is 0, wrapping to
        // correlationFrames - 1.
        int index = MyMath.floorMod(r.beatDetector.correlationIndex - 1, r.beatDetector.correlationFrames);

        for(int i=0; i<renderPoints; i++) {
            // Squared magnitude of each bin, taken from the two component arrays of the newest
            // slot.
            powers[i] = (float)(r.beatDetector.spectra[index][0][i] * r.beatDetector.spectra[index][0][i] + r.beatDetector.spectra[index][1][i] * r.beatDetector.spectra[index][1][i]);
        }

        for(int i=0; i<renderPoints; i++) {
            imaginaryParts[i] = (float)r.beatDetector.spectra[index][1][i];
        }

        o = GL_Matrix.identity();
        o = GL_Matrix.translate(o, 0, -0.2f, 0);
        o = GL_Matrix.scale(o, 1, 0.8f, 1);
        // Only the first renderPoints entries are drawn, so values left in higher entries from
        // earlier frames never show.
        graph.draw(gl, powers, o, -100000.0f, 100000.0f, Colours.white, 0, renderPoints);

        o = GL_Matrix.identity();
        o = GL_Matrix.translate(o, 0, -0.8f, 0);
        o = GL_Matrix.scale(o, 1, 1, 1);
        graph.draw(gl, imaginaryParts, o, -5000.0f, 5000.0f, Colours.white, 0, renderPoints);

        Candidate[] candidates = r.beatDetector.topCandidates;

        // At most five rows are drawn. A null array, a shorter array or null entries simply leave
        // rows empty. Each row sits 0.1 lower and is 5% smaller than the one before, e.g. row 2 is
        // at y 0.5 with scale 0.9.
        for(int i=0; i<5; i++) {
            if(candidates != null && i < candidates.length) {
                Candidate z = candidates[i];
                if(z != null) {
                    String m = String.format("%.02f %.02f", z.strength, z.confidence);
                    o = GL_Matrix.identity();
                    o = GL_Matrix.translate(o, 0, 0.7f-(float)i*0.1f, 0);
                    o = GL_Matrix.scale(o, 1.0f-(float)i*0.05f, 1.0f-(float)i*0.05f, 1);
                    scene.fontShape.draw(gl, o, m, FontShape4.HAlign.CENTER);

                    o = GL_Matrix.identity();
                    o = GL_Matrix.translate(o, -1 + z.bin * 2.0f / renderPoints, 0.2f, 0);
                    o = GL_Matrix.scale(o, 0.02f, 0.02f, 1);
                    scene.square.draw(gl, Colours.green, o, 0);

                    // A second green square 0.1 lower marks a top candidate that is on the beat.
                    if (z.onBeat) {
                        o = GL_Matrix.identity();
                        o = GL_Matrix.translate(o, -1 + z.bin * 2.0f / renderPoints, 0.1f, 0);
                        o = GL_Matrix.scale(o, 0.02f, 0.02f, 1);
                        scene.square.draw(gl, Colours.green, o, 0);
                    }
                }
            }
        }

        // Any of the three may be null, and drawCandidate then draws nothing for it.
        drawCandidate(gl, scene, r.beatDetector.primaryCandidate, renderPoints);
        drawCandidate(gl, scene, r.beatDetector.secondaryCandidate, renderPoints);
        drawCandidate(gl, scene, r.beatDetector.tertiaryCandidate, renderPoints);

        Iterator<Jumper> it = jumpers.values().iterator();
        // Removing through the iterator keeps iteration over the map's values valid while expired
        // jumpers are dropped.
        while(it.hasNext()) {
            Jumper j = it.next();

            // landed jumpers disappear after three seconds
            if(!j.airborne && x > j.startTime + 3) {
                it.remove();
                continue;
            }

            if(j.airborne) {
                // Explicit Euler step: velocity falls by 1 unit per second every second, then
                // moves y. Over a 20 ms frame, velocity drops by 0.02.
                j.velocity += (scene.deltaMillis / 1000.0f) * -1;
                j.position[1] += j.velocity * (scene.deltaMillis / 1000.0f);

                // Reaching the floor at -0.9 snaps y onto it and starts the three-second landed
                // timer.
                if(j.position[1] < -0.9f) {
                    j.airborne = false;

                    j.startTime = x;
                    j.position[1] = -0.9f;
                }
            }

            o = GL_Matrix.identity();
            o = GL_Matrix.translate(o, j.position[0], j.position[1], 0);
            o = GL_Matrix.scale(o, 0.02f, 0.02f, 1);
            scene.square.draw(gl, Colours.jumperColour, o, 0);
        }
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);

        graph.init(gl, 4096 / 2 + 8);

        initialised = true;
    }
}
