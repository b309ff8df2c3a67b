/*
 * Spawns short-lived "Hello World" labels at random places and draws them in pale blue, centred.
 * Each frame has a one-in-five chance of adding a label, and any label five seconds old or more is
 * dropped before drawing.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.FontShape4;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Profile;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Text extends Visualizer {
    FontShape4 font = new FontShape4();

    /**
     * position[2] stays 0; startTime is the spawn time in seconds.
     */
    class DrawText {
        String text;
        float[]position=new float[3];
        float startTime = 0.0f;
        float scale = 0.0f;
    }

    ArrayList<DrawText> texts = new ArrayList();

    Random random = new Random();

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);

    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);
        // Profiling id 10 must match the stop call at the end of render.
        Profile.start(10, "Text");

        // Randomly add some text
        if (random.nextFloat() < 0.2f) {
            DrawText dt = new DrawText();
            dt.position[0] = random.nextFloat()*2-1.0f;
            dt.position[1] = random.nextFloat()*2-1.0f;
            dt.startTime = scene.elapsedMillis/1000.0f;
            dt.text = "Hello World";
            // The scale falls between 0.5 and 1.5.
            dt.scale = random.nextFloat()+0.5f;
            texts.add(dt);
        }

        Iterator<DrawText> it = texts.iterator();
        while (it.hasNext()) {
            DrawText dt = it.next();
            if (scene.elapsedMillis/1000.0f >= dt.startTime + 5.0f) {
                // Removing through the iterator keeps the loop valid, whereas removing from the
                // list directly would throw ConcurrentModificationException.
                it.remove();
                continue;
            }
            float[] matrix = GL_Matrix.identity();
            matrix = GL_Matrix.translate(matrix, dt.position[0], dt.position[1], dt.position[2]);
            matrix = GL_Matrix.scale(matrix, dt.scale, dt.scale, 1.f);
            font.colour = Colours.paleBlue;
            font.draw(gl, matrix, dt.text, FontShape4.HAlign.CENTER);

        }


        Profile.stop(10, "Text");

    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);
        font.init(gl);

        this.initialised = true;
    }
}
