/*
 * Builds a preset of twelve note-coloured flower shapes that orbit the centre while their note
 * sounds and flash larger and lighter on beats. attach creates one shape per note index, each
 * keeping its plain note colour in baseColour beside the colour it is drawn with. Each shape's
 * update reads that note's level from the visualizer's recorder analysis and the beat detector,
 * and its draw wraps the inherited drawing in GL blending. The warp itself stays fixed, since
 * applyToVert and updateFrame do nothing.
 */
package net.zalvevex.Visualizers.Warp.Droplets;

import java.util.Random;

import net.zalvevex.Visualizers.Warp.Shape;
import net.zalvevex.Visualizers.Warp.Warp;
import net.zalvevex.Visualizers.Warp.WarpState;
import net.zalvevex.Visualizers.Warp.WarpVisualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.specificProgram.GL_Wrapper;

public class ColourMagic extends WarpState {
    Random random = new Random();

    @Override
    public void reset() {
        this.gamma = 1;
        this.timeBase = 1;
        this.blendedAmount.targetValue = 1;
        this.intensity = 1;
        this.zoom = 1;
        this.rotation = 0;
        this.centreX = .5f;
        this.centreY = .5f;
        this.spin = 0;
        this.drift = 0;
        this.wobble = .1f;
        this.decayX = 1;
        this.decayY = 1;
        this.frameCount = 1;
        this.lineWidth = 5;
        this.mirrored = true;
        this.blendMode = 1;

    }

    @Override
    public void applyToVert(Warp.Vert vert, WarpState prevState, AudioLab_Scene scene, float speedFactor) {
    }

    @Override
    public void attach(WarpVisualizer warpVisualizer) {
        // Indices 0 to 11 pick the note colour here and, in update, the note level to read, so
        // noteLevels needs at least twelve entries.
        for (int i = 0; i < 12; i++) {
            MyFlowerShape shape = new MyFlowerShape();
            shape.seedX = random.nextFloat();
            shape.seedY = random.nextFloat();
            shape.scale = .08f;
            shape.angle = 3.644249f;
            shape.textureIndex = 1;
            shape.colour = Colours.lighten(Candidate.noteColour(i))
            ;
            shape.baseColour = Candidate.noteColour(i)
            ;
            shape.index = i;
            shape.shapeType = 1;
            warpVisualizer.shapes.add(shape);
        }
    }

    @Override
    public void updateFrame(AudioLab_Scene scene, WarpVisualizer warpVisualizer, float secondsTime) {

    }

    public static class MyFlowerShape extends Shape {
        float seedX, seedY;
        public int index;
        public float[] baseColour = new float[4];

        @Override
        public void update(AudioLab_Scene scene, WarpVisualizer warpVisualizer, float secondsTime) {
            // Position is computed from the time rather than stepped, so a note that falls silent
            // and returns jumps straight to its current place on the orbit.
            boolean active = warpVisualizer.recorderAnalysis.noteLevels[index] > 0;
            if (active) {
                // circle the centre, one position per note
                this.posX = (float) (Math.sin(index / 12f * Math.PI * 2 + secondsTime) * .7f);
                // Note 3 sits 3/12 of a turn from note 0 on a circle of radius 0.7, and the whole
                // ring turns one radian per second.
                this.posY = (float) (Math.cos(index / 12f * Math.PI * 2 + secondsTime) * .7f);
                // The random seedX gives each flower its own spin rate between 0.3 and 0.4 radians
                // per second.
                this.angle = (.3f + seedX * .1f) * secondsTime;
            }
            enabled = active;
            // Size and colour change only while a beat exists: on the beat itself the flower
            // doubles from 0.08 to 0.16 and takes the lightened colour, and between beats it
            // returns to base size and plain note colour.
            if (scene.recorder.beatDetector.beat != null) {
                float[] colour;
                 if (scene.recorder.beatDetector.beat.onBeat) {
                    scale =  .16f;
                    colour = Colours.lighten(baseColour);
                } else {
                    scale =  .08f;
                    colour = baseColour;
                }
                 this.colour = colour;
            }
        }


        @Override
        public void draw(GL_Wrapper gl, WarpVisualizer warpVis, int[] shapeTextures) {
            // Blending is enabled just around the inherited draw and disabled again afterwards, so
            // it does not stay on after this shape.
            gl.enable(GL_Wrapper.BLEND);
            super.draw(gl, warpVis, shapeTextures);
            gl.disable(GL_Wrapper.BLEND);
        }
    }
}
