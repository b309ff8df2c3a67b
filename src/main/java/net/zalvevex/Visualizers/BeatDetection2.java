/*
 * Shows the beat detector's latest stored spectrum together with markers for its candidates.
 * render only hands off to drawSpectrum in white. drawSpectrum picks the newest history slot and
 * works out how many bins to show from the sample rate, buffer size and FFT size. It fills power
 * and imaginary-part arrays for those bins and graphs them. It then places up to five top
 * candidates, plus the primary, secondary and tertiary candidates, along the shared bin axis.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.util.HashMap;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.BeatDetection.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.FontShape4;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.graph.ColouredGraphShape;
import net.zalvevex.specificProgram.GL_Wrapper;

public class BeatDetection2 extends Visualizer {
    ColouredGraphShape graph = new ColouredGraphShape();

    /**
     * The arrays hold 1024 entries, so the renderPoints computed in drawSpectrum must stay at or
     * below 1024.
     */
    int pointCount = 1024;
    float[] powers = new float[pointCount];
    float[] imaginaryParts = new float[pointCount];

    /**
     * Declares no members. jumpers starts empty and nothing in this class adds to it.
     */
    public class Jumper {
    }

    public HashMap<Integer, Jumper> jumpers = new HashMap<>();

    private void drawCandidate(GL_Wrapper gl, AudioLab_Scene scene, Candidate candidate, int renderPoints) {
        float[] o;

        if(candidate != null) {

            o = GL_Matrix.identity();
            // x = -1 + 2·bin/renderPoints spreads bins 0 to renderPoints across the screen. y
            // starts at -0.4 and moves 0.1 for every π radians of phase, so a phase of -π gives
            // -0.5.
            o = GL_Matrix.translate(o, -1 + candidate.bin * 2.0f / renderPoints, (float)(-0.4f + candidate.phase * 0.1f / Math.PI), 0);
            o = GL_Matrix.scale(o, 0.02f, 0.02f, 1);
            scene.square.draw(gl, Colours.orange, o, 0);

            // A red square at the fixed height -0.25 marks on-beat candidates.
            if (candidate.onBeat) {
                o = GL_Matrix.identity();
                o = GL_Matrix.translate(o, -1 + candidate.bin * 2.0f / renderPoints, -0.25f, 0);
                o = GL_Matrix.scale(o, 0.02f, 0.02f, 1);
                scene.square.draw(gl, Colours.red, o, 0);
            }
        }
    }

    /**
     * colour tints both spectrum graphs. The candidate markers keep their fixed colours.
     */
    private void drawSpectrum(GL_Wrapper gl, Recorder r, AudioLab_Scene scene, float[] colour) {
        float[] o;
        long currentTime = scene.elapsedMillis;

        o = GL_Matrix.identity();

        // floorMod keeps the previous history slot non-negative when correlationIndex is 0.
        int index = MyMath.floorMod(r.beatDetector.correlationIndex - 1, r.beatDetector.correlationFrames);

        // Integer division truncates, so freqCoverage can fall below the sample rate, e.g. 44100 /
        // 1024 = 43 and 43 * 1024 = 44032.
        int binSize = r.sampleRate / Recorder.defaultBufferSize;
        float freqCoverage = ((float)Recorder.defaultBufferSize * binSize);
        float stretchFactor = r.sampleRate * 0.998458f / freqCoverage;

        float scaledBufferLength = Recorder.defaultBufferSize * stretchFactor;
        float bufferSeconds = scaledBufferLength / r.sampleRate;

        // renderPoints both limits the fill loops and sets the x spacing of markers. The cast
        // truncates toward zero.
        int renderPoints = (int)(r.beatDetector.fftSize * 250 * bufferSeconds / 60);

        for(int i=0; i<renderPoints; i++) {
            // Squared magnitude of each bin, taken from the two component arrays of the chosen
            // slot.
            powers[i] = (float)(r.beatDetector.spectra[index][0][i] * r.beatDetector.spectra[index][0][i] + r.beatDetector.spectra[index][1][i] * r.beatDetector.spectra[index][1][i]);
        }

        for(int i=0; i<renderPoints; i++) {
            imaginaryParts[i] = (float)r.beatDetector.spectra[index][1][i];
        }

        o = GL_Matrix.identity();
        o = GL_Matrix.translate(o, 0, -0.2f, 0);
        o = GL_Matrix.scale(o, 1, 0.8f, 1);
        // Only indices from 0 up to renderPoints are drawn, so entries beyond that, left from a
        // larger earlier count, never appear.
        graph.draw(gl, powers, o, -500000.0f, 500000.0f, colour, 0, renderPoints);

        o = GL_Matrix.identity();
        o = GL_Matrix.translate(o, 0, -0.8f, 0);
        o = GL_Matrix.scale(o, 1, 1, 1);
        graph.draw(gl, imaginaryParts, o, -5000.0f, 5000.0f, colour, 0, renderPoints);

        Candidate[] candidates = r.beatDetector.topCandidates;

        // At most five rows are drawn. A missing array, a short array or null entries are skipped.
        // Each row drops 0.1 and shrinks 5%, e.g. row 4 is at y 0.3 with scale 0.8.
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

                    // A second green square 0.1 lower flags an on-beat top candidate.
                    if (z.onBeat) {
                        o = GL_Matrix.identity();
                        o = GL_Matrix.translate(o, -1 + z.bin * 2.0f / renderPoints, 0.1f, 0);
                        o = GL_Matrix.scale(o, 0.02f, 0.02f, 1);
                        scene.square.draw(gl, Colours.green, o, 0);
                    }
                }
            }
        }

        // drawCandidate skips null candidates, so any of these three may be absent.
        drawCandidate(gl, scene, r.beatDetector.primaryCandidate, renderPoints);
        drawCandidate(gl, scene, r.beatDetector.secondaryCandidate, renderPoints);
        drawCandidate(gl, scene, r.beatDetector.tertiaryCandidate, renderPoints);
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

        o = GL_Matrix.identity();

        drawSpectrum(gl, r, scene, Colours.white);

    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);

        // The graph is sized for 2056 points, while only renderPoints of them are passed each
        // frame.
        graph.init(gl, 4096 / 2 + 8);

        initialised = true;
    }
}
