/*
 * Spawns shapes at random over time, moves each one outward and removes it after five seconds,
 * while the warp's centre, rotation and decay swing gently with time. Each frame, updateFrame may
 * add a MyShape to the parent's shared shape list and then drops any MyShape older than five
 * seconds. Each shape's own update spins it, fades it in and out, and places it on a ray from the
 * origin. applyToVert gives every vertex a zoom nudged by peak strength and a decay that depends
 * on the vertex radius.
 */
package net.zalvevex.Visualizers.Warp.Droplets;

import java.util.Iterator;
import java.util.Random;

import net.zalvevex.Visualizers.Warp.Shape;
import net.zalvevex.Visualizers.Warp.Warp;
import net.zalvevex.Visualizers.Warp.WarpState;
import net.zalvevex.Visualizers.Warp.WarpVisualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Relief extends WarpState {

    /**
     * Static, so every Relief instance draws from one shared generator.
     */
    static Random random = new Random();
    float lifetime = 5f;

    /**
     * A spawned shape whose position comes only from its age and its direction angle4, not from
     * where it was placed at spawn.
     */
    public static class MyShape extends Shape {

        float spawnTime;
        float baseRadius;
        float radius;
        float originX;
        float originY;
        int kind;
        float angle4;
        float offset = 0;

        @Override
        public void update(AudioLab_Scene scene, WarpVisualizer parent, float time) {
            float offset = scene.recorder.analysis.peak == null ? 0 : (float) Math.sin(scene.recorder.analysis.peak.strength);
            // Spins at one radian per second of scene time, the same for all shapes.
            angle = 1.0f * time;
            scale = 0.1f;
            // fade in over the first second, fade out over the last
            if (time < spawnTime + 1f) {
                // Scale ramps up from zero over the first second: at spawnTime + 0.5 it is 0.05.
                scale = 0.1f * (time - spawnTime);
            } else if (time > spawnTime + 4f) {
                // Ramps down over the fifth second and reaches zero at spawnTime + 5, the moment
                // updateFrame removes the shape: at spawnTime + 4.5 it is 0.1 × 0.5 = 0.05.
                scale = 0.1f * (5f - time + spawnTime);
            }
            // Radius grows by one unit per second from baseRadius, which updateFrame leaves at
            // zero.
            radius = baseRadius + (time - spawnTime);
            // Replaces the spawn position each frame, so the shape moves outward along direction
            // angle4.
            posX = (float) (Math.sin(angle4) * radius);
            posY = (float) (Math.cos(angle4) * radius);
        }

        @Override
        public void draw(GL_Wrapper gl, WarpVisualizer parent, int[] textureIds) {
            if (!this.enabled) return;
            float[] m = GL_Matrix.identity();
            m = GL_Matrix.translate(m, posX, posY, 0f);
            m = GL_Matrix.rotate(m, angle, 0f, 0f, 1f);
            // The negative y scale flips the drawing vertically.
            m = GL_Matrix.scale(m, scale, -scale, 1f);
            // shapeType picks one of the parent's shared meshes; a value outside 0 to 3 draws
            // nothing.
            if (shapeType == 0)
                parent.flowerShape.draw(gl, m, textureIds[textureIndex], this.colour);
            else if (shapeType == 1)
                parent.circleOutlineShape.draw(gl, m, textureIds[textureIndex], this.colour);
            else if (shapeType == 2)
                parent.oilShape.draw(gl, m, textureIds[textureIndex], this.colour);
            else if (shapeType == 3)
                parent.circleTextureShape.draw(gl, m, textureIds[textureIndex], this.colour);
        }
    }

    @Override
    public void reset() {
        gamma = 1f;
        timeBase = 1f;
        blendedAmount.targetValue = 1;
        intensity = 0.98f;
        zoom = 1f;
        mode = 0;
        wobble = 1f;
        rotation = 0.0f;
        centreX = 0.5f;
        centreY = 0.5f;
        spin = 0.0f;
        drift = 0.0f;
        decayX = 1f;
        decayY = 1f;
        frameCount = 1;
        limit = 1f;
        repeat = true;
        offsetY = 2;
        mode = 7;
        clamped = false;
        limitValue = 5;
        mirror = false;
        mirrorLimit = 5;
    }

    @Override
    public void applyToVert(Warp.Vert vert, WarpState source, AudioLab_Scene scene, float time) {
        float offset = scene.recorder.analysis.peak == null ? 0 : (float) Math.sin(scene.recorder.analysis.peak.strength) * 0.02f;
        vert.zoom = 0.8f + offset;
        // MyMath.clamp with bounds 0.5 and 1.2 turns the vertex radius into a factor that scales
        // both decays below.
        float limit = MyMath.clamp(0.5f, 1.2f, vert.radius);
        vert.decayX = (float) (1f + 0.1f * Math.sin(time));
        // This assignment decides decayX: for example, a limit of 1.0 with sin(time) = 0.5 gives
        // 1.1.
        vert.decayX = (float) (limit * (1f + 0.2f * Math.sin(time)));
        vert.decayY = (float) (1f + 0.1f * Math.cos(1.3f * time));
        // Likewise decides decayY, swinging ±20% around limit on the cosine.
        vert.decayY = (float) (limit * (1f + 0.2f * Math.cos(time)));
    }

    @Override
    public void updateFrame(AudioLab_Scene scene, WarpVisualizer parent, float time) {
        offsetX = (float) Math.sin(time);
        rotation = (float) (Math.sin(time) * 0.4f);
        tintColour = Colours.lighten(parent.lastColours);
        lastColour = parent.lastColours;
        centreX = (float) (0.5f + Math.sin(time) * 0.1f);
        centreY = (float) (0.5f + Math.cos(time) * 0.1f);
        decayX = (float) (1f + 0.1f * Math.sin(time));
        decayY = (float) (1f + 0.1f * Math.cos(time));

        // The chance per frame is deltaMillis × 5 / 1000, about five spawns per second on average.
        // A 16 ms frame has a 0.08 chance.
        if (random.nextFloat() < scene.deltaMillis * 5f / 1000f) {
            MyShape shape = new MyShape();
            shape.originX = random.nextFloat();
            shape.originY = random.nextFloat();
            shape.posX = 0;
            shape.posY = 0;
            shape.scale = 0.05f;
            shape.kind = 0;
            shape.shapeType = 3;
            shape.textureIndex = 2;
            // Puts the shape in a band 0.6 to 1 away from one axis, then flips signs at random.
            // update later replaces this position.
            if (random.nextBoolean()) {
                shape.posX = 0.6f + random.nextFloat() * 0.4f;
                shape.posY = -1 + random.nextFloat() * 2;
            } else {
                shape.posX = -1 + random.nextFloat() * 2;
                shape.posY = 0.6f + random.nextFloat() * 0.4f;
            }
            if (random.nextBoolean()) shape.posX = -shape.posX;
            if (random.nextBoolean()) shape.posY = -shape.posY;
            shape.spawnTime = time;
            shape.colour = parent.lastColours;
            // This later assignment wins, so spawned shapes draw as flowers rather than with
            // shapeType 3.
            shape.shapeType = 0;
            shape.angle4 = (float) (random.nextFloat() * Math.PI * 2);
            parent.shapes.add(shape);
        }

        // Removes through the iterator so the list can shrink during the loop. Shapes of other
        // classes in the shared list are kept.
        Iterator<Shape> it = parent.shapes.iterator();
        while (it.hasNext()) {
            Shape shape = it.next();
            if (MyShape.class.isInstance(shape))
                if (time > ((MyShape) shape).spawnTime + 5f) it.remove();
        }
    }

    /**
     * Adds nothing, because updateFrame creates all of this state's shapes.
     */
    @Override
    public void attach(WarpVisualizer parent) {

    }
}
