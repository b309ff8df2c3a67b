/*
 * Draws rings of random-coloured dots into an offscreen accumulation buffer and feeds the previous
 * frame back as a slightly shrunk, rotated and shifted copy, so the dots leave swirling trails.
 * Each render call follows the same order. It first picks a beat candidate under the bounce-limit
 * setting and advances `phase` toward that candidate's position. While the level is above silence,
 * it draws one dot ring per selected candidate. It then calls `bindRead`, clears, and draws
 * `textures[flip]` through the feedback transform. Finally it draws `textures[flip ^ 1]` to the
 * default framebuffer and calls `swap`. `init` must run first, and `release` frees the three
 * shapes after the base class.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.util.Random;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.BeatDetection;
import net.zalvevex.commonProgram.BlendSquareTextureShape;
import net.zalvevex.commonProgram.CircleShape;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.commonProgram.SquareTextureForBeatGoesOnShape;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

public class BeatGoesOn extends Visualizer_Accumulation {
    CircleShape circleShape = new CircleShape();
    BlendSquareTextureShape blendSquareTexture = new BlendSquareTextureShape();
    Random random = new Random();

    RecorderAnalysis recorderAnalysis = new RecorderAnalysis();
    boolean[] beatFlags = new boolean[12];
    /**
     * Running value that each frame moves toward the chosen candidate's position. The gap left
     * between the two sets the rotation speed.
     */
    float phase = 0;
    SquareTextureForBeatGoesOnShape squareTextureShape = new SquareTextureForBeatGoesOnShape();

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
        circleShape.release(gl);
        blendSquareTexture.dispose(gl);
        squareTextureShape.dispose(gl);
    }

    /**
     * Draws five circles, each at a fresh random angle. They sit on a circle of the given radius,
     * or on a heart curve when `valentine` is set. On the heart, a = 0 gives x = 0 and y = (13 - 5
     * - 2 - 1) * radius / 16 + 0.2. With radius 0.9 that is 0.48125.
     */
    public void drawShapeRing(GL_Wrapper gl, float radius, float scale, boolean lighten, boolean valentine) {
        for (int i = 0; i < 5; i++) {
            final float[] begin = GL_Matrix.identity();
            float a = (float) (random.nextFloat() * 2 * Math.PI);
            float x = (float) (Math.sin(a) * radius);
            float y = (float) (Math.cos(a) * radius);
            if (valentine) {
                float s = (float) (Math.pow(Math.sin(a), 3) * 16.0);
                float t = (float) (13.0 * Math.cos(a) - 5.0 * Math.cos(2.0f * a) - 2.0 * Math.cos(3.0f * a) - Math.cos(4.0f * a));
                x = s * radius / 16.0f;
                y = t * radius / 16.0f + 0.2f;
            }

            // The translate is applied before the scale, so each dot's size stays equal to `scale`
            // wherever it is placed.
            final float[] matrix = GL_Matrix.scale(GL_Matrix.translate(begin, x, y, 0), scale, scale, 1);
            if (lighten) {
                circleShape.draw(gl, matrix, 0, Colours.lighten(Colours.randomColour()));
            } else {
                circleShape.draw(gl, matrix, 0, Colours.randomColour());
            }
        }
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        Recorder recorder = scene.recorder;

        // The option value is cast to String, and "no limit" skips the candidate filtering below.
        String bounceHeightMode = (String) GL_Enviroment.settings.options.get("beatgoeson_bounce_limit").value;
        BeatDetection.Candidate beatSpeed = null;

        if (!bounceHeightMode.equals("no limit") && recorder.beatDetector.firstCandidate != null) {
            // Starts at 120, so an unrecognised setting string behaves like "120".
            int limit = 120;
            if (bounceHeightMode.equals("40")) {
                limit = 40;
            } else if (bounceHeightMode.equals("80")) {
                limit = 80;
            } else if (bounceHeightMode.equals("120")) {
                limit = 120;
            }
            // Takes the first candidate, in order, whose position is at most the limit. With limit
            // 80 and positions 130, then 65, the second candidate wins. If none qualifies,
            // `beatSpeed` stays null.
            if (recorder.beatDetector.firstCandidate.position <= limit) {
                beatSpeed = recorder.beatDetector.firstCandidate;
            } else if (recorder.beatDetector.secondCandidate.position <= limit) {
                beatSpeed = recorder.beatDetector.secondCandidate;
            } else if (recorder.beatDetector.thirdCandidate.position <= limit) {
                beatSpeed = recorder.beatDetector.thirdCandidate;
            }
        } else {
            beatSpeed = recorder.beatDetector.firstCandidate;
        }

        gl.disable(GL_Wrapper.DEPTH_TEST);
        gl.enable(GL_Wrapper.BLEND);
        gl.setBlendFunc(GL_Wrapper.SRC_ALPHA, GL_Wrapper.ONE_MINUS_SRC_ALPHA);

        bindWrite(gl);

        float beatsPerSecond = 0;
        recorderAnalysis.update(scene.elapsedMillis / 1000.0f, scene.recorder);
        float windowLevel = recorderAnalysis.windowLevel;
        float silenceLevel = recorderAnalysis.silenceLevel;
        float count = 0;
        // This slow default spin of deltaMillis / 2000 is used only when no candidate was chosen.
        float angle = scene.deltaMillis / 2000.0f;

        if (beatSpeed != null) {
            // The step is proportional to the gap between position and phase, so phase closes in
            // on position. For example, position 120, phase 0 and a 16 ms frame give a step of
            // 1.92 and a rotation of 0.384.
            angle = (beatSpeed.position - phase) * scene.deltaMillis / 1000.0f;
            phase += angle;

            angle *= 0.2f;
        }

        if (recorderAnalysis.windowLevel > recorderAnalysis.silenceLevel) {

            if (beatSpeed != null) {
                // Unary plus, so `count` is simply the candidate's strength.
                count = +beatSpeed.strength;
            }

            boolean valentine = ((String) GL_Enviroment.settings.options.get("beatgoeson_shape").value).equals("Heart");

            if ((recorder.beatDetector.firstCandidate != null) && recorder.beatDetector.firstCandidate.selected) {
                drawShapeRing(gl, 0.9f, 0.07f, false, valentine);
            }
            if ((recorder.beatDetector.secondCandidate != null) && recorder.beatDetector.secondCandidate.selected) {
                drawShapeRing(gl, 0.5f, 0.06f, true, valentine);
            }
            if ((recorder.beatDetector.thirdCandidate != null) && recorder.beatDetector.thirdCandidate.selected) {
                drawShapeRing(gl, 0.2f, 0.05f, true, valentine);
            }
        }

        // With no sound above silence, `count` stays 0, so `sin` gives 0 and the feedback copy is
        // not shifted vertically.
        beatsPerSecond = (float) Math.sin(count);

        float offset = beatsPerSecond * (scene.deltaMillis / 1000.0f);

        // Clear the scene
        bindRead(gl);
        gl.clear(GL_Wrapper.COLOR_BUFFER_BIT | GL_Wrapper.DEPTH_BUFFER_BIT | GL_Wrapper.STENCIL_BUFFER_BIT);

        gl.enable(GL_Wrapper.BLEND);
        gl.disable(GL_Wrapper.BLEND);
        gl.setBlendFunc(GL_Wrapper.SRC_ALPHA, GL_Wrapper.ONE_MINUS_SRC_ALPHA);

        // level above the silence threshold, scaled into 0..1
        double level = (recorderAnalysis.windowLevel - recorderAnalysis.silenceLevel);
        level = Math.max(0,level);
        level = Math.min(1.0,level/28);
        float level2 = (float)level;

        gl.disable(GL_Wrapper.DEPTH_TEST);
        float[] matrix = GL_Matrix.identity();
        matrix = GL_Matrix.translate(matrix, 0, offset, 0);
        matrix = GL_Matrix.rotate(matrix, angle, 0, 0, 1f);
        // The 0.995 shrink and the 0.9999 value passed to the draw make older content contract
        // toward the centre on each pass.
        matrix = GL_Matrix.scale(matrix, 0.995f, 0.995f, 1);
        blendSquareTexture.draw(gl, matrix, textures[flip], 0.9999f);



        gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, 0);
        gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);

        gl.checkError("display().3");


        matrix = GL_Matrix.identity();
        matrix = GL_Matrix.scale(matrix, 1, 1, 1);
        // Shows the other buffer, not the one just drawn into, before `swap` exchanges their
        // roles.
        squareTextureShape.draw(gl, matrix, textures[flip ^ 1]);

        if (beatSpeed != null) {
            matrix = GL_Matrix.identity();
            matrix = GL_Matrix.translate(matrix, 0, 0.8f, 0);
            matrix = GL_Matrix.scale(matrix, 1, 1, 1);
        }
        swap();
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        // The offscreen buffers are 1.2 times the requested size in each dimension.
        super.init(gl, scene, (int) (width * 1.2f), (int) (height * 1.2f));
        circleShape.init(gl);
        blendSquareTexture.init(gl);
        squareTextureShape.init(gl);
        initialised = true;
    }
}
