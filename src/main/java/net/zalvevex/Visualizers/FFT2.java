/*
 * Shows the recorder's window buffer as a white line graph in the upper half of the view and
 * recorder.spectrum in the lower half. Both are drawn with the scene's shared graph shape, with -1
 * and 1 passed as range arguments. Each half uses a transform that moves it half a unit vertically
 * and halves its height.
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

public class FFT2 extends Visualizer {

    RoundedSquareShape barShape = new RoundedSquareShape();

    SolidCircleShape dotShape = new SolidCircleShape();

    float[] peaks = new float[Recorder.defaultBufferSize];

    float[] heights = new float[Recorder.defaultBufferSize];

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
        Recorder recorder = scene.recorder;

        ////////////
        /// DRAW WINDOW TOP
        ////////////

        float[] matrix = GL_Matrix.identity();
        matrix = GL_Matrix.translate(matrix, 0, .5f, 0);
        matrix = GL_Matrix.scale(matrix, 1.0f, 0.5f, 1);

        // Uses the same graph shape and range as the spectrum below; only the data array and the
        // vertical shift differ.
        scene.graphShape.draw(gl, recorder.window, matrix, -1, 1, Colours.white);


        ////////////
        /// DRAW SPECTRUM BOTTOM
        ////////////

        matrix = GL_Matrix.identity();
        // The negative shift places the spectrum graph below the window graph.
        matrix = GL_Matrix.translate(matrix, 0, -.5f, 0);
        matrix = GL_Matrix.scale(matrix, 1.0f, 0.5f, 1);

        scene.graphShape.draw(gl, recorder.spectrum, matrix, -1, 1, Colours.white);


    }


    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        // The base setup runs before the shapes get their GL resources.
        super.init(gl, scene, width, height);

        barShape.init(gl);
        dotShape.init(gl);

        initialised = true;
    }
}
