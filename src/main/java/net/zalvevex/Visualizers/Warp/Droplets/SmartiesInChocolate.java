/*
 * Puts twelve blob shapes on screen, one per band, each shown only while its band value is
 * positive, with a fading trail of its recent positions. attach creates the shapes with their note
 * colours. Each shape's update samples its pose into a twelve-slot ring buffer every ten frames,
 * moves it, and switches size and colour on peak selection. draw renders the shape and then its
 * trail, older entries smaller. The warp itself only gets fixed settings from reset: applyToVert
 * and updateFrame do nothing.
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
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.specificProgram.GL_Wrapper;

public class SmartiesInChocolate extends WarpState {

    Random random = new Random();

    public static class MyFlowerShape extends Shape {
        float originX;
        float originY;

        /**
         * The unlightened note colour. update derives the displayed colour from it.
         */
        public float[] colour3 = new float[4];
        public int index;
        /**
         * Ring buffer of past poses. trailHead is the next slot to write, and entries are created
         * on first use.
         */
        public Trail[] trails = new Trail[12];
        int trailHead;
        int frameCount;

        @Override
        public void update(AudioLab_Scene scene, WarpVisualizer parent, float time) {
            // record a trail position every 10 frames into a ring buffer
            if (frameCount % 10 == 0) {
                if (trails[trailHead] == null) trails[trailHead] = new Trail();
                trails[trailHead].offsetX = posX;
                trails[trailHead].offsetY = posY;
                trails[trailHead].angle = angle;
                // Records visibility, so poses taken while the band was silent are skipped when
                // drawing.
                trails[trailHead].active = enabled;
                trails[trailHead].slot = trailHead;
                trailHead = (trailHead + 1) % 12;
            }
            if (parent.recorderAnalysis.bands[index] > 0) {
                // Base point on a circle of radius 0.5 by band: index 3 gives angle π/2, which is
                // (0.5, 0).
                posX = 0.5f * (float) Math.sin(index / 12f * Math.PI * 2);
                posY = 0.5f * (float) Math.cos(index / 12f * Math.PI * 2);
                // A fast circular wobble at 20 radians per second of radius 0.5 is added, so the
                // shape can reach distance 1 from the origin.
                posX += 0.5f * (float) Math.sin(20 * time);
                posY += 0.5f * (float) Math.cos(20 * time);
                angle = time * (0.3f + 0.1f * originX);
                enabled = true;
            } else {
                enabled = false;
            }
            // With no peak, scale and colour keep whatever they last were.
            if (scene.recorder.analysis.peak != null) {
                if (scene.recorder.analysis.peak.selected) {
                    scale = 0.16f;
                    colour = Colours.lighten(colour3);
                } else {
                    scale = 0.08f;
                    colour = colour3;
                }
            }
            frameCount++;
        }

        @Override
        public void draw(GL_Wrapper gl, WarpVisualizer parent, int[] textureIds) {
            // Blending stays on for the shape and its whole trail, then is turned off.
            gl.enable(GL_Wrapper.BLEND);
            super.draw(gl, parent, textureIds);
            for (Trail trail : trails) {
                if (trail == null || !trail.active) continue;
                // older trail entries are drawn smaller
                int head = trailHead > trail.slot ? trailHead : trailHead + 12;
                float scl = scale * (12 - (head - trail.slot)) / 12f;
                float[] m = GL_Matrix.identity();
                m = GL_Matrix.translate(m, trail.offsetX, trail.offsetY, 0f);
                m = GL_Matrix.rotate(m, trail.angle, 0f, 0f, 1f);
                m = GL_Matrix.scale(m, scl, -scl, 1f);
                // Trails use the shape's current colour and texture, not the colour they had when
                // recorded.
                parent.oilShape.draw(gl, m, textureIds[textureIndex], colour);
            }
            gl.disable(GL_Wrapper.BLEND);
        }

        public static class Trail {
            float offsetX;
            float offsetY;
            float angle;
            boolean active;
            int slot;
        }
    }

    public SmartiesInChocolate() {

    }

    @Override
    public void reset() {
        gamma = 1f;
        timeBase = 1f;
        blendedAmount.targetValue = 1;
        intensity = 1.0f;
        zoom = 1f;
        rotation = 0.0f;
        centreX = 0.5f;
        centreY = 0.5f;
        spin = 0.0f;
        drift = 0.0f;
        wobble = 0.1f;
        decayX = 1f;
        decayY = 1f;
        frameCount = 1;
        limit = 5f;
        repeat = false;
        mode = 3;
    }

    @Override
    public void applyToVert(Warp.Vert vert, WarpState source, AudioLab_Scene scene, float time) {

    }

    @Override
    public void updateFrame(AudioLab_Scene scene, WarpVisualizer parent, float time) {
    }

    @Override
    public void attach(WarpVisualizer parent) {
        for (int i = 0; i < 12; i++) {
            MyFlowerShape shape = new MyFlowerShape();
            shape.originX = random.nextFloat();
            shape.originY = random.nextFloat();
            shape.scale = 0.08f;
            shape.angle = 3.644249f;
            shape.textureIndex = 1;
            // The shape starts with the lightened colour and keeps the plain one in colour3 for
            // update to switch between.
            shape.colour = Colours.lighten(Candidate.noteColour( i));
            shape.colour3 = Candidate.noteColour( i);
            shape.index = i;
            shape.shapeType = 2;
            parent.shapes.add(shape);
        }
    }
}
