/*
 * attach adds a single shape that swings left and right across the screen on a five-second cycle.
 * It spins slowly and narrows as it moves left. The shape's update derives its x position and
 * horizontal scale from time alone, and draw builds its matrix from those values. updateFrame
 * makes the warp's horizontal offset swing with time, and applyToVert leaves vertices untouched.
 */
package net.zalvevex.Visualizers.Warp.Droplets;

import java.util.Random;

import net.zalvevex.Visualizers.Warp.Shape;
import net.zalvevex.Visualizers.Warp.Warp;
import net.zalvevex.Visualizers.Warp.WarpState;
import net.zalvevex.Visualizers.Warp.WarpVisualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.specificProgram.GL_Wrapper;

public class SpinningWheel extends WarpState {
    Random random = new Random();

    public static class MyShape extends Shape {
        float originX;
        float originY;
        int kind;
        /**
         * Horizontal scale used by draw in place of the inherited scale, which draw does not read.
         */
        float scale4;
        float stretch;
        float offset = 0;

        @Override
        public void update(AudioLab_Scene scene, WarpVisualizer parent, float time) {
            float offset = scene.recorder.analysis.peak == null ? 0 : (float) Math.sin(scene.recorder.analysis.peak.strength);
            angle = time * (0.3f + 0.1f * originX);
            // (time / 5) % 1 is the fraction of a five-second cycle: at time 1.25 it is 0.25, so
            // posX = 1. posX stays within [-1, 1].
            posX = (float) Math.sin(((time / 5) % 1) * 2 * Math.PI);
            // Ties width to position: 1.0 at the far right, 0.6 at the far left.
            scale4 = 0.8f + 0.2f * posX;
            stretch = 1f;
        }

        @Override
        public void draw(GL_Wrapper gl, WarpVisualizer parent, int[] textureIds) {
            if (!this.enabled) return;
            float[] m = GL_Matrix.identity();
            m = GL_Matrix.translate(m, posX, posY, 0f);
            m = GL_Matrix.rotate(m, angle, 0f, 0f, 1f);
            // Negative stretch flips the drawing vertically at full height. The 0.75 scale set in
            // attach has no effect here.
            m = GL_Matrix.scale(m, scale4, -stretch, 1f);
            // shapeType 0 and 1 pick flower and outline meshes, and any other value draws the oil
            // mesh.
            if (shapeType == 0)
                parent.flowerShape.draw(gl, m, textureIds[textureIndex], this.colour);
            else if (shapeType == 1)
                parent.circleOutlineShape.draw(gl, m, textureIds[textureIndex], this.colour);
            else
                parent.oilShape.draw(gl, m, textureIds[textureIndex], this.colour);
        }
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
        limit = 1f;
        repeat = true;
        offsetY = 2;
        mode = 1;
    }

    @Override
    public void applyToVert(Warp.Vert vert, WarpState source, AudioLab_Scene scene, float time) {

    }

    @Override
    public void updateFrame(AudioLab_Scene scene, WarpVisualizer parent, float time) {
        // Swings the warp's horizontal offset between -1 and 1 with a period of 2π seconds.
        offsetX = (float) Math.sin(time);
    }

    @Override
    public void attach(WarpVisualizer parent) {
        // Each call adds another shape. posY is never changed afterwards, so the shape moves only
        // along the x axis.
        MyShape shape = new MyShape();
        shape.originX = random.nextFloat();
        shape.originY = random.nextFloat();
        shape.posX = 0;
        shape.posY = 0;
        shape.scale = 0.75f;
        shape.angle = 3.644249f;
        shape.kind = 0;
        parent.shapes.add(shape);
    }
}
