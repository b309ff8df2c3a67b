/*
 * Sets up a preset with one near-full-size centre shape that breathes with the beat and twelve
 * note flowers fixed on a ring, each shown only while its note sounds, over a warp that ripples
 * the mesh. attach builds all shapes once and adds them to the visualizer's shared shape list; the
 * flowers never move afterwards. updateFrame swings offsetX with the time and derives outputScale
 * from it, and applyToVert bends each vertex using speedFactor.
 */
package net.zalvevex.Visualizers.Warp.Droplets;

import java.util.Random;

import net.zalvevex.Visualizers.Warp.Shape;
import net.zalvevex.Visualizers.Warp.Warp;
import net.zalvevex.Visualizers.Warp.WarpState;
import net.zalvevex.Visualizers.Warp.WarpVisualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;

public class FlowerPower extends WarpState {
    Random random = new Random();

    @Override
    public void reset() {
        this.gamma = 1;
        this.timeBase = .01f;
        this.blendedAmount.targetValue = .01f;
        this.intensity = .99f + .000001f;
        this.zoom = 1;
        this.rotation = 0;
        this.centreX = .5f;
        this.centreY = .5f;
        this.spin = 0;
        this.drift = 0;
        this.wobble = .01f;
        this.decayX = 1;
        this.decayY = 1;
        this.frameCount = 1;
        this.lineWidth = 5;
        this.mirrored = false;
    }

    @Override
    public void applyToVert(Warp.Vert vert, WarpState prevState, AudioLab_Scene scene, float speedFactor) {
        // offsetX is the vertex's x times 0.1 times the sine of speedFactor, while offsetY is a
        // sine wave across y whose phase shifts with speedFactor, so offsetY always stays within
        // ±0.1.
        vert.offsetX = (float) (vert.x * .1f * Math.sin(speedFactor));
        vert.offsetY = (float) (Math.sin((-speedFactor * .22f) + (vert.y + 0.5f)) * .1f);
    }


    @Override
    public void attach(WarpVisualizer warpVisualizer) {
        MyShape shape = new MyShape();
        shape.seedX = random.nextFloat();
        shape.seedY = random.nextFloat();
        shape.posX = 0;
        shape.posY = 0;
        shape.scale = .99f;
        shape.angle = 0;
        warpVisualizer.shapes.add(shape);

        // one flower per note, arranged in a circle
        for (int i = 0; i < 12; i++) {
            MyFlowerShape shape2 = new MyFlowerShape();
            shape2.seedX = random.nextFloat();
            shape2.seedY = random.nextFloat();
            // Flower i sits i/12 of a turn round a ring of radius 0.7, measured from the positive
            // y axis: i 0 is at (0, 0.7) and i 3 at (0.7, 0).
            shape2.posX = (float) (Math.sin(i / 12f * Math.PI * 2) * .7f);
            shape2.posY = (float) (Math.cos(i / 12f * Math.PI * 2) * .7f);
            shape2.scale =  .25f;
            shape2.angle = 3.644249f;
            shape2.textureIndex = 1;
            // The flower's update never changes colour, so each keeps its note colour as set here.
            shape2.colour = Candidate.noteColour(i)
            ;
            shape2.index = i;
            warpVisualizer.shapes.add(shape2);
        }
    }

    @Override
    public void updateFrame(AudioLab_Scene scene, WarpVisualizer warpVisualizer, float secondsTime) {
        double t = secondsTime / 3;


        // offsetX swings between -3.14 and 3.14 every 6π seconds, about 18.8, and the branch below
        // turns it into an outputScale between 1 and 2; offsetX π/4 gives the maximum of 2.
        this.offsetX = (float) (Math.cos(t) * 3.14);
        float scale2 = 1;
        float tt = (float) Math.cos(t);

        float ss = (float) Math.sin(offsetX);
        float cc = (float) Math.cos(offsetX);
        if (
                (Math.abs(ss) > Math.abs(cc))) {
            scale2 = 1 / (ss * ss);
        } else {
            scale2 = 1 /  (cc * cc);
        }
        this.outputScale = scale2;


        this.zoom = (1);
        this.timeBase = .01f;

        this.wobble = 0f;
        this.blendedAmount.targetValue = 1;
        this.intensity = 1;
    }

    public static class MyShape extends Shape {
        float seedX, seedY;

        @Override
        public void update(AudioLab_Scene scene, WarpVisualizer warpVisualizer, float secondsTime) {
            // The centre shape rocks by at most 0.01 radians; with a beat its scale pulses between
            // 0.98 and 1.0, and without one it keeps its last scale, starting from 0.99 set in
            // attach.
            float scale = .01f;
            this.angle = (float) (Math.sin(secondsTime)* scale);

            if (scene.recorder.beatDetector.beat != null) {
                float beat = (float) Math.sin(scene.recorder.beatDetector.beat.phase);
                this.scale = .99f + beat * .01f;
            }
        }
    }

    public static class MyFlowerShape extends Shape {
        float seedX, seedY;
        public int index;

        @Override
        public void update(AudioLab_Scene scene, WarpVisualizer warpVisualizer, float secondsTime) {
            // update only toggles visibility from the note level and spins the flower at 0.3 to
            // 0.4 radians per second, set by its random seedX.
            boolean active = warpVisualizer.recorderAnalysis.noteLevels[index] > 0;
            enabled = active;
            this.angle = (.3f + seedX * .1f) * secondsTime;
        }

    }
}
