/*
 * Runs a warp effect whose centre, rotation, sideways offset and decay all sway with time, and
 * whose per-vertex decay is scaled by distance from the centre. On each frame it releases a flower
 * from the origin for every one of the twelve bands that has counts. reset turns blending off and
 * turns on clearShapes and edge wrapping. updateFrame first adds the new flowers and then deletes
 * this class's flowers more than five seconds old. Each flower's update moves it outward along its
 * own random direction and grows it over its first second.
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

public class Warpin extends WarpState {
    static float lifetime = 2;
    static Random random = new Random();

    @Override
    public void reset() {
        gain = 1.0f;
        timeBase = 1;
        blendedAmount.targetValue =  1.0f;
        intensity = 0.98f;
        zoom = 1.00f;
        frameOffset = 0;
        wobble = 1f;
        rotation = 0f;
        centreX = 0.5f;
        centreY = 0.5f;
        spin = 1f * 0.0f;
        drift = 1f * 0.0f;
        decayX = 1;
        decayY = 1;
        frameCount = 1;
        speed = 1f;
        blend = false;
        gamma = 2;
        frameOffset = 0;
        clearShapes = true;
        lifeSpan = 5;
        wrapEdges = true;
        fadeTime = 5f;
    }

    @Override
    public void applyToVert(Warp.Vert v, WarpState warpState, AudioLab_Scene scene, float time) {
        float level= 0;
        if (scene.recorder.latest.frame != null) {
            level = scene.recorder.latest.frame.level;
            level = (float) Math.sin(level);
        }
        // Zoom is 0.8 plus 0.04 times the sine of the level; with no recorded frame it is exactly
        // 0.8.
        v.zoom = 0.8f+0.04f*level;

        float radialDist = MyMath.clamp(0.5f,1.2f,v.radius);
        v.decayX = (float) ((1 + 0.1f* Math.sin(time)));
        // Final decayX is (1 + 0.2 sin time) times radialDist, the radius bounded by 0.5 and 1.2,
        // so vertices further out get a larger factor; at time pi/2 with radialDist 1 it is 1.2.
        v.decayX = (float) ((1 + 0.2f* Math.sin(time)) * radialDist);
        v.decayY = (float) ((1 + 0.1f* Math.cos(time*1.3f)));
        // decayY uses cos(time) with the same radius factor, so the two axes peak a quarter cycle
        // apart.
        v.decayY = (float) (radialDist * (1 + 0.2f* Math.cos(time)));
    }

    @Override
    public void attach(WarpVisualizer visualizer) {

    }

    @Override
    public void updateFrame(AudioLab_Scene scene, WarpVisualizer warpVisualizer, float time) {
        // The global offset swings a full ±1 and rotation ±0.4, both on the same sin(time) phase.
        offsetX = (float) (Math.sin(time) );
        rotation = (float) (Math.sin(time)*0.4f);
        tint = Colours.lighten(warpVisualizer.lastColours);
        baseColour = warpVisualizer.lastColours;
        // The warp centre circles (0.5, 0.5) at radius 0.1, one turn every 2π seconds of time.
        centreX =(float) (Math.sin(time)*0.1f+0.5f);
        centreY =(float) (Math.cos(time)*0.1f+0.5f);
        decayX = (float) (1   + Math.sin(time)*0.1f);
        decayY = (float) (1   + Math.cos(time)*0.1f);
        // Spawns up to twelve flowers per call, one for each band index 0 to 11 whose count in
        // recorderAnalysis is above zero, coloured with that band's note colour; bandCounts must
        // hold at least twelve entries.
        for (int i = 0 ; i < 12 ; i++){
            if (warpVisualizer.recorderAnalysis.bandCounts[i]>0) {
                MyShape shape = new MyShape();
                shape.seedX = random.nextFloat();
                shape.seedY = random.nextFloat();
                shape.posX = 0;
                shape.posY = 0;
                shape.scale = 0.05f;
                shape.mode = 0;
                shape.shapeType = 3;
                shape.textureIndex = 2;
                if (random.nextBoolean()) {
                    shape.posX = 0.6f + random.nextFloat() * 0.4f;
                    shape.posY = random.nextFloat() * 2f - 1;

                } else {
                    shape.posX = random.nextFloat() * 2f - 1;
                    shape.posY = 0.6f + random.nextFloat() * 0.4f;
                }
                if (random.nextBoolean()) shape.posX = -shape.posX;
                if (random.nextBoolean()) shape.posY = -shape.posY;
                // Every flower starts at the origin, and update then carries it outward along
                // angle8.
                shape.posX =0;
                shape.posY = 0;
                shape.spawnTime = time;
                shape.colour = Candidate.noteColour(i);

                // The mesh that is finally drawn is the flower (type 0), with texture slot 2.
                shape.shapeType = 0;
                shape.angle8 = (float) (random.nextFloat() * Math.PI * 2);
                warpVisualizer.shapes.add(shape);
            }
        }
        Iterator<Shape> it = warpVisualizer.shapes.iterator();
        while(it.hasNext()) {
            Shape shape1 = it.next();
            if (MyShape.class.isInstance(shape1)) {
                MyShape shape = (MyShape) shape1;
                // Removal comes after five seconds of age, so a flower travels about five units
                // from the centre before it goes.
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
        float angle8;
        float baseline = 0;

        @Override
        public void update(AudioLab_Scene scene, WarpVisualizer warpVisualizer, float time){
            float level= 0;
            if (scene.recorder.latest.frame != null) {
                level = scene.recorder.latest.frame.level;
                level = (float) Math.sin(level);
            }
            angle = time*1f;
            // grow the size during the first second
            float scoop = 1f;
            if (time < spawnTime + 1 ){
                float dif = (time - spawnTime);
                // For example, age 0.25 gives scoop 0.25 and scale 0.025; from age 1 on, scoop
                // stays 1 and scale is 0.1.
                scoop = dif;
            }
            else if (time > spawnTime + lifetime - 1 ){
                float dif = lifetime - time + spawnTime;
            }
            this.scale = 0.1f* scoop;
            extent = startOffset + (time-spawnTime );
            // Distance from the origin equals age while startOffset is 0; angle8 = π/2 moves the
            // flower along +x, reaching (3, 0) at age 3.
            posX = (float) (Math.sin(angle8)*extent);
            posY = (float) (Math.cos(angle8)*extent);
        }
        @Override
        public void draw(GL_Wrapper gl, WarpVisualizer visualizer, int texes[]){
            if (enabled) {
                float[] mat = GL_Matrix.identity();
                mat = GL_Matrix.translate(mat, posX, posY, 0);
                mat = GL_Matrix.rotate(mat, angle, 0, 0, 1);
                mat = (GL_Matrix.scale(mat, scale, -scale, 1.0f));

                // The shape is drawn about its own centre and flipped in y; shapeType values other
                // than 0 to 3 draw nothing.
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
