/*
 * Draws two views of the recorder's spectrum. The upper half holds a white line graph of
 * recorder.spectrum. The lower half holds one green bar per frequency bin, taken from the most
 * recent frame in recorder.spectrumHistory, with a black dot at that bin's current volume. Each
 * bar shows a held peak that stays for one second and then sinks at one fifth per second; the
 * peaks, heights and peakTimes arrays carry that state from frame to frame. init must run before
 * render so both shapes have their GL resources.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RoundedSquareShape;
import net.zalvevex.commonProgram.SolidCircleShape;
import net.zalvevex.specificProgram.GL_Wrapper;

public class FFT extends Visualizer {

    RoundedSquareShape barShape = new RoundedSquareShape();

    SolidCircleShape dotShape = new SolidCircleShape();

    /**
     * Last volume that set a new peak for each bin. These arrays are indexed by bin up to
     * recorder.spectrumSize, so that size must not exceed Recorder.defaultBufferSize.
     */
    float[] peaks = new float[Recorder.defaultBufferSize];

    float[] heights = new float[Recorder.defaultBufferSize];

    /**
     * Time in seconds when each bin's peak was last set, compared against scene.elapsedMillis
     * converted to seconds.
     */
    float[] peakTimes = new float[Recorder.defaultBufferSize];

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
    }

    /**
     * This is the primary rendering loop.
     */
    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);
        //display spectrum
        Recorder recorder = scene.recorder;

        ////////////
        /// DRAW SPECTRUM TOP
        ////////////

        float[] matrix = GL_Matrix.identity();
        // Shifts up by half and halves the height so the graph sits in the upper half.
        matrix = GL_Matrix.translate(matrix, 0, .5f, 0);
        matrix = GL_Matrix.scale(matrix, 1.0f, 0.5f, 1);

        //draw the spectrum as a graph
        scene.graphShape.draw(gl, recorder.spectrum, matrix, -10, 10, Colours.white, 0, recorder.spectrumSize);


        ////////////
        /// DRAW SPECTRUM BOTTOM
        ////////////

        matrix = GL_Matrix.identity();
        matrix = GL_Matrix.translate(matrix, 0, -.5f, 0);
        matrix = GL_Matrix.scale(matrix, 1.0f, 0.5f, 1);


        //draw one bar per bin with falling peaks, plus a dot at the current volume
        int h = recorder.previousFrameIndex();
        float time = (float) scene.elapsedMillis / 1000.0f;
        for (int i = 0; i < recorder.spectrumSize; i++) {
            //work out volume
            int index = recorder.spectrumSize * h + i;
            float volume = Math.abs(recorder.spectrumHistory[index] / 100.0f);

            // The peak is held for one second and then falls linearly. A peak of 0.8 set at 10 s
            // reads 0.8 until 11 s, 0.7 at 11.5 s, and 0 from 15 s on, where the clamp holds it.
            if (time >= peakTimes[i] + 1) {
                float timeSince = time - peakTimes[i] - 1;
                heights[i] = peaks[i] - timeSince / 5;
                heights[i] = Math.max(0.0f, heights[i]);
            } else {
                heights[i] = peaks[i];
            }

            // A volume at or above the falling bar replaces the peak and restarts the one-second
            // hold from this frame.
            if (volume >= heights[i]) {
                peaks[i] = volume;
                peakTimes[i] = time;
                heights[i] = volume;
            }

            float[] matrix2 = GL_Matrix.identity();
            // 2 * i / spectrumSize - 1 spreads bins over x from -1 to just under 1; with 256 bins,
            // bin 128 sits at x = 0.
            matrix2 = GL_Matrix.translate(matrix2, 2 * i / (float) recorder.spectrumSize - 1, heights[i] - .5f, 0);
            // The width is one bin's share less 0.001, so neighbouring bars keep a small gap.
            matrix2 = GL_Matrix.scale(matrix2, 1 / (float) recorder.spectrumSize - 0.001f, heights[i], 1);
            // Applies the lower-half placement on top of the per-bin transform.
            matrix2 = GL_Matrix.multiply(matrix, matrix2);
            barShape.draw(gl, Colours.green, matrix2, 0.1f, 0);

            float size = 1 / (float) recorder.spectrumSize - 0.001f;
            matrix2 = GL_Matrix.identity();
            matrix2 = GL_Matrix.translate(matrix2, 2 * i / (float) recorder.spectrumSize - 1, volume - .5f, 0);
            matrix2 = GL_Matrix.scale(matrix2, size, size, 1);
            matrix2 = GL_Matrix.multiply(matrix, matrix2);
            dotShape.draw(gl, matrix2, 0, Colours.black);

        }
    }


    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);

        barShape.init(gl);
        dotShape.init(gl);

        initialised = true;
    }
}
