/*
 * Draws an audio analysis screen each frame with a title, captions, the recorder's window buffer
 * graphed in the lower part and, once the recorder's autocorrelator has a correlation, the
 * magnitude of each of its complex bins graphed in the upper part. init and release defer to the
 * base class, and init also marks the visualizer initialised.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.FontShape4;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Autocorrelation extends Visualizer {
    /**
     * Scratch buffer reused every frame so render allocates nothing new. Its length fixes how many
     * bins are read from the correlation.
     */
    float[] magnitudes = new float[Recorder.defaultBufferSize];

    public Autocorrelation() {

    }

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);
        Recorder r = scene.recorder;

        float[] o = GL_Matrix.identity();

        o = GL_Matrix.identity();
        o = GL_Matrix.translate(o, 0.0f, 0.7f, 0.0f);
        o = GL_Matrix.scale(o, 1.0f, 1.0f, 1.0f);
        scene.fontShape.draw(gl, o, "Autocorrelation FFT", FontShape4.HAlign.CENTER);

        r.previousFrameIndex();
        o = GL_Matrix.identity();
        o = GL_Matrix.translate(o, 0, 0, 0);
        o = GL_Matrix.scale(o, 1, 0.333f, 1);
        o = GL_Matrix.identity();
        o = GL_Matrix.translate(o, 0.0f, 0.2f, 0.0f);
        o = GL_Matrix.scale(o, 1.0f, 1.0f, 1.0f);
        scene.fontShape.draw(gl, o, "FFT", FontShape4.HAlign.CENTER);

        o = GL_Matrix.identity();
        o = GL_Matrix.translate(o, 0.0f, -0.5f, 0.0f);
        o = GL_Matrix.scale(o, 1.0f, 0.333f, 1.0f);
        // The window samples are plotted against a -10 to 10 value range, squashed to a third of
        // the height and centred at y -0.5.
        scene.graphShape.draw(gl, r.window, o, -10.0f, 10.0f, Colours.white);

        o = GL_Matrix.identity();
        o = GL_Matrix.translate(o, 0.0f, -0.3f, 0.0f);
        o = GL_Matrix.scale(o, 1.0f, 1.0f, 1.0f);
        scene.fontShape.draw(gl, o, "Autocorrelation", FontShape4.HAlign.CENTER);

        // Until the autocorrelator has a result the upper graph is skipped, leaving only the
        // labels and the window graph.
        if(r.autoCorrelator.correlation != null) {
            for(int i=0; i<Recorder.defaultBufferSize; i++) {
                // Magnitude of each complex bin, e.g. real 3 and imaginary 4 give 5; correlation[0]
                // and correlation[1] must hold at least defaultBufferSize entries.
                double len = Math.sqrt((r.autoCorrelator.correlation[0][i] * r.autoCorrelator.correlation[0][i]) + (r.autoCorrelator.correlation[1][i] * r.autoCorrelator.correlation[1][i]));
                magnitudes[i] = (float)len;
            }

            o = GL_Matrix.identity();
            o = GL_Matrix.translate(o, 0, 0.5f, 0);
            o = GL_Matrix.scale(o, 1, 0.333f, 1);

            // Magnitudes are never negative, so of the -1 to 1 range passed here only the upper
            // half can be reached.
            scene.graphShape.draw(gl, magnitudes, o, -1.0f, 1.0f, Colours.white);
        }
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);
        // Raised only after super.init has returned without throwing.
        initialised = true;
    }
}
