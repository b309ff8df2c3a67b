/*
 * Draws the recorder's frame history as stacked rows, one row per ring-buffer slot. For each row,
 * the first 64 bins of recorder.history become a bar strip in which any value above 5000 shows as
 * a full 5000 and everything else as zero. Each bin with a nonzero indexHistory count gets its
 * note name drawn at a horizontal position derived from the note's frequency. It uses the scene's
 * shared graph and font shapes and owns no GL resources of its own.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.specificProgram.GL_Wrapper;

/**
 * Displays peaks in the frequency spectrum, labels them with note names
 */
public class PeaksAndPitches extends Visualizer {
    float[] levels = new float[Recorder.defaultBufferSize];

    public PeaksAndPitches() {

    }

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);

    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        Recorder recorder = scene.recorder;


        // Row i reads ring slot (i + writeIndex) % frameCount, so the slot at writeIndex is drawn
        // first, at the bottom.
        int start = recorder.writeIndex;
        for (int i = 0; i < recorder.frameCount; i++) {
            // A fresh 64-entry array for each row, so bins at or below 5000 stay 0.
            levels = new float[64];
            int y = (i + start) % recorder.frameCount;

            // Converts the slot number into the start of that frame's block in the flattened
            // history arrays.
            y *= Recorder.defaultBufferSize;

            for (int x = 0; x < 64; x++) {
                if (recorder.history[y + x] > 5000) levels[x] = 5000;
            }

            float[] matrix = GL_Matrix.identity();
            // Row i sits at y = 2i/frameCount - 1, spreading the rows upward from -1; e.g. with 32
            // frames, row 16 sits at 0.
            matrix = GL_Matrix.translate(matrix, 0, 2f * i / recorder.frameCount - 1, 0);
            matrix = GL_Matrix.scale(matrix, 1, 1f / recorder.frameCount, 0);
            scene.graphShape.draw(gl, levels, matrix, -5000, 5000, Colours.white);


            for (int x = 0; x < 64; x++) {
                if (recorder.indexHistory[y + x] > 0) {
                    String noteName = Recorder.noteName(x);
                    // 44100 is the sample rate
                    float screenX = Candidate.noteFrequency(x) * Recorder.defaultBufferSize * 2f / 44100f * 2f / 64 - 1f;
                    matrix = GL_Matrix.identity();
                    matrix = GL_Matrix.translate(matrix, screenX, 2f * i / recorder.frameCount - 1, 0);
                    matrix = GL_Matrix.scale(matrix, 0.7f, 0.7f, 1f);

                    scene.fontShape.draw(gl, matrix, noteName,  0, 0);
                }
            }
        }
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);

        initialised = true;
    }
}
