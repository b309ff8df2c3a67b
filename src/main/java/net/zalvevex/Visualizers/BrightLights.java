/*
 * Draws a circle in the matching note colour, at a random position, for every note detection
 * reported by the analysis in each of 12 bands. It does this only while the window level is above
 * the silence level. The previous frame is then blended back slightly enlarged, with the
 * enlargement growing with loudness, which leaves fading trails. The result is shown on screen and
 * the buffers are swapped.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.util.Random;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.BlendSquareTextureShape;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.CircleShape;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Wrapper;

public class BrightLights extends Visualizer_Accumulation {
    CircleShape circleShape = new CircleShape();
    BlendSquareTextureShape blendSquareTexture = new BlendSquareTextureShape();
    Random random = new Random();
    RecorderAnalysis recorderAnalysis = new RecorderAnalysis();

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
        circleShape.release(gl);
        blendSquareTexture.dispose(gl);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        bindWrite(gl);

        recorderAnalysis.update(scene.elapsedMillis / 1000.0f, scene.recorder);

        // The amount above silence is divided by 28 and clamped to [0, 1]. A margin of 14 gives
        // 0.5, so blendRatio is 0.1 and the feedback scale becomes 1.01.
        double level = (recorderAnalysis.windowLevel - recorderAnalysis.silenceLevel) / 28.0f;
        level = Math.max(0,level);
        level = Math.min(1.0,level);
        float blendRatio = ((float)level)*0.2f;

        if (recorderAnalysis.windowLevel > recorderAnalysis.silenceLevel) {
            gl.enable(GL_Wrapper.BLEND);
            gl.setBlendFunc(GL_Wrapper.SRC_ALPHA, GL_Wrapper.ONE_MINUS_SRC_ALPHA);

            // Replaced by the note colour inside the loop whenever a band has a detection, so this
            // random colour is never drawn.
            float[] color = Colours.randomColour();

            float[] matrix = GL_Matrix.identity();

            // One circle for each note detection in each band. The matrix starts afresh for
            // each circle, so each is placed independently and drawn at 0.2 scale.
            for (int i = 0; i < 12; i++) {
                for(int j = 0;j<recorderAnalysis.bandCounts[i];j++) {
                    color = Candidate.noteColour(i);
                    matrix = GL_Matrix.translate(GL_Matrix.identity(), (random.nextFloat() * 2) - 1, (random.nextFloat() * 2) - 1, 0);
                    matrix = GL_Matrix.scale(matrix, 0.2f, 0.2f, 1);
                    circleShape.draw(gl, matrix, 0, color);
                }
            }
        }

        bindRead(gl);

        float[] mvpMatrix;
        mvpMatrix = GL_Matrix.identity();
        gl.enable(GL_Wrapper.BLEND);
        gl.setBlendFunc(GL_Wrapper.SRC_ALPHA, GL_Wrapper.ONE_MINUS_SRC_ALPHA);

        float[] matrix = GL_Matrix.identity();
        matrix = GL_Matrix.scale(matrix, 1 + blendRatio * 0.1f, 1 + blendRatio * 0.1f, 1);
        // Feeds `textures[flip]` back into the target bound by `bindRead`, scaled from 1.0 up to
        // at most 1.02.
        blendSquareTexture.draw(gl, matrix, textures[flip], 0.995f);

        gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, 0);
        gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);

        gl.checkError("display().3");

        matrix = GL_Matrix.identity();
        // Draws the other buffer to the screen before `swap` exchanges them.
        scene.squareTexture.draw(gl, matrix, textures[flip ^ 1]);
        swap();
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);
        circleShape.init(gl);
        blendSquareTexture.init(gl);
        initialised = true;
    }
}
