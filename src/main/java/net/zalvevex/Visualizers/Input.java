/*
 * Draws three stacked graphs of the recorder's current data, each with a centred text label. The
 * raw samples go at the top, the spectrum in the middle and the window array at the bottom. render
 * reads recorder fields directly each frame, and init only marks the visualizer initialised.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.FontShape4;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Input extends Visualizer {
  float[] samples = new float[Recorder.defaultBufferSize];

  @Override
  public void release(GL_Wrapper gl) {
    super.release(gl);
  }

  @Override
  public void render(GL_Wrapper gl, AudioLab_Scene scene) {
    super.render(gl, scene);
    Recorder recorder = scene.recorder;
    float[] modelMatrix = GL_Matrix.identity();
    float translateX = 0f;
    float translateY = 0.5f;
    float translateZ = 0;
    // Graph centred at y 0.5 and squashed to a third of its height, with samples plotted on a -1
    // to 1 range.
    modelMatrix = GL_Matrix.translate(modelMatrix, translateX, translateY, translateZ);
    float scaleX = 1;
    float scaleY = 0.333f;
    float scaleZ = 1;
    modelMatrix = GL_Matrix.scale(modelMatrix, scaleX, scaleY, scaleZ);
    scene.graphShape.draw(gl, recorder.samples, modelMatrix, -1, 1, Colours.white);
    float[] textModelMatrix = GL_Matrix.identity();
    float textTranslateX = 0f;
    float textTranslateY = 0.7f;
    float textTranslateZ = 0;
    // Each label sits 0.2 above its graph's centre: 0.7 here, then 0.2 and -0.3 for the next two.
    textModelMatrix = GL_Matrix.translate(textModelMatrix, textTranslateX, textTranslateY, textTranslateZ);
    float textScaleX = 1;
    float textScaleY = 1f;
    float textScaleZ = 1;
    textModelMatrix = GL_Matrix.scale(textModelMatrix, textScaleX, textScaleY, textScaleZ);
    scene.fontShape.draw(gl, textModelMatrix, "Sound Wave", FontShape4.HAlign.CENTER);
    // Called after the waveform is drawn and before the spectrum and window graphs.
    recorder.previousFrameIndex();
    modelMatrix = GL_Matrix.identity();
    translateX = 0f;
    translateY = 0;
    translateZ = 0;
    modelMatrix = GL_Matrix.translate(modelMatrix, translateX, translateY, translateZ);
    scaleX = 1;
    scaleY = 0.333f;
    scaleZ = 1;
    modelMatrix = GL_Matrix.scale(modelMatrix, scaleX, scaleY, scaleZ);
    // The spectrum here and the window at y -0.5 both use a -10 to 10 range, ten times the
    // waveform's.
    scene.graphShape.draw(gl, recorder.spectrum, modelMatrix, -10, 10, Colours.white);
    textModelMatrix = GL_Matrix.identity();
    textTranslateX = 0f;
    textTranslateY = 0.2f;
    textTranslateZ = 0;
    textModelMatrix = GL_Matrix.translate(textModelMatrix, textTranslateX, textTranslateY, textTranslateZ);
    textScaleX = 1;
    textScaleY = 1f;
    textScaleZ = 1;
    textModelMatrix = GL_Matrix.scale(textModelMatrix, textScaleX, textScaleY, textScaleZ);
    scene.fontShape.draw(gl, textModelMatrix, "FFT", FontShape4.HAlign.CENTER);
    modelMatrix = GL_Matrix.identity();
    translateX = 0f;
    translateY = -0.5f;
    translateZ = 0;
    modelMatrix = GL_Matrix.translate(modelMatrix, translateX, translateY, translateZ);
    scaleX = 1;
    scaleY = 0.333f;
    scaleZ = 1;
    modelMatrix = GL_Matrix.scale(modelMatrix, scaleX, scaleY, scaleZ);
    scene.graphShape.draw(gl, recorder.window, modelMatrix, -10, 10, Colours.white);
    textModelMatrix = GL_Matrix.identity();
    textTranslateX = 0f;
    textTranslateY = -0.3f;
    textTranslateZ = 0;
    textModelMatrix = GL_Matrix.translate(textModelMatrix, textTranslateX, textTranslateY, textTranslateZ);
    textScaleX = 1;
    textScaleY = 1f;
    textScaleZ = 1;
    textModelMatrix = GL_Matrix.scale(textModelMatrix, textScaleX, textScaleY, textScaleZ);
    scene.fontShape.draw(gl, textModelMatrix, "Autocorrelation", FontShape4.HAlign.CENTER);
  }

  @Override
  public void init(GL_Wrapper gl, AudioLab_Scene scene, int windowWidth, int windowHeight) throws IOException,
      ClassNotFoundException, IllegalAccessException, InstantiationException {
    super.init(gl, scene, windowWidth, windowHeight);
    initialised = true;
  }
}
