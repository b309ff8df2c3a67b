/*
 * Drives a warp effect that ripples each vertex's decay slightly over time and spins the grid in a
 * checkerboard of opposite directions, while dropping a short-lived flower at a random spot on
 * each audio peak. reset loads the base parameters, and applyToVert runs once per vertex.
 * updateFrame first removes this class's own flowers and then may add a new one. render draws one
 * large flower at the left only on the frame a gated run begins. The wasGated field carries the
 * gate state from one render call to the next, so render must run every frame for that edge check
 * to hold.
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

public class SuperWavey extends WarpState {
    /**
     * Gate state from the previous render call; only a change from false to true draws the gated
     * flower.
     */
    boolean wasGated = false;
    static float lifetime = 3;
    /**
     * One generator shared by all instances and used for every spawn roll.
     */
    static Random random = new Random();

    @Override
    public void reset() {
        gain = 1.0f;
        timeBase = 1;
        blendedAmount.targetValue =  1.0f;
        intensity = 0.996f;
        zoom = 2f;
        frameOffset = 0;
        wobble = 0f;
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
            level = (float) Math.sin(level);
        }
        v.zoom = 1.0f;
        float radialDist = MyMath.clamp(0.5f,1.2f,v.radius);
        // Decay stays within 0.99 to 1.01, and adding time to the phase makes the ripple travel
        // across x; for example, x = 0.5 at time 0 gives sin(pi/2)*0.01+1 = 1.01.
        v.decayX = (float) Math.sin(v.x * Math.PI + time) * 0.01f + 1.0f;
        v.decayY = (float) Math.cos(time + v.y * Math.PI) * 0.01f + 1.0f;

        // alternate the spin direction in a checkerboard pattern
        int c = (v.column+v.row)%2;
        // Cells where column+row is even get +0.005 and odd cells keep -0.005, so neighbouring
        // cells turn opposite ways.
        v.spin = -0.005f*1;
        if (c==0){
            v.spin = -v.spin;
        }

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
        tint = Colours.lighten(warpVisualizer.lastColours);
        baseColour = warpVisualizer.lastColours;
        zoom = 1.1f;
        // Removes every MyShape whose spawnTime is not later than the current time, and this runs
        // before the spawn below. A flower added at time t therefore lasts until the next
        // updateFrame call with time at or past t, normally one frame. Shapes of other classes in
        // the shared list are left alone.
        Iterator<Shape> it = warpVisualizer.shapes.iterator();
        while(it.hasNext()) {
            Shape shape1 = it.next();
            if (MyShape.class.isInstance(shape1)) {
                MyShape shape = (MyShape) shape1;
                if (time >= (shape.spawnTime  )) {
                    it.remove();
                }
            }
        }

        // At most one flower per call, and only when the visualizer reports a peak.
        if (warpVisualizer.hasPeak) {
            MyShape shape = new MyShape();
            shape.seedX = random.nextFloat();
            shape.seedY = random.nextFloat();
            shape.posX = 0;
            shape.posY = 0;
            shape.scale = 0.05f;
            shape.mode = 0;
            shape.shapeType = 0;
            shape.textureIndex = 3;
            if (random.nextBoolean()) {
                shape.posX = 0.6f + random.nextFloat() * 0.4f;
                shape.posY = random.nextFloat() * 2f - 1;

            } else {
                shape.posX = random.nextFloat() * 2f - 1;
                shape.posY = 0.6f + random.nextFloat() * 0.4f;
            }
            if (random.nextBoolean()) shape.posX = -shape.posX;
            if (random.nextBoolean()) shape.posY = -shape.posY;
            // The position that is kept is uniform in [-1, 1) on each axis.
            shape.posX = random.nextFloat() * 2f - 1;
            shape.posY = random.nextFloat() * 2f - 1;
            shape.spawnTime = time;
            // Colour is the note colour of the peak band, lightened.
            shape.colour = Colours.lighten(Candidate.noteColour(warpVisualizer.peakBand));

            shape.shapeType = 0;
            shape.angle6 =(float) (random.nextFloat()*Math.PI*2);
            warpVisualizer.shapes.add(shape);
        }
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene, WarpVisualizer visualizer, float time) {
        float[] mat = GL_Matrix.identity();
        gl.setLineWidth(3);
        for (int i  =0 ; i< 12 ; i++) {
            float[] col = Candidate.noteColour(i);
            float y = (i* 2f) /(float)(12 * 2) - 0.5f + 1f/12f;
            float[] start = {-0.8f,y,0};
            float[] end = {-0.7f,y,0};

        }
        // A null latest frame counts as not gated and clears wasGated.
        if (scene.recorder.latest.frame!=null && scene.recorder.latest.frame.gated){
            // only draw on the first frame of a gated run
            if (!wasGated){
                // The flower is centred at x = -0.75 with scale 0.4, and the negative y scale
                // flips it vertically; it is drawn opaque white with texture slot 4.
                float[] flower = GL_Matrix.translate(mat,-0.75f,0,0);
                flower = (GL_Matrix.scale(flower,0.4f,-0.4f,1.0f));
                float[] col = Colours.copyOf(Colours.white);
                col[3] = 1.0f;
                visualizer.flowerShape.drawTextured(gl,flower,visualizer.textureIds[4],col);
            }
            wasGated = true;
        }
        else {
            wasGated = false;
        }
    }

    public static class MyShape extends Shape{
        float seedX;
        float seedY;
        int mode;
        float spawnTime;
        float startOffset;
        float extent;
        float angle6;
        float baseline = 0;

        @Override
        public void update(AudioLab_Scene scene, WarpVisualizer warpVisualizer, float time){
            float level= 0;
            if (scene.recorder.latest.frame != null) {
                level = scene.recorder.latest.frame.level;
                level = (float) Math.sin(level);
            }
            // Rotation and scale are set on every update, so the spawn scale of 0.05 becomes 0.1
            // at the first update.
            angle = 0;
            float scoop = 1f;
            if (time < spawnTime + 1 ){
                float dif = (time - spawnTime);
                scoop = 1f;
            }
            else if (time > spawnTime + lifetime - 1 ){
                float dif = spawnTime + lifetime;
                scoop = 1f;
            }
            this.scale = 0.1f;
            extent = startOffset + (time-spawnTime );
        }
        @Override
        public void draw(GL_Wrapper gl, WarpVisualizer visualizer, int texes[]){
            if (enabled) {
                float[] mat = GL_Matrix.identity();
                // Translate, then rotate about z, then scale, so the shape turns and sizes about
                // its own centre at (posX, posY); the negative y scale flips the texture
                // vertically.
                mat = GL_Matrix.translate(mat, posX, posY, 0);
                mat = GL_Matrix.rotate(mat, angle, 0, 0, 1);
                mat = (GL_Matrix.scale(mat, scale, -scale, 1.0f));

                // shapeType picks the mesh: 0 is the flower, 1 the circle outline, 2 oil and 3 the
                // textured circle; any other value draws nothing. textureIndex must be a valid
                // index into texes.
                if (shapeType==0){
                    visualizer.flowerShape.drawTextured(gl,mat,texes[textureIndex],colour);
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
