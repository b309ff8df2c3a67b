/*
 * Wraps a MoshPit as a standalone visualizer, running the base setup and render before delegating
 * each call to it.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.specificProgram.GL_Wrapper;

public class MoshPit_Visualizer extends Visualizer {

    MoshPit pit = new MoshPit();

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);
        pit.render(gl, scene);
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);
        pit.initialize(gl, scene);
        // Set even when pit.initialize fails, because that method catches and prints its own
        // exceptions.
        initialised = true;
    }
}
