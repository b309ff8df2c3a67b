/*
 * Draws a circular waveform from 512 samples taken around the middle of the recorder window. It
 * feeds the previous frame back slightly enlarged and shifted up, which produces a glow. Every
 * beat period, the most-detected note among the 12 bands becomes the new target colour. Between
 * periods, the line colour blends from the previous target to that target. A gradient circle below
 * the centre pulses in that colour with a brightness set by beat strength.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.GradientCircleShape;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.graph.CircularGraphShape;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Button extends Visualizer_Accumulation2 {
    CircularGraphShape circularGraph = new CircularGraphShape();
    GradientCircleShape gradientCircle = new GradientCircleShape();
    int sampleCount = 512;
    float[] samples = new float[sampleCount];
    RecorderAnalysis recorderAnalysis = new RecorderAnalysis();
    public int frameCount = 0;
    /**
     * Holds per-note detection counts gathered since the last colour change, and is zeroed when a
     * period ends.
     */
    public int[] beatCounts = new int[12];
    /**
     * Length in seconds of one colour transition. It stays 2 until a beat candidate exists.
     */
    public float beatPeriod = 2.0f;
    public float lastBeatTime = 0;
    public float[] previousColour = new float[3];
    public float[] targetColour = new float[3];

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
        circularGraph.release(gl);
        gradientCircle.release(gl);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);
        super.bindWrite(gl);

        Recorder recorder = scene.recorder;

        int bi = recorder.writeIndex;

        float sum = 0;
        int count = 0;
        // Averages `bandTotals` over fftSize - 1 entries, starting at `sampleOffset` and wrapping
        // modulo `fftSize`.
        for (int i = 0; i < recorder.fftSize - 1; i++) {
            int offset = (recorder.sampleOffset + i) % recorder.fftSize;
            sum += recorder.bandTotals[offset];
            count++;
        }
        sum = sum / (float)count;

        // Steps back one frame. Java's `%` keeps the sign, so a write index of 0 gives -1, which
        // the next line maps to frameCount - 1.
        bi = (bi - 1) % recorder.frameCount;
        bi = bi == (-1) ? recorder.frameCount - 1 : bi;

        float[] MVP = GL_Matrix.identity();
        MVP = GL_Matrix.translate(MVP, 0, 0, 0);
        MVP = GL_Matrix.scale(MVP, 1, 1, 1);

        float max = 0;

        int offset = bi * 4096 / 4;
        // Centres the 512-sample slice on the middle of a buffer of `Recorder.defaultBufferSize`
        // samples.
        int startIndex = (Recorder.defaultBufferSize / 2) - (sampleCount / 2);

        for (int i = 0 + startIndex; i < sampleCount + startIndex; i++) {
            samples[i - startIndex] = recorder.window[i];
            max = Math.max(max, samples[i - startIndex]);
        }

        float loudness;
        if(sum/400.0f>0.1f) {
            loudness = recorder.window[0];
        } else {
            loudness = recorder.window[0];
        }

        // The graph range is symmetric at twice the slice's maximum sample.
        float maxRange = max*2.0f;
        float beatStrength = 0;

        if(recorder.beatDetector.firstCandidate!=null) {
            // Sets the period to 60 / position, so a position of 120 gives a period of 0.5.
            beatPeriod = 60.0f/recorder.beatDetector.firstCandidate.position;
            beatStrength = (float)((Math.sin(recorder.beatDetector.firstCandidate.strength)+1)/2);
        }

        recorderAnalysis.update(scene.elapsedMillis / 1000.0f, scene.recorder);
        for(int i = 0;i<12;i++) {
            beatCounts[i]+=recorderAnalysis.bandCounts[i];
        }

        float[] lineColour;
        if((scene.elapsedMillis/1000.0f)>(lastBeatTime+beatPeriod)) {
            lastBeatTime = scene.elapsedMillis / 1000.0f;

            // Finds the note with the most counts and zeroes every count along the way. Because
            // the test is strictly greater, ties go to the lowest index. For counts {2, 5, 5, 0,
            // ...}, note 1 wins.
            int maxVal = beatCounts[0];
            int maxCount = 0;
            beatCounts[0] = 0;

            // The previous colour now refers to the old target array, and the next target is taken
            // from `Candidate.noteColour`.
            previousColour = targetColour;

            for(int i = 1;i<12;i++) {
                if(beatCounts[i]>maxVal) {
                    maxVal = beatCounts[i];
                    maxCount = i;
                }
                beatCounts[i] = 0;
            }

            lineColour = previousColour;
            targetColour = Candidate.noteColour(maxCount);
        } else {
            // The blend fraction rises from 0 at the start of the period toward 1 at its end.
            lineColour = Colours.blend(previousColour,targetColour,((scene.elapsedMillis/1000.0f)-lastBeatTime)/beatPeriod);
        }

        gl.setLineWidth(5.0f);

        circularGraph.draw(gl, samples, MVP, -maxRange, maxRange, lineColour);

        super.bindRead(gl);

        gl.setClearColorArray(Colours.black);

        float[] mvpMatrix = GL_Matrix.translate(MVP, 0, 0.02f, 0);
        mvpMatrix = GL_Matrix.scale(mvpMatrix, 1.03f, 1.03f, 1);

        // SRC_ALPHA with ZERO replaces the destination with the source scaled by its alpha, so the
        // feedback copy overwrites rather than accumulates.
        gl.setBlendFunc(GL_Wrapper.SRC_ALPHA, GL_Wrapper.ZERO);
        gl.enable(GL_Wrapper.BLEND);
        gl.disable(GL_Wrapper.DEPTH_TEST);

        scene.blendSquare2.draw(gl, mvpMatrix, textures[flip], 0.97f);

        gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, 0);
        gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);
        gl.disable(GL_Wrapper.DEPTH_TEST);
        gl.disable(GL_Wrapper.BLEND);
        gl.checkError("display().3");

        float[] matrix = GL_Matrix.identity();
        scene.squareTexture.draw(gl, GL_Matrix.identity(), textures[flip ^ 1]);

        // BeatColour
        float[] color = Colours.blend(Colours.black,lineColour,beatStrength);

        // Speed Beat
        {
            // The pulse circle sits at y = -0.5 and is drawn at 0.4 scale, on top of the screen
            // image.
            matrix = GL_Matrix.translate(GL_Matrix.identity(), 0, -0.5f, 0);
            matrix = GL_Matrix.scale(matrix, 0.4f, 0.4f, 1);

            gl.enable(GL_Wrapper.BLEND);
            gradientCircle.draw(gl,matrix,0,color);
        }

        int detectedPulses = recorder.beatDetector.firstCandidate != null ? 1 : 0;

        if(detectedPulses!=0) {
            matrix = GL_Matrix.identity();
            matrix = GL_Matrix.translate(matrix, 0, 0.8f, 0);
            matrix = GL_Matrix.scale(matrix, 1, 1, 1);
        }

        super.swap();
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);
        // The graph is sized for exactly `sampleCount` points, matching the length of `samples`.
        circularGraph.init(gl, sampleCount);
        gradientCircle.init(gl);
        recorderAnalysis.resetHistory();
        initialised = true;
    }
}
