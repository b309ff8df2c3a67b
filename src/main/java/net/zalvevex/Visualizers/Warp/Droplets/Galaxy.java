/*
 * Spawns short-lived droplet shapes in a band near the edges that travel outward, grow in and
 * shrink away over five seconds, over a warp whose zoom follows the beat and whose decay follows
 * the clamped vertex radius. updateFrame moves the warp centre, rotation and decay with the time,
 * adds at most one droplet per frame to the visualizer's shared shape list, and removes droplets
 * older than five seconds. Each droplet's update then sets its size and position from its age
 * alone, so nothing builds up between frames.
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

public class Galaxy extends WarpState {

    static Random random = new Random();


    float span = 5;

    @Override
    public void reset() {
        this.gamma = 1;
        this.timeBase = 1;
        this.blendedAmount.targetValue = 1;
        this.intensity = .98f;
        this.zoom = 1;
        this.blendMode = 0;
        this.wobble = 1;
        this.rotation = 0;
        this.centreX = .5f;
        this.centreY = .5f;
        this.spin = 0;
        this.drift = 0;
        this.decayX = 1;
        this.decayY = 1;
        this.frameCount = 1;
        this.lineWidth = 1;
        this.mirrored = false;
        this.outputScale = 2;
        this.blendMode = 4;
        this.trailing = true;
        this.echoSpan = 5;
        this.echoEnabled = true;
        this.echoSpan2 = 5;
    }

    @Override
    public void applyToVert(Warp.Vert vert, WarpState prevState, AudioLab_Scene scene, float speedFactor) {
        // beat stays 0 without a detected beat, so zoom falls back to 0.8; with a beat it ranges
        // from 0.78 to 0.82.
        float beat = 0;
        if (scene.recorder.beatDetector.beat != null) {
            beat = (float) Math.sin(scene.recorder.beatDetector.beat.phase);
        }

        vert.zoom = (.8f + .02f * beat);
        float bassMirror = MyMath.clamp(0.5f, 0.0f + 1.2f, vert.radius);

        vert.decayX = (float) (1 + Math.sin(speedFactor) * .1f);
        // decayX and decayY end up as the clamped radius times a factor that swings between 0.8
        // and 1.2 with speedFactor.
        vert.decayX = (float) (bassMirror * (1 + (Math.sin(speedFactor) * .2f)));
        vert.decayY = (float) (1 + Math.cos(speedFactor * 1.3f) * .1f);
        vert.decayY = (float) (bassMirror * (1 + (Math.cos(speedFactor) * .2f)));
    }


    @Override
    public void attach(WarpVisualizer warpVisualizer) {
    }

    @Override
    public void updateFrame(AudioLab_Scene scene, WarpVisualizer warpVisualizer,  float secondsTime) {
        double t = secondsTime;
        float scale = .4f;
        this.offsetX = (float) Math.sin(t);

        // Rotation swings within ±0.4, and below the centre circles (0.5, 0.5) at radius 0.1 while
        // decayX and decayY swing between 0.9 and 1.1, all once every 2π seconds.
        this.rotation = (float) (Math.sin(secondsTime)* scale);

        this.tint = Colours.lighten(warpVisualizer.lastColours);
        baseColour = warpVisualizer.lastColours;

        scale = .1f;
        this.centreX = (float) (0.5f + Math.sin(t)* scale);
        this.centreY = (float) (0.5f + Math.cos(t)* scale);
        this.decayX = (float) (1 + Math.sin(t)* scale);
        this.decayY = (float) (1 + Math.cos(t)* scale);



        // spawn droplets near the edges, about five a second
        if (random.nextFloat() < scene.deltaMillis * 5f / 1000f) {
            // The chance per frame is deltaMillis times 0.005: at 20 ms a frame that is 0.1, which
            // over 50 frames a second averages five. A frame of 200 ms or more makes a spawn
            // certain, yet still adds only one.
            MyShape shape = new MyShape();
            shape.seedX = random.nextFloat();
            shape.seedY = random.nextFloat();
            shape.posX = 0;
            shape.posY = 0;
            shape.scale = .05f;
            shape.variant = 0;
            shape.shapeType = 3;
            shape.textureIndex = 2;
            // One coordinate is drawn from 0.6 to 1.0 and the other from -1 to 1, then each sign
            // is flipped at random, so a droplet starts on one of the four border bands and never
            // inside the square of half-width 0.6.
            if (random.nextBoolean()) {
                shape.posX = random.nextFloat() * .4f + .6f;
                shape.posY = random.nextFloat() * 2 - 1;
            } else {
                shape.posX = random.nextFloat() * 2 - 1;
                shape.posY = random.nextFloat() * .4f + .6f;
            }
            if (random.nextBoolean()) shape.posX = -shape.posX;
            if (random.nextBoolean()) shape.posY = -shape.posY;

            shape.birth = secondsTime;
            shape.colour = warpVisualizer.lastColours;
            // shapeType 0 makes draw use the flower mesh.
            shape.shapeType = 0;
            // startRadius and angle2 hold the spawn point in polar form; atan2 is given x first,
            // so angle2 is measured from the positive y axis, matching the sin-for-x, cos-for-y
            // order in update.
            shape.startRadius = (float) Math.hypot(shape.posX, shape.posY);
            shape.angle2 = (float) Math.atan2(shape.posX, shape.posY);
            warpVisualizer.shapes.add(shape);
        }

        // remove droplets older than five seconds
        Iterator<Shape> iterator = warpVisualizer.shapes.iterator();
        while (iterator.hasNext()) {
            Shape shape = iterator.next();
            // Only droplets of this class are removed and other shapes stay in the list; removing
            // through the iterator lets entries go while the list is being walked.
            if (MyShape.class.isInstance(shape) && secondsTime > ((MyShape) shape).birth + 5) {
                iterator.remove();
            }
        }
    }



    public static class MyShape extends Shape {
        float seedX, seedY;
        int variant;

        float birth, startRadius, radius, angle2;

        float phase = 0;

        @Override
        public void update(AudioLab_Scene scene, WarpVisualizer warpVisualizer, float secondsTime) {
            if (scene.recorder.beatDetector.beat != null) {
                float beat = (float) Math.sin(scene.recorder.beatDetector.beat.phase);
            }
            // The spin is one radian per second of total time, not of the droplet's age.
            this.angle = (1) * secondsTime;
            // fade in over the first second and out over the last
            float scale = .1f;
            // At age 0.5 the scale is 0.05, from 1 to 4 it holds 0.1, at 4.5 it is back to 0.05,
            // and it reaches 0 at age 5, after which updateFrame removes the droplet.
            if (secondsTime < birth + 1) {
                scale = .1f * (secondsTime - birth);
            } else if (secondsTime > birth + 4) {
                scale = .1f * (5 - secondsTime + birth);
            }

            this.scale = scale;
            // The radius grows by one unit per second along the fixed direction angle2, starting
            // from startRadius, the distance of the spawn position.
            radius = startRadius + (secondsTime - birth);
            // A droplet spawned at (0, 0.8) has angle2 0 and startRadius 0.8, so after 2 seconds
            // it sits at (0, 2.8).
            this.posX = (float) (
                    radius * Math.sin(angle2));
            this.posY = (float) (
                    radius * Math.cos(angle2)
            );
        }

        @Override
        public void draw(GL_Wrapper gl, WarpVisualizer warpVis, int[] shapeTextures) {
            // Spawned droplets use textureIndex 2, so shapeTextures needs at least three entries;
            // otherwise the negative y scale mirrors the shape vertically and shapeType 0 to 3
            // picks flower, circle outline, oil or textured circle.
            if (!enabled) return;
            float[] matrix = GL_Matrix.identity();
            matrix = GL_Matrix.translate(matrix, posX, posY, 0);
            matrix = GL_Matrix.rotate(matrix, angle, 0, 0, 1);
            matrix = GL_Matrix.scale(matrix, scale, -scale, 1);
            if (shapeType == 0) {
                warpVis.flowerShape.draw(gl, matrix, shapeTextures[textureIndex], colour);
            } else if (shapeType == 1) {
                warpVis.circleOutlineShape.draw(gl, matrix, shapeTextures[textureIndex], colour);
            } else if (shapeType == 2) {
                warpVis.oilShape.draw(gl, matrix, shapeTextures[textureIndex], colour);
            } else if (shapeType == 3) {
                warpVis.circleTextureShape.draw(gl, matrix, shapeTextures[textureIndex], colour);
            }
        }
    }
}
