/*
 * Builds a swirling trail from the note bands using the paired textures of
 * Visualizer_Accumulation. While sound is above the silence level, render draws a circle per
 * active band into the write target, placed on a small ring that turns with time. It then draws
 * textures[flip] through blendShape, rotated by a small level-dependent angle and scaled up
 * slightly. Finally it draws textures[flip ^ 1] to the screen and calls swap(), so the two
 * textures change roles next frame.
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

public class Funnel extends Visualizer_Accumulation {
    CircleShape circleShape = new CircleShape();
    BlendSquareTextureShape blendShape = new BlendSquareTextureShape();

    Random random = new Random();
    RecorderAnalysis analysis = new RecorderAnalysis();

    /**
     * Twelve entries, one per note band.
     */
    boolean[] activeFlags = new boolean[12];

    /******************************************************************************************************************
     * Release Code
     ******************************************************************************************************************/
    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
        circleShape.release(gl);
        blendShape.dispose(gl);
    }

    /******************************************************************************************************************
     * Drawing and Updating Code
     ******************************************************************************************************************/

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        bindWrite(gl);

        // Must run before angle and alpha are derived from windowLevel and silenceLevel.
        analysis.update((float) scene.elapsedMillis / 1000, scene.recorder);
        // Maps the level above silence to a small rotation: 0 gives -π/100, 14 gives 0 and 28
        // gives +π/100 radians, so quiet passages turn the trail one way and loud ones the other.
        float angle = (float) ((analysis.windowLevel - analysis.silenceLevel) / 28.0f * 2 * Math.PI - Math.PI) / 100.0f;

        if (analysis.windowLevel > analysis.silenceLevel) {
            gl.enable(GL_Wrapper.GL_BLEND);
            gl.setBlendFunc(gl.SRC_ALPHA, gl.ONE_MINUS_SRC_ALPHA);

            float[] iColor = Colours.randomColour();

            float[] matrix = GL_Matrix.identity();
            for (int i = 0; i < 12; i++) {
                int nBand = analysis.bandCounts[i];
                if (nBand > 0) {
                    // Radius grows with the square root of the band count; a count of 4 gives
                    // 0.05.
                    float volume = (float) (Math.sqrt(analysis.bandCounts[i]) * 0.05f / 2);
                    float[] aColor = Candidate.noteColour(i);

                    // The twelve bands sit 30 degrees apart on a ring of radius 0.05.
                    double iAngle = i * 2 * Math.PI / (float) 12;

                    float tx = (float) (Math.sin(iAngle) / 20.0);
                    float ty = (float) (Math.cos(iAngle) / 20.0);
                    // The matrix is reset for each circle, so each circle's rotation, offset
                    // and scale are applied on their own.
                    matrix = GL_Matrix.rotate(GL_Matrix.identity(), (-scene.elapsedMillis / 1000.0f), 0, 0, 1);
                    matrix = GL_Matrix.translate(matrix, tx, ty, 0);
                    matrix = GL_Matrix.scale(matrix, volume, volume, 1);

                    circleShape.draw(gl, matrix, 0, aColor);
                }
            }
        }
        bindRead(gl);

        gl.enable(GL_Wrapper.GL_BLEND);
        gl.setBlendFunc(gl.SRC_ALPHA, gl.ONE_MINUS_SRC_ALPHA);

        // The clamped level fraction times 1.5 gives a range of 0 to 1.5. A level 14 above silence
        // gives 0.75 and a scale of 1.075.
        float alpha = Math.min(1, Math.max(0, (analysis.windowLevel - analysis.silenceLevel) / 28.0f)) * 1.5f;

        float[] matrix = GL_Matrix.identity();
        matrix = GL_Matrix.rotate(matrix, angle, 0, 0, 1);

        float scale = 1 + alpha * 0.1f;
        matrix = GL_Matrix.scale(matrix, scale, scale, 0);
        blendShape.draw(gl, matrix, textures[flip], 0.997f);

        gl.bindFramebuffer(gl.FRAMEBUFFER, 0);
        gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);
        gl.checkError("display().3");

        // The other texture of the pair goes to the screen, after the default framebuffer and full
        // viewport are restored.
        scene.squareTexture.draw(gl, GL_Matrix.identity(), textures[flip ^ 0x01]);
        //swap front and back frame buffers.
        swap();
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);

        circleShape.init(gl);
        blendShape.init(gl);

        initialised = true;
    }

}
