/*
 * Manages fireworks. Each launch has a Bezier trail rising from an origin plus seven starlets of
 * one randomly chosen kind (sun, moon or star). render runs per frame: it stores the view
 * matrices, drops fireworks older than 4 s, and draws each trail with fade and glow ramped by age.
 * draw then gathers the starlets of fireworks older than 1 s, sorts them by a sine-based depth,
 * moves them and draws each with its loaded mesh. draw uses combinedMatrix, which only render
 * sets, so render must come first. init loads the meshes, trail shape and texture, and release
 * frees them.
 */
package net.zalvevex.Visualizers.FireworksDR;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

public class FireworkShape {

    BlenderObjLoader objLoader = new BlenderObjLoader();
    BlenderShape starShape;
    BlenderShape moonShape;
    BlenderShape sunShape;
    PerlinBezierShape perlinBezierShape = new PerlinBezierShape();
    int[] textureId = new int[1];
    Random random = new Random();
    /**
     * Set by render; combinedMatrix = matrixB * matrixA is the view part of every starlet's MVP
     * and stays null until the first render.
     */
    float[] matrixA = null, matrixB = null, combinedMatrix = null;

    public ArrayList<Star> stars = new ArrayList<>();
    public ArrayList<Moon> moons = new ArrayList<>();
    public ArrayList<Sun> suns = new ArrayList<>();

    public ArrayList<Firework> fireworks = new ArrayList<>();

    public ArrayList<DrawObject> drawList = new ArrayList<>();


    /**
     * Blends each of three components linearly: v = 0 gives p1 and v = 1 gives p2, e.g. y from 0
     * to 12 at v = 0.333 gives 3.996.
     */
    public static float[] lerp(float[] p1, float[] p2, float v) {
        float[] result = new float[3];
        result[0] = p1[0] * (1.0f - v) + p2[0] * v;
        result[1] = p1[1] * (1.0f - v) + p2[1] * v;
        result[2] = p1[2] * (1.0f - v) + p2[2] * v;
        return result;
    }


    public void initDrawObject(DrawObject drawObject, float px, float py, float pz) {
        drawObject.position[0] = px;
        drawObject.position[1] = py;
        drawObject.position[2] = pz;
        // Velocity is x in [-5,5), y in [0,10) so always upward at first, and z in [-2,2); spin
        // about y is in [-10,10) per second.
        drawObject.velocity[0] = random.nextFloat() * 10.0f - 5.0f;
        drawObject.velocity[1] = random.nextFloat() * 10.0f;
        drawObject.velocity[2] = random.nextFloat() * 4.0f - 2.0f;
        drawObject.rotation[1] = (float) (random.nextFloat() * Math.PI * 2.0 - Math.PI * 1.0);
        drawObject.angularVelocity[1] = random.nextFloat() * 20.0f - 10.0f;
        drawObject.colour = Colours.lighten(Colours.randomColour());
    }

    public void addFirework(AudioLab_Scene scene, float[] colour, float[] origin) {


        Firework firework = new Firework();
        // nextInt(3) yields 0, 1 or 2, and each value maps to a type, so firework.type is never
        // left null.
        float nextFloat = (float) random.nextInt(3);


        if (nextFloat == 0.0f) {
            firework.type = "Sun";
        } else if (nextFloat == 1.0f) {
            firework.type = "Moon";
        } else if (nextFloat == 2.0f) {
            firework.type = "Star";
        }

        Bezier bezier = new Bezier();
        bezier.colour = Colours.randomColour();
        bezier.start = new float[]{origin[0], origin[1], origin[2]};
        bezier.ctrl1 = new float[]{random.nextFloat() - 0.5f, random.nextFloat() * 2.0f - 1.0f, random.nextFloat() * 1.0f - 0.5f};
        float y1 = random.nextFloat() * 2.0f + 1.0f;
        bezier.ctrl2 = new float[]{random.nextFloat()*1.0f-0.5f, y1, random.nextFloat()*1.0f-0.5f};

        random.nextFloat();
        random.nextFloat();

        // The end sits 10 to 15 units above the origin before jitter, e.g. origin y 0 and
        // nextFloat 0.4 gives 12, then up to ±2 on each axis.
        bezier.end = new float[]{origin[0], origin[1] + 10.0f + random.nextFloat() * 5.0f, origin[2]};

        jitter(bezier.end, 2.0f);

        // The controls sit at one third and two thirds of the straight start-to-end line, each
        // nudged by up to ±1, so the trail curves only slightly.
        bezier.ctrl1 = lerp(bezier.start, bezier.end, 0.333f);
        jitter(bezier.ctrl1, 1.0f);
        bezier.ctrl2 = lerp(bezier.start, bezier.end, 0.666f);
        jitter(bezier.ctrl2, 1.0f);

        DrawObject starlet;
        starlet = null;

        for (int i = 0; i < 7; i++) {
            starlet = null;
            if (firework.type.equals("Sun")) {
                starlet = new Sun();
            } else if (firework.type.equals("Moon")) {
                starlet = new Moon();
            } else if (firework.type.equals("Star")) {
                starlet = new Star();
            }

            // starlet is non-null here because the type is always one of the three handled names.
            starlet.type = firework.type;
            starlet.launchTime = scene.elapsedMillis / 1000f;
            firework.drawObjects.add(starlet);
            initDrawObject(starlet, bezier.end[0], bezier.end[1], bezier.end[2]);
            // The caller's colour overrides the random colour set in initDrawObject; the phase
            // lies in [0, π).
            starlet.colour = colour;
            starlet.phase= (float) (random.nextFloat() * Math.PI);

        }
        // The trail, the firework and its starlets all share the same launch timestamp in seconds.
        bezier.startTime = scene.elapsedMillis / 1000f;
        firework.launchTime = scene.elapsedMillis / 1000f;
        firework.path = bezier;


        fireworks.add(firework);

    }


    public void release(GL_Wrapper gl) {
        starShape.release(gl);
        moonShape.release(gl);
        sunShape.release(gl);


        perlinBezierShape.dispose(gl);
    }

    public void draw(GL_Wrapper gl, AudioLab_Scene scene) {
        drawList.clear();
        for (Firework firework : fireworks) {
            // Starlets appear only once their firework is over 1 s old. depth = sin((launch - now
            // + phase) * 10) stays within [-1,1] and oscillates, so the draw order changes from
            // frame to frame.
            if (scene.elapsedMillis / 1000f > firework.launchTime + 1) {
                for (DrawObject s : firework.drawObjects) {
                    drawList.add(s);
                    s.depth = (float)Math.sin((s.launchTime-scene.elapsedMillis / 1000f + s.phase)*10.0f*1.0f);
                }
            }
        }
        // compareDepth orders larger depth first.
        Collections.sort(drawList);

        // render disables depth testing, so it is re-enabled here for the meshes.
        gl.enable(GL_Wrapper.DEPTH_TEST);
        for (DrawObject drawObject : drawList) {


            BlenderShape shape=null;
            if (drawObject.type.equals("Star")) {
                shape = starShape;
            } else if (drawObject.type.equals("Sun")) {
                shape = sunShape;
            } else if (drawObject.type.equals("Moon")) {
                shape = moonShape;
            } else { continue;}

            drawObject(gl, scene, shape, drawObject);
        }
    }

    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException {

        starShape = objLoader.loadShape("common/models/star", gl);
        moonShape = objLoader.loadShape("common/models/moon", gl);
        sunShape = objLoader.loadShape("common/models/sun", gl);
        perlinBezierShape.init(gl);
        gl.genTextures(1, textureId, 0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureId[0]);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
        // Called while textureId[0] is still bound with linear filtering and clamp-to-edge
        // wrapping.
        GL_Enviroment.loadTexture(gl, GL_Enviroment.identity("common/firework.png"));

    }

    /**
     * compareTo casts its argument, so comparing against anything that is not a DrawObject throws
     * ClassCastException.
     */
    public class DrawObject implements Comparable {
        float[] position = new float[3];
        float[] velocity = new float[3];
        float[] rotation = new float[3];
        float[] angularVelocity = new float[3];
        float[] colour;
        String type = "";
        float launchTime;
        float depth, phase;
        // FireworksDR lights each starlet with a power of size * 0.1.
        float size = 1;

        /**
         * Returns -1 when this depth is greater, which sorts deeper values first; equal depths
         * compare as 0.
         */
        public int compareDepth(DrawObject o) {
            if (depth == o.depth) {
                return 0;
            } else if (depth > o.depth) {
                return -1;
            } else {
                return 1;
            }
        }

        @Override
        public int compareTo(Object o) {
            DrawObject dof=(DrawObject)o;
            return compareDepth(dof);
        }
    }

    public class Sun extends DrawObject {
    }

    public class Moon extends DrawObject {
    }

    public class Star extends DrawObject {
    }

    public class Bezier {

        /**
         * The four points of a cubic Bezier: the two ends and two controls.
         */
        float[] start, end, ctrl1, ctrl2;
        float startTime;
        float[] colour;
        ArrayList<Float> samples = new ArrayList<>();

    }

    public class Firework {
        Bezier path = new Bezier();
        ArrayList<DrawObject> drawObjects = new ArrayList<>();
        float launchTime;
        String type;
    }

    /**
     * Shifts the point in place by a uniform offset in [-amount, amount) on each axis.
     */
    public void jitter(float[] point, float amount) {
        point[0] += random.nextFloat() * amount * 2.0f - amount;
        point[1] += random.nextFloat() * amount * 2.0f - amount;
        point[2] += random.nextFloat() * amount * 2.0f - amount;
    }

    public void drawObject(GL_Wrapper gl, AudioLab_Scene scene, BlenderShape shape, DrawObject object) {
        float fade = 0.0f;


        // Gravity lowers the y velocity by 10 units per second each second, e.g. a 16 ms frame
        // subtracts 0.16. Position then steps with the updated velocity, so motion advances only
        // when this object is drawn.
        if (scene.elapsedMillis / 1000f > object.launchTime + 1) {

            object.velocity[1] -= scene.deltaMillis * 10f / 1000f;
            object.position[0] += object.velocity[0] * scene.deltaMillis / 1000f;
            object.position[1] += object.velocity[1] * scene.deltaMillis / 1000f;
            object.position[2] += object.velocity[2] * scene.deltaMillis / 1000f;
            object.rotation[1] += object.angularVelocity[1] * scene.deltaMillis / 1000f;


            // fade stays 0 until 2 s after launch and then grows as (age - 2) * 2, e.g. 1.0 at age
            // 2.5 and 2.0 at age 3.
            if (scene.elapsedMillis / 1000f > object.launchTime + 2) {
                float age = scene.elapsedMillis / 1000f - object.launchTime;
                float life = 2.0f;
                fade = (age - 0.0f - life) * 2.0f;
            }
            float[] modelMatrix = GL_Matrix.identity();
            modelMatrix = GL_Matrix.translate(modelMatrix, object.position[0], object.position[1], object.position[2]);
            modelMatrix = GL_Matrix.rotate(modelMatrix, object.rotation[1], 0.0f, 1.0f, 0.0f);
            float scale = 0.15f;
            // Translate, then rotate about y, then scale by 0.15, so the mesh is shrunk and spun
            // about its own centre before it is placed.
            modelMatrix = GL_Matrix.scale(modelMatrix, scale, scale, scale);


            // The final MVP is matrixB * matrixA * model, using the product cached by render.
            float[] mvpMatrix = GL_Matrix.multiply(combinedMatrix, modelMatrix);
            shape.draw(gl, mvpMatrix, modelMatrix, fade, object.colour);
        }
    }

    public void render(GL_Wrapper gl, AudioLab_Scene scene, float[] matrixA, float[] matrixB) {
        this.matrixA = matrixA;
        this.matrixB = matrixB;
        // Cached for drawObject, which draw calls after this method.
        combinedMatrix=GL_Matrix.multiply(this.matrixB,this.matrixA);

        Iterator<Firework> i = fireworks.iterator();

        while (i.hasNext()) {
            Firework firework = i.next();
            // Removal goes through the iterator so the list can shrink during the loop; starlets
            // of removed fireworks stop being drawn too.
            if (scene.elapsedMillis / 1000f > firework.launchTime + 4) {
                i.remove();
                continue;
            }


            float age = scene.elapsedMillis / 1000f - firework.launchTime;


            // Both matrices equal matrixB * matrixA with an identity model, because the trail's
            // points are already in world space.
            float[] mvpMatrix = GL_Matrix.multiply(matrixB, GL_Matrix.multiply(matrixA, GL_Matrix.identity()));
            float[] modelMatrix = GL_Matrix.multiply(matrixB, GL_Matrix.multiply(matrixA, GL_Matrix.identity()));

            gl.disable(GL_Wrapper.GL_CULL_FACE);
            gl.disable(GL_Wrapper.GL_BLEND);
            gl.disable(GL_Wrapper.DEPTH_TEST);

            float fade, lumination;
            // Fade rises from 0 to 1 over the first second, then lumination rises from 0 to 1 over
            // the second, e.g. age 1.5 gives fade 1 and lumination 0.5.
            if (age < 1.0f) {
                fade = age / 1.0f;
                lumination = 0.0f;
            } else if (age < 2.0f) {
                fade = 1.0f;
                lumination = age - 1.0f;
            } else {
                fade = 1.0f;
                lumination = 1.0f;
            }

            perlinBezierShape.draw(gl,
                    firework.path.start,
                    firework.path.ctrl1,
                    firework.path.ctrl2,
                    firework.path.end,
                    0.04f, 0.30f, mvpMatrix, 0, 5.0f, textureId[0],
                    Colours.orange, 1.0f, mvpMatrix, scene.elapsedMillis / 1000f, lumination, fade);

        }

        gl.checkError("TestSphereScene - init");
    }
}
