/*
 * Draws a sky texture and a field of translucent clouds into the base class's framebuffer,
 * spawning clouds from the twelve pitch bands of a RecorderAnalysis while the audio is above its
 * silence level. The camera flies along negative Z over time. Each frame updates the analysis,
 * clears and draws the sky. It then spawns or brightens clouds per band, sorts the live clouds
 * farthest first, drops those older than ten seconds and draws the rest, before drawQuad shows the
 * result. init must run before render, because it creates the per-band lists that render adds to
 * and removes from without a null check.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.CloudShape;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.commonProgram.SquareTextureShape;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Clouds extends Visualizer_FboDB {


        /**
         * A single cloud; because Comparable is raw, compareTo casts its argument, so sorting a
         * list holding anything other than Cloud would throw ClassCastException.
         */
        public static class Cloud implements Comparable {
            public float[] position = new float[3];
            public float size;
            public float[] color;
            public float opacity;
            public float spawnTime;
            public int band;
            public float offsetX, offsetY, offsetZ;
            public float speed;
            public float wobble;
            public float drift;
            public float pulse;
            /**
             * Distance from the camera, rewritten for every live cloud each frame just before
             * sorting, and also used to fade clouds near the eye.
             */
            public float depth;

            /**
             * Sorts farthest first so alpha blending paints far clouds before near ones. Equal
             * depths return 0, so the ordering is symmetric for ties.
             */
            public int compareDepth( Cloud c) {
                return Float.compare(c.depth, this.depth);
            }

            @Override
            public int compareTo(Object o) {
                return this.compareDepth((Cloud) o);
            }
        }

    CloudShape cloudShape = new CloudShape();
    SquareTextureShape squareTexture = new SquareTextureShape();
    Random rand = new Random();
    RecorderAnalysis analysis = new RecorderAnalysis();
    public ArrayList<Cloud> clouds = new ArrayList<>();
    /**
     * Keys 0 to 11, with a list for each created in init; it holds the same Cloud objects as
     * clouds, and expiry removes a cloud from both and decrements cloudCounts for its band.
     */
    public HashMap<Integer, ArrayList<Cloud>> cloudsByBand = new HashMap<>();
    public int[] cloudCounts = new int[12];
    /**
     * Seconds of the last spawn per band; since it starts at 0, a band can first spawn only once
     * more than one second has elapsed.
     */
    public float[] lastSpawnTime = new float[12];
    public Cloud[] latestCloud = new Cloud[12];
    public int[]   skyTextureId = new int[1];

        @Override
        public void release(GL_Wrapper gl) {
            super.release(gl);
            cloudShape.release(gl);
            squareTexture.dispose(gl);
            gl.deleteTextures(1,skyTextureId,0);
        }

        @Override
        public void render(GL_Wrapper gl,  AudioLab_Scene scene) {
            // Binding the framebuffer first sends the clear and all draws below to the texture
            // that drawQuad puts on screen at the end.
            super.bindFbo(gl);

            // Must run before the windowLevel and bandCounts checks below, which read the state it
            // updates; time is passed in seconds.
            analysis.update(scene.elapsedMillis/1000.0f, scene.recorder);

            // Clear accumulation texture
            gl.setClearColorArray( Colours.paleBlue  );
            gl.clear(GL_Wrapper.COLOR_BUFFER_BIT | GL_Wrapper.DEPTH_BUFFER_BIT|GL_Wrapper.STENCIL_BUFFER_BIT);

            // Create view matrix
            float eyeZ = 300f - scene.elapsedMillis/20f;
            float[] view = gl.lookAtMatrix(0f, 0f, eyeZ, 0f, 0f, eyeZ -100f, 0f, 1f, 0f);
            float[] projection = gl.frustumMatrix(-1f, 1f, -1f, 1f, 1f, 1000f);

            // Draw sky background
            gl.disable(GL_Wrapper.DEPTH_TEST);
            float[] modelMatrix = GL_Matrix.translate(GL_Matrix.identity(),0f,0f,0f);
            squareTexture.draw( gl, modelMatrix, skyTextureId[0] );
            gl.enable(GL_Wrapper.DEPTH_TEST);

            // Blending so we can see through background and clouds
            gl.enable(GL_Wrapper.BLEND);
            // Over blending depends on draw order, which is why the clouds are sorted farthest
            // first before they are drawn.
            gl.setBlendFunc( GL_Wrapper.SRC_ALPHA , GL_Wrapper.ONE_MINUS_SRC_ALPHA );

            if (analysis.windowLevel > analysis.silenceLevel) {
                for (int i = 0; i < 12; i++) {
                    if (analysis.bandCounts[i] > 0)
                    {
                        // Limits each band to one new cloud per second: a band that spawned at 4.2
                        // s can spawn again only after 5.2 s, and the frames in between take the
                        // else branch.
                        if (((float)scene.elapsedMillis/1000.0f) > lastSpawnTime[i] + 1f) {
                            Cloud cloud = new Cloud();
                            // X and Y fall in [-200, 200) and Z lies between 200 and 700 units in
                            // front of the eye.
                            cloud.position[0] = rand.nextFloat() * 400.0f - 200.0f;
                            cloud.position[1] = rand.nextFloat() * 400.0f - 200.0f;
                            cloud.position[2] = eyeZ - rand.nextFloat() * 500.0f - 200.0f;
                            cloud.size = 20 + rand.nextFloat() * 20.0f;
                            cloud.color =  Colours.lighten(Candidate.noteColour(i));
                            cloud.opacity =  0.1f + rand.nextFloat() * 0.7f;

                            cloud.spawnTime = scene.elapsedMillis/1000.0f;
                            cloud.band = i;
                            cloud.offsetX = rand.nextFloat() * 100.0f;
                            cloud.offsetY = rand.nextFloat() * 100.0f;
                            cloud.offsetZ = rand.nextFloat() * 100.0f;
                            cloud.speed = 0.4f + rand.nextFloat() * 1.0f;
                            cloud.wobble =  rand.nextFloat() * 0.3f;
                            cloud.drift =  rand.nextFloat() * 1f;
                            cloud.pulse = 0.2f + rand.nextFloat() * 0.2f;

                            clouds.add(cloud);

                            cloudsByBand.get(i).add(cloud);
                            lastSpawnTime[i] = ((scene.elapsedMillis/1000.0f));

                            latestCloud[i] = cloud  ;
                            cloudCounts[i]++;

                        }
                        else {
                            // Between spawns, an active band keeps brightening its newest cloud:
                            // each frame multiplies every channel by 1.001, capped at 1, so 0.5
                            // becomes about 0.55 after 100 frames.
                            Cloud c =  latestCloud[i];
                            if (c != null) {

                                c.color[0] = (float) Math.min(1.0, c.color[0] * 1.001f); // weighting factor to slow increase
                                c.color[1] = (float) Math.min(1.0, c.color[1] * 1.001f);
                                c.color[2] = (float) Math.min(1.0, c.color[2] * 1.001f);
                            }

                            ArrayList<Cloud> cloudsInBand = cloudsByBand.get(i);
                            for (Cloud cc : cloudsInBand) {

                            }

                        }



                    }
                }
            }

            // The denominator equals minLevel - silenceLevel, so the fade is 0 at silenceLevel and
            // 1 at minLevel, clamped to that range; with silenceLevel -60 and minLevel -40, a
            // running average of -50 gives 0.5.
            float analysisFade = Math.min(1, Math.max(0, (analysis.runningAverage - analysis.silenceLevel) / -(analysis.silenceLevel - analysis.minLevel)));

            // Sort cloud objects by depth
            float[] cameraPos = new float[] {0.0f, 0.0f, eyeZ};
            for (Cloud c: clouds) c.depth = net.zalvevex.WorldExplorer.World.distance(cameraPos, c.position);
            Collections.sort( clouds);

            // In clouds array
            // remove objects older than 10s
            Iterator<Cloud> iter = clouds.iterator();
            while(iter.hasNext()) {
                Cloud c = iter.next();
                float age = scene.elapsedMillis/1000.0f - c.spawnTime;
                if (age > 10.0f) {
                    cloudCounts[c.band]--;

                    iter.remove();
                    cloudsByBand.get(c.band).remove(c);
                }



                else {
                    float opacity;
                    // fade out last 2 seconds
                    if (age > 10.0f-2.0f) {
                        // Over the last two seconds, opacity falls along a square curve: age 8
                        // gives 1, age 9 gives 0.25 and age 10 gives 0, which meets the removal at
                        // ten seconds.
                        opacity = (float)Math.pow(1.0f-((age-8.0f) / 2.0f), 2);
                    }
                    else {
                        opacity = 1.0f;
                    }

                    // Clouds closer than 200 units fade in proportion to their distance, for
                    // example depth 50 gives a quarter, so they fade as the eye reaches them.
                    if (c.depth < 200f) opacity = opacity * (c.depth/200f);

                    // Compute MVP matrix per object
                    float growth = age / 2.0f;
                    float scale = c.size * growth;
                    float[] modelMatrix1 = GL_Matrix.identity();
                    modelMatrix1 = GL_Matrix.translate(modelMatrix1, c.position[0], c.position[1], c.position[2]);
                    modelMatrix1 = GL_Matrix.scale(modelMatrix1, scale, scale, 1.0f);
                    float[] mvp = GL_Matrix.multiply(projection, GL_Matrix.multiply(view, modelMatrix1));

                    // draw cloud object
                    cloudShape.draw(gl, (float)scene.elapsedMillis/1000.0f, mvp, c.color, c.opacity, opacity * analysisFade, c);
                }

        }
            
            gl.disable(GL_Wrapper.BLEND);
            super.drawQuad(gl, scene); // Draw assembled texture bound to the FBO to the screen
        }

        @Override
        public void init(GL_Wrapper gl,  AudioLab_Scene scene, int width, int height)
        
        throws IOException, ClassNotFoundException,
        IllegalAccessException, InstantiationException 
        
        {  
        super.init(gl, scene, width, height);

        cloudShape.init(gl);
        squareTexture.init(gl);



        gl.genTexturesInto(1, skyTextureId, 0);
        // Binding comes first because the texture parameter calls below act on the currently bound
        // texture.
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, skyTextureId[0]);

        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MAG_FILTER, GL_Wrapper.LINEAR);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MIN_FILTER, GL_Wrapper.LINEAR);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_S, GL_Wrapper.CLAMP_TO_EDGE);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_T, GL_Wrapper.CLAMP_TO_EDGE);

        GL_Enviroment.loadTexture(gl, GL_Enviroment.identity("common/sky.png"));



        for (int i = 0; i< 12; i++) {
            this.cloudsByBand.put(i, new ArrayList<Cloud>());
        }
        
        analysis.resetHistory();
        

        gl.checkError("FontShape - initTexture");   
        initialised = true;

        }
        

}
