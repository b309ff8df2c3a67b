/*
 * Draws two copies of a slice of the recorder's sample window as line graphs, placed either side
 * of a rotating axis, over a warp that zooms slightly and stretches outward from row and column 4.
 * updateFrame stores the elapsed seconds in offsetX and refreshes tint and baseColour from the
 * visualizer's last colours; render then uses offsetX as the rotation angle and to derive
 * outputScale. applyToVert sets each vertex from its row and column alone. The nested shape class
 * places, turns and draws one of four mesh shapes by its shapeType.
 */
package net.zalvevex.Visualizers.Warp.Droplets;

import java.util.Random;

import net.zalvevex.Visualizers.Warp.Shape;
import net.zalvevex.Visualizers.Warp.Warp;
import net.zalvevex.Visualizers.Warp.WarpState;
import net.zalvevex.Visualizers.Warp.WarpVisualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.specificProgram.GL_Wrapper;

public class DoubleTrouble extends WarpState {

    boolean wrapAround = false;
    static float period = 3;
    static Random random = new Random();
    /**
     * samples is sized once from sampleCount at construction; render copies sampleCount values
     * starting at window index 20, so the recorder window needs at least 532 entries.
     */
    int sampleCount = 512;
    float[] samples = new float[sampleCount];

    @Override
    public void reset() {
        this.gamma = 1;
        this.timeBase = 1;
        this.blendedAmount.targetValue = 1;
        this.intensity = .999f;
        this.zoom = 2;
        this.blendMode = 0;
        this.wobble = 0;
        this.rotation = 0;
        this.centreX = .5f;
        this.centreY = .5f;
        this.spin = .1f;
        this.drift = .1f;
        this.decayX = 1;
        this.decayY = 1;
        this.frameCount = 1;
        this.lineWidth = 2;
        this.mirrored = false;
        this.outputScale = 1;
        this.blendMode = 0;
        this.trailing = false;
        this.echoSpan = 5;
        this.echoEnabled = false;
        this.echoSpan2 = 5;
    }

    @Override
    public void applyToVert(Warp.Vert vert, WarpState prevState, AudioLab_Scene scene, float speedFactor) {
        if (scene.recorder.beatDetector.beat != null) {
            float beat = (float) Math.sin(scene.recorder.beatDetector.beat.phase);
        }

        vert.zoom = (float) (1.003);
        float bassMirror = MyMath.clamp(0.5f, 0.0f + 1.2f, vert.radius);

        // Offset and decay grow linearly with distance from row and column 4: column 7 gets
        // offsetX 0.0003 and decayX 1.003, column 1 gets offsetX -0.0003 and the same decayX, and
        // column 4 gets neither.
        vert.offsetX = (vert.column - 4)  * .0001f;
        vert.offsetY = (vert.row - 4) * .0001f;

        vert.decayX = (1 + Math.abs(vert.column - 4) * .001f);
        vert.decayY = (1 + Math.abs(vert.row - 4) * .001f);
    }


    @Override
    public void attach(WarpVisualizer warpVisualizer) {
    }

    @Override
    public void updateFrame(AudioLab_Scene scene, WarpVisualizer warpVisualizer, float secondsTime) {
        if (scene.recorder.beatDetector.beat != null) {
            float beat = (float) Math.sin(scene.recorder.beatDetector.beat.phase);
        }
        this.tint = Colours.lighten(warpVisualizer.lastColours);
        // tint takes the lightened last colours while baseColour takes them unchanged.
        baseColour = warpVisualizer.lastColours;
        this.zoom = (1.01f);
        // Because offsetX is the elapsed time itself, render turns the graphs at one radian per
        // second.
        this.offsetX = secondsTime;
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene, WarpVisualizer warpVisualizer, float secondsTime) {
        float[] transform = GL_Matrix.identity();
        Recorder rec = scene.recorder;
        float max = 0;
        // max starts at 0, so it is never negative even when every sample is.
        for (int i = 0; i < sampleCount; i++) {
            samples[i] = rec.window[20 + i] ;
            max = Math.max(max, samples[i]);
        }
        float scale2 = 1;

        // As in the other presets, outputScale is one over the square of the larger of |sin| and
        // |cos| of offsetX, which keeps it between 1 and 2.
        float ss = (float) Math.sin(offsetX);
        float cc = (float) Math.cos(offsetX);
        if (
                (Math.abs(ss) > Math.abs(cc))) {
            scale2 = 1 / (ss * ss);
        } else {
            scale2 = 1 / (cc * cc);
        }
        this.outputScale = scale2;

        if (scene.recorder.beatDetector.beat != null) {
            float beat = (float) Math.sin(scene.recorder.beatDetector.beat.phase);
        }
        // two copies of the waveform, either side of the centre
        int reps = 2;
        for (int i = 0; i < reps; i++) {
            // For i 0 xPos is -0.2 and for i 1 it is 0.2, so the copies sit 0.4 apart along the
            // direction (sin offsetX, cos offsetX), which turns with the time.
            double xPos = (i - .5f) * .4f;
            float transX = (float) (xPos * Math.sin(offsetX));
            float transY = (float) (xPos * Math.cos(offsetX));
            transform = GL_Matrix.identity();
            transform = GL_Matrix.translate(transform, transX, transY, 0);

            // Each copy is rotated by -offsetX and scaled uniformly in x and y by outputScale, so
            // both copies tilt and grow together.
            transform = GL_Matrix.rotate(transform, -offsetX, 0, 0, 1);
            transform = GL_Matrix.scale(transform, outputScale, outputScale, 1);

            float scale = 8;
            float ph = rec.window[0];
            // The range handed to the graph is plus or minus eight times the largest sample; a
            // peak of 0.25 gives -2 to 2.
            float max2 = scale * max;
            gl.setLineWidth(lineWidth);
            scene.graphShape.draw(gl, samples, transform, -max2, max2, warpVisualizer.colours
            );
        }


    }


    public static class MyShape extends Shape {
        float startTime, offset, position;

        float origin = 0;

        @Override
        public void update(AudioLab_Scene scene, WarpVisualizer warpVisualizer, float secondsTime) {
            if (scene.recorder.beatDetector.beat != null) {
                float beat = (float) Math.sin(scene.recorder.beatDetector.beat.phase);
            }
            this.angle = 0;
            if (secondsTime < startTime + 1) {
                this.scale = secondsTime - startTime;
            } else if (secondsTime > startTime + period - 1
            ) {
                this.scale = period - (secondsTime - startTime);
            }
            this.scale = .1f;
            // position advances by one unit per second from offset, counted from startTime.
            this.position = offset + (secondsTime - startTime);
        }

        @Override
        public void draw(GL_Wrapper gl, WarpVisualizer warpVis, int[] shapeTextures) {
            // A disabled shape draws nothing; otherwise the negative y scale mirrors the shape
            // vertically, and shapeType 0 to 3 picks the flower, circle outline, oil or textured
            // circle mesh, with any other type drawing nothing.
            if (!enabled) return;
            float[] matrix = GL_Matrix.identity();
            matrix = GL_Matrix.translate(matrix, posX, posY, 0);
            matrix = GL_Matrix.rotate(matrix, angle, 0, 0, 1);
            matrix = GL_Matrix.scale(matrix, scale, -scale, 1);
            if (shapeType == 0) {
                warpVis.flowerShape.draw(gl, matrix, shapeTextures[textureIndex], colour);
            } else if (shapeType == 1) {
                warpVis.circleOutlineShape.draw(gl, matrix, shapeTextures[textureIndex], colour);
            } else if (shapeType == 2) {
                warpVis.oilShape.draw(gl, matrix, shapeTextures[textureIndex], colour);
            } else if (shapeType == 3) {
                warpVis.circleTextureShape.draw(gl, matrix, shapeTextures[textureIndex], colour);
            }
        }
    }
}
