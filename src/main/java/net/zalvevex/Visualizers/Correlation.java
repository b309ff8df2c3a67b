/*
 * Draws one pair of graphs per recorder frame each render, shaded from near black toward white in
 * visit order so the frame at writeIndex is drawn last, in white. The upper graph takes the first
 * 128 values of recorder.window and the lower the first 128 values of that frame in fftBuffer.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Correlation extends  Visualizer {

    /**
     * Each frame of fftBuffer needs at least this many values, or the reads spill into the next
     * frame.
     */
    int sampleCount = 128;
    float[] leftWave = new float[sampleCount];
    float[] rightWave = new float[sampleCount];

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        Recorder recorder = scene.recorder;
        int wi = recorder.writeIndex;
        // With l running from 1 to frameCount, (wi + l) % frameCount visits every frame once and
        // ends on writeIndex; with four frames and writeIndex 2 the order is 3, 0, 1, 2.
        for (int l = 1; l < recorder.frameCount+1 ; l++) {

            float[] leftSignal = new float[sampleCount];
            float[] rightSignal = new float[sampleCount];



            // index of the l-th frame after the write position
            int fi = ((wi + l) % (recorder.frameCount)) *  Recorder.defaultBufferSize;


            for (int i = 0; i < sampleCount; i++) {
                leftSignal[i] = recorder.window[i];
                rightSignal[i] = recorder.fftBuffer[fi +  i];
            }

            // colour spectrum
            float fraction = ((float)l)/((float)recorder.frameCount);
            float[] color =  Colours.blend( Colours.black,  Colours.white, fraction );

            float[] identity = GL_Matrix.identity();
            float[] translate = GL_Matrix.translate(GL_Matrix.identity(),0,0.5f,0);
            float[] scale = GL_Matrix.scale(translate,1,0.5f,0);
            scene.graphShape.draw(gl, leftSignal, scale, -0.1f, 0.1f, color);

            translate = GL_Matrix.translate(GL_Matrix.identity(),0,-0.5f,0);
            scale = GL_Matrix.scale(translate,1,0.5f,0);
            scene.graphShape.draw(gl, rightSignal, scale, -0.1f, 0.1f, color);

        }

    }




    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height)

            throws IOException, ClassNotFoundException,
            IllegalAccessException, InstantiationException

    {
        super.init(gl, scene, width, height);

        initialised = true;

    }
}
