/*
 * Sets up a warp preset that nudges the mesh with the beat phase and adds two textured shapes that
 * swing back and forth along a circle as time passes. The overridden hooks split the work: reset
 * loads base settings, attach adds the shapes to the visualizer's shared shape list, updateFrame
 * steers rotation, centre, offsetX and outputScale from the time, and applyToVert sets per-vertex
 * offsets. Each shape's update reads the beat detector on the scene's recorder and does nothing
 * while no beat exists.
 */
package net.zalvevex.Visualizers.Warp.Droplets;

import java.util.Random;

import net.zalvevex.Visualizers.Warp.Shape;
import net.zalvevex.Visualizers.Warp.Warp;
import net.zalvevex.Visualizers.Warp.WarpState;
import net.zalvevex.Visualizers.Warp.WarpVisualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;

public class Beaters extends WarpState {
    Random random = new Random();

    @Override
    public void reset() {
        this.gamma = 1;
        this.timeBase = .01f;
        this.blendedAmount.targetValue = .01f;
        this.intensity = .980001f;
        this.zoom = 1;
        this.rotation = 0;
        this.centreX = .5f;
        this.centreY = .5f;
        this.spin = 0;
        this.drift = 0;
        this.wobble = .01f;
        this.decayX = 1;
        this.decayY = 1;
        this.frameCount = 0;
        this.lineWidth = 1;
        this.trailing = true;
    }

    @Override
    public void applyToVert(Warp.Vert vert, WarpState prevState, AudioLab_Scene scene, float speedFactor) {
        if (scene.recorder.beatDetector.beat != null) {
            float beat = (float) Math.sin(scene.recorder.beatDetector.beat.phase);
            // Each vertex's offset is its own x and y scaled by at most 0.5 percent, following the
            // sine of the beat phase; when no beat exists the offsets keep their previous values.
            vert.offsetX = vert.x * beat * .005f;
            vert.offsetY = vert.y * beat * .005f;
        }
    }

    @Override
    public void attach(WarpVisualizer warpVisualizer) {
        for (int i = 0; i < 2; i++) {
            MyShape shape = new MyShape();
            shape.seedX = random.nextFloat();
            shape.seedY = random.nextFloat();
            shape.posX = 0;
            shape.posY = 0;
            // The first shape gets amplitude 1 and the second 0.8, so the second is always drawn
            // at four fifths the size of the first.
            shape.amplitude = 1 - i * .2f;
            shape.angle = 3.644249f;
            shape.shapeType = 3;
            shape.index = i;
            warpVisualizer.shapes.add(shape);
        }
    }

    @Override
    public void updateFrame(AudioLab_Scene scene, WarpVisualizer warpVisualizer, float secondsTime) {
        double t = secondsTime;
        float scale = .01f;
        this.rotation = (float) (Math.sin(t) * scale);
        centreX = 0.5f + (float) (Math.sin(t) * scale);
        centreY = 0.5f + (float) (Math.cos(t) * scale);
        t = secondsTime /3;

        // With t at a third of the seconds, offsetX swings between -3.14 and 3.14 once every 6π,
        // about 18.8 seconds.
        this.offsetX = (float) (Math.cos(t) * 3.14);
        float scale2 = 1;
        float tt = (float) Math.cos(t);

        float ss = (float) Math.sin(offsetX);
        float cc = (float) Math.cos(offsetX);
        // outputScale is one over the square of the larger of |sin| and |cos|, so it stays between
        // 1 and 2: offsetX 0 gives 1, and offsetX π/4 gives both near 0.707 and a scale of 2.
        if (
                (Math.abs(ss) > Math.abs(cc))) {
            scale2 = 1 / (ss * ss);
        } else {
            scale2 = 1 / (cc * cc);
        }
        this.outputScale = scale2;


        this.zoom = (1);
        this.timeBase = .01f;

        this.wobble = .1f;
        this.blendedAmount.targetValue = 20;
        // Intensity swings between 0.98 and 1.0 with a period of 2π / 0.333, about 18.9 seconds.
        this.intensity = (float) (0.99f + Math.sin(secondsTime * .333f) * .01f);
        this.tint = warpVisualizer.lastColours;


    }

    public static class MyShape extends Shape {
        float seedX, seedY, amplitude;
        int index;

        @Override
        public void update(AudioLab_Scene scene, WarpVisualizer warpVisualizer, float secondsTime) {
            if (scene.recorder.beatDetector.beat != null) {
                float beat = (float) Math.sin(scene.recorder.beatDetector.beat.phase);
                this.angle = (.2f + seedX * .07f) * secondsTime;
                this.angle = 0;
                // Index times π puts the two shapes half a turn apart on a circle of radius 0.5,
                // so they always sit opposite each other through the centre while their shared
                // angle sweeps back and forth.
                float shape = (float) (index * Math.PI);
                // The beat sine in -1..1 makes this factor run from 0.1 to 0.3; after amplitude
                // the second shape runs from 0.08 to 0.24.
                float scale = (.2f + beat * .1f);
                this.scale = amplitude * scale;
                double t = secondsTime / 3;
                this.posX = (float) (.5 * Math.cos(Math.cos(t) * 3.14 + shape));
                this.posY = (float) (.5 * Math.sin(
                                (Math.cos(t) * 3.14
                                        + shape)
                        )
                );
            }
        }
    }
}
