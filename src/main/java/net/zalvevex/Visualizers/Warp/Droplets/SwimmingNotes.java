/*
 * Runs a warp effect that nudges the whole grid sideways with the audio level and jitters its
 * rotation, while releasing flowers that drift outward from the centre, spin, and swell then
 * shrink. updateFrame may spawn one flower per call and then deletes this class's flowers older
 * than five seconds. Each flower's own update recomputes its size, spin and position from its age,
 * and draw renders it with the mesh its shapeType picks. Shapes in the shared list that are not
 * this class's MyShape are never touched here.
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

/**
 * Warp state that spawns flowers at random, about five a second, and sends
 * each one outward in a straight line from the centre.
 */
public class SwimmingNotes extends WarpState {
    /**
     * Span in seconds of the size envelope in MyShape.update; removal in updateFrame uses its own
     * five-second limit.
     */
    static float lifetime = 3;
    static Random random = new Random();

    @Override
    public void reset() {
        gain = 1.0f;
        timeBase = 1;
        blendedAmount.targetValue =  1.0f;
        intensity = 0.97f;
        zoom = 1.00f;
        frameOffset = 0;
        wobble = 1f;
        rotation = 0f;
        centreX = 0.5f;
        centreY = 0.5f;
        spin = 1f * 0.1f;
        drift = 1f * 0.1f;
        decayX = 1;
        decayY = 1;
        frameCount = 1;
        speed = 2;
        blend = true;
        gamma = 2;
        frameOffset = 0;
        clearShapes = false;
        lifeSpan = 5;
        wrapEdges = false;
        fadeTime = 5f;
    }

    @Override
    public void applyToVert(Warp.Vert v, WarpState warpState, AudioLab_Scene scene, float time) {
        float level= 0;
        if (scene.recorder.latest.frame != null) {
            level = scene.recorder.latest.frame.level;
            // Sine of the level, or 0 while no frame has been recorded.
            level = (float) Math.sin(level);
        }
        v.zoom = 1.0f;
        float radialDist = MyMath.clamp(0.5f,1.2f,v.radius);
        // Every vertex gets the same horizontal shift, one hundredth of the sine of the level, so
        // the image moves sideways with loudness; with no frame the shift is 0.
        v.offsetX= level * 0.01f;
        v.offsetY=0;
        }

    @Override
    public void attach(WarpVisualizer visualizer) {

    }

    @Override
    public void updateFrame(AudioLab_Scene scene, WarpVisualizer warpVisualizer, float time) {
        float level= 0;
        if (scene.recorder.latest.frame != null) {
            level = scene.recorder.latest.frame.level;
            level = (float) Math.sin(level);
        }

        // Rotation wobbles between -0.01 and 0.01 with a period of about 0.63 seconds of time.
        rotation = (float) (Math.sin(time*10)*0.01f);
        tint = Colours.lighten(warpVisualizer.lastColours);
        baseColour = warpVisualizer.lastColours;
        // Chance per frame is deltaMillis*5/1000, about five flowers a second; frames of 200 ms or
        // more spawn every frame.
        if (random.nextFloat() < (scene.deltaMillis * 5)/1000f ) {
            MyShape shape = new MyShape();
            shape.seedX = random.nextFloat();
            shape.seedY = random.nextFloat();
            shape.posX = 0;
            shape.posY = 0;
            shape.scale = 0.05f;
            shape.mode = 0;
            shape.shapeType = 0;
            shape.textureIndex = 3;
            // The start point sits in a band 0.6 to 1.0 from the centre on one randomly chosen
            // axis, with random signs below. update sets posX and posY from angle7 and age, so
            // this placement holds only until the first update.
            if (random.nextBoolean()) {
                shape.posX = 0.6f + random.nextFloat() * 0.4f;
                shape.posY = random.nextFloat() * 2f - 1;

            } else {
                shape.posX = random.nextFloat() * 2f - 1;
                shape.posY = 0.6f + random.nextFloat() * 0.4f;
            }
            if (random.nextBoolean()) shape.posX = -shape.posX;
            if (random.nextBoolean()) shape.posY = -shape.posY;
            shape.spawnTime = time;
            shape.colour = warpVisualizer.lastColours;

            shape.shapeType = 0;
            // Direction of travel: update places the flower at (sin angle7, cos angle7) times its
            // extent.
            shape.angle7 =(float) (random.nextFloat()*Math.PI*2);
            warpVisualizer.shapes.add(shape);
        }
        Iterator<Shape> it = warpVisualizer.shapes.iterator();
        while(it.hasNext()) {
            Shape shape1 = it.next();
            if (MyShape.class.isInstance(shape1)) {
                MyShape shape = (MyShape) shape1;
                // Flowers are removed once they are more than five seconds old, which is past
                // lifetime.
                if (time > (shape.spawnTime + 5)) {
                    it.remove();
                }
            }
        }
    }

    public static class MyShape extends Shape{
        float seedX;
        float seedY;
        int mode;
        float spawnTime;
        float startOffset;
        float extent;
        float angle7;
        float baseline = 0;

        @Override
        public void update(AudioLab_Scene scene, WarpVisualizer warpVisualizer, float time){
            float level= 0;
            if (scene.recorder.latest.frame != null) {
                level = scene.recorder.latest.frame.level;
                level = (float) Math.sin(level);
            }
            // All flowers share this angle, time in radians, so they turn together.
            angle = time*1f;
            // fade the size in during the first second and out during the last
            float scoop = 1f;
            if (time < spawnTime + 1 ){
                float dif = (time - spawnTime);
                scoop = dif;
            }
            else if (time > spawnTime + lifetime - 1 ){
                float dif = lifetime - time + spawnTime;
                scoop = dif;
            }
            // For example, age 0.5 gives scoop 0.5 and scale 0.1, age 1.5 keeps scoop 1 and scale
            // 0.2, and age 2.5 gives 3 - 2.5 = 0.5 and scale 0.1 again.
            this.scale = 0.2f* scoop;
            extent = startOffset + (time-spawnTime );
            // extent equals age while startOffset stays 0, so a flower moves one unit per second;
            // with angle7 = 0 it goes along +y, reaching (0, 2) at age 2.
            posX = (float) (Math.sin(angle7)*extent);
            posY = (float) (Math.cos(angle7)*extent);
        }
        @Override
        public void draw(GL_Wrapper gl, WarpVisualizer visualizer, int texes[]){
            if (enabled) {
                float[] mat = GL_Matrix.identity();
                // Same translate-rotate-scale order as the other droplet shapes: the flower spins
                // about its own centre, and the negative scale flips y.
                mat = GL_Matrix.translate(mat, posX, posY, 0);
                mat = GL_Matrix.rotate(mat, angle, 0, 0, 1);
                mat = (GL_Matrix.scale(mat, scale, -scale, 1.0f));

                // shapeType values other than 0 to 3 draw nothing.
                if (shapeType==0) {
                    visualizer.flowerShape.drawTextured(gl, mat, texes[textureIndex], colour);
                }
                else if (shapeType==1){
                    visualizer.circleOutlineShape.drawTextured(gl,mat,texes[textureIndex],colour);

                }
                else if (shapeType==2){
                    visualizer.oilShape.drawTextured(gl,mat,texes[textureIndex],colour);

                }
                else if (shapeType == 3){
                    visualizer.circleTextureShape.drawTextured(gl,mat,texes[textureIndex],colour);

                }
            }
        }

    }
}
