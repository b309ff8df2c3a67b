/*
 * Shows a column of twelve note-coloured tick lines on the left and puts a flower marker on the
 * row of the loudest band whenever the parent reports a peak. At the start of each updateFrame,
 * every MyShape from earlier frames is removed before the new one is added, so a marker lasts one
 * frame and any trail comes from the warp feedback. That feedback is set up by applyToVert, which
 * gives every vertex the same zoom, offset and x decay. render draws the ticks each frame and uses
 * lastActive to overlay a large white flower only on the first frame of a selected peak.
 */
package net.zalvevex.Visualizers.Warp.Droplets;

import java.util.Iterator;
import java.util.Random;

import net.zalvevex.Visualizers.Warp.Shape;
import net.zalvevex.Visualizers.Warp.Warp;
import net.zalvevex.Visualizers.Warp.WarpState;
import net.zalvevex.Visualizers.Warp.WarpVisualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Score extends WarpState {

    static Random random = new Random();
    /**
     * Static and shared. update reads it to set the fade window.
     */
    static float duration = 3;
    /**
     * Holds whether the previous render saw a selected peak, so the overlay fires once per
     * selection.
     */
    boolean lastActive = false;

    public static class MyShape extends Shape {

        float spawnTime;
        float baseRadius;
        float radius;
        float originX;
        float originY;
        int kind;
        float angle5;
        float offset = 0;

        @Override
        public void update(AudioLab_Scene scene, WarpVisualizer parent, float time) {
            float offset = scene.recorder.analysis.peak == null ? 0 : (float) Math.sin(scene.recorder.analysis.peak.strength);
            angle = 0;
            // Scale is reset to 0.1 on every update, replacing the 0.05 set at spawn, and the
            // angle stays at zero.
            scale = 0.1f;
            if (time < spawnTime + 1f) {
            } else if (time > spawnTime + duration - 1f) {
            }
            radius = baseRadius + (time - spawnTime);
        }

        @Override
        public void draw(GL_Wrapper gl, WarpVisualizer parent, int[] textureIds) {
            if (!this.enabled) return;
            float[] m = GL_Matrix.identity();
            m = GL_Matrix.translate(m, posX, posY, 0f);
            m = GL_Matrix.rotate(m, angle, 0f, 0f, 1f);
            m = GL_Matrix.scale(m, scale, -scale, 1f);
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

    public Score() {

    }

    @Override
    public void reset() {
        gamma = 1f;
        timeBase = 1f;
        blendedAmount.targetValue = 1;
        intensity = 1.0f;
        zoom = 2f;
        mode = 0;
        wobble = 0f;
        rotation = 0.0f;
        centreX = 0.5f;
        centreY = 0.5f;
        spin = 0.1f;
        drift = 0.1f;
        decayX = 1f;
        decayY = 1f;
        frameCount = 1;
        limit = 2;
        repeat = false;
        offsetY = 2;
        mode = 0;
        clamped = false;
        limitValue = 5;
        mirror = false;
        mirrorLimit = 5;
    }

    @Override
    public void applyToVert(Warp.Vert vert, WarpState source, AudioLab_Scene scene, float time) {
        float offset = scene.recorder.analysis.peak == null ? 0 : (float) (Math.sin(scene.recorder.analysis.peak.strength));
        // Every vertex gets the same values here, independent of its radius.
        vert.zoom = 1.003f;
        float limit = MyMath.clamp(0.5f, 1.2f, vert.radius);
        vert.offsetX = 0.01f;
        vert.offsetY = 0;
        vert.decayX = 0.975f;
    }

    @Override
    public void updateFrame(AudioLab_Scene scene, WarpVisualizer parent, float time) {
        float offset = scene.recorder.analysis.peak == null ? 0 : (float) (Math.sin(scene.recorder.analysis.peak.strength));
        tintColour = Colours.lighten(parent.lastColours);
        lastColour = parent.lastColours;
        // Replaces the zoom of 2 set in reset on every frame.
        zoom = 1.1f;
        // The test time >= spawnTime matches every marker already present, so each marker from
        // earlier frames is cleared. This happens before the new marker is added, which lets the
        // new one survive until the next frame.
        Iterator<Shape> it = parent.shapes.iterator();
        while (it.hasNext()) {
            Shape shape = it.next();
            if (MyShape.class.isInstance(shape))
                if (time >= ((MyShape) shape).spawnTime) it.remove();
        }
        if (parent.hasPeak) {
            MyShape shape = new MyShape();
            shape.originX = random.nextFloat();
            shape.originY = random.nextFloat();
            shape.posX = 0;
            shape.posY = 0;
            shape.scale = 0.05f;
            shape.kind = 0;
            shape.shapeType = 0;
            shape.textureIndex = 3;
            if (random.nextBoolean()) {
                shape.posX = 0.6f + random.nextFloat() * 0.4f;
                shape.posY = -1 + random.nextFloat() * 2;
            } else {
                shape.posX = -1 + random.nextFloat() * 2;
                shape.posY = 0.6f + random.nextFloat() * 0.4f;
            }
            if (random.nextBoolean()) shape.posX = -shape.posX;
            if (random.nextBoolean()) shape.posY = -shape.posY;
            // Overrides the random placement above. x sits at the tick column and y uses the same
            // row formula as render.
            shape.posX = -0.8f;
            // Example: band 0 gives -0.5 + 1/12 ≈ -0.417, and band 11 gives 11/12 - 0.5 + 1/12 =
            // 0.5.
            shape.posY = parent.peakBand * 2f / 24f - 0.5f + 2f / 24f;
            shape.spawnTime = time;
            // The lightened note colour of the peak band, so the marker stands out against its
            // tick line.
            shape.colour = Colours.lighten(Candidate.noteColour(parent.peakBand));
            shape.shapeType = 0;
            shape.angle5 = (float) (random.nextFloat() * Math.PI * 2);
            parent.shapes.add(shape);
        }
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene, WarpVisualizer parent, float time) {
        float[] m = GL_Matrix.identity();
        gl.setLineWidth(3f);
        for (int i = 0; i < 12; i++) {
            float[] colour = Candidate.noteColour(i);
            // Spaces the twelve rows 1/12 apart, from about -0.417 up to 0.5.
            float y = i * 2f / 24f - 0.5f + 2f / 24f;
            // Each tick runs from x = -0.8 to -0.7, so its left end is where the peak markers sit.
            parent.lineGradientShape.draw(gl, new float[] { -0.8f, y, 0 }, new float[] { -0.7f, y, 0 }, colour, colour, m);
        }
        if (scene.recorder.analysis.peak != null && scene.recorder.analysis.peak.selected) {
            // only draw on the first frame of a selected peak
            if (!lastActive) {
                m = GL_Matrix.translate(m, -3f / 4f, 0, 0);
                m = GL_Matrix.scale(m, 0.4f, -0.4f, 1f);
                // Copies the shared white before setting alpha 0.8, leaving Colours.white
                // unchanged.
                float[] colour = Colours.copyOf(Colours.white);
                colour[3] = 0.80f;
                parent.flowerShape.draw(gl, m, parent.textureIds[4], colour);
            }
            // Set on every frame with a selected peak and cleared otherwise, so a new selection
            // needs at least one frame without one.
            lastActive = true;
        } else lastActive = false;
    }

    @Override
    public void attach(WarpVisualizer parent) {

    }
}
