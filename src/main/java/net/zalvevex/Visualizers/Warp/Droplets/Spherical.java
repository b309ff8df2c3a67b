/*
 * Twelve note-coloured blob shapes, one per band, turn around a circle of radius 0.5 and show only
 * while their band value is positive. applyToVert gives each vertex a zoom that grows slightly
 * with peak strength and is pulled in or out by its distance from the centre. updateFrame only
 * drives phase from time.
 */
package net.zalvevex.Visualizers.Warp.Droplets;

import java.util.Random;

import net.zalvevex.Visualizers.Warp.Shape;
import net.zalvevex.Visualizers.Warp.Warp;
import net.zalvevex.Visualizers.Warp.WarpState;
import net.zalvevex.Visualizers.Warp.WarpVisualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Spherical extends WarpState {

    Random random = new Random();

    /**
     * Returns 1 when value is below pos and -1 otherwise, including when they are equal.
     */
    public float sign(float value, float pos) {
        if (value < pos) return 1f;
        else return -1f;
    }

    public static class MyFlowerShape extends Shape {
        float originX;
        float originY;
        public int index;

        @Override
        public void update(AudioLab_Scene scene, WarpVisualizer parent, float time) {
            if (parent.recorderAnalysis.bands[index] > 0) {
                // All shapes turn together at one radian per second, spaced 30 degrees apart.
                // Index 0 at time 0 sits at (0, 0.5).
                posX = 0.5f * (float) Math.sin(index / 12f * Math.PI * 2 + time);
                posY = 0.5f * (float) Math.cos(index / 12f * Math.PI * 2 + time);
                angle = time * (0.3f + 0.1f * originX);
                enabled = true;
            } else {
                enabled = false;
            }
        }

        @Override
        public void draw(GL_Wrapper gl, WarpVisualizer parent, int[] textureIds) {
            gl.enable(GL_Wrapper.BLEND);
            super.draw(gl, parent, textureIds);
            gl.disable(GL_Wrapper.BLEND);
        }
    }

    @Override
    public void reset() {
        gamma = 1f;
        timeBase = 0.5f;
        blendedAmount.targetValue = 0.1f;
        intensity = 1.0f;
        zoom = 1f;
        rotation = 0.0f;
        centreX = 0.5f;
        centreY = 0.5f;
        spin = 0.0f;
        drift = 0.0f;
        wobble = 0.0f;
        decayX = 1f;
        decayY = 1f;
        frameCount = 1;
        limit = 3f;
        repeat = true;
        mode = 2;
    }

    @Override
    public void applyToVert(Warp.Vert vert, WarpState source, AudioLab_Scene scene, float time) {
        float offset = scene.recorder.analysis.peak == null ? 0f : (float) Math.sin(scene.recorder.analysis.peak.strength);
        vert.zoom = (float) (source.zoom + 0.01f * Math.sin(time));
        vert.zoom += 0.001f;
        // This assignment replaces the two before it. The sine of peak strength scales the source
        // zoom by up to ±1%.
        vert.zoom = source.zoom * (1f + 0.01f * offset);
        // A radius of 0.25 lowers zoom by 0.05 × 0.75 = 0.0375, and 0.75 raises it by 0.0125. At
        // radius 1 there is no change, so zoom jumps at radius 0.5.
        vert.zoom -= 0.05f * (1 - vert.radius) * sign(vert.radius, 0.5f);
    }

    @Override
    public void updateFrame(AudioLab_Scene scene, WarpVisualizer parent, float time) {
        phase = (float) Math.sin(time);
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
            // Plain note colour, with no peak-based switching, unlike the other band-driven
            // states.
            shape.colour = Candidate.noteColour( i);
            shape.index = i;
            shape.shapeType = 2;
            parent.shapes.add(shape);
        }
    }
}
