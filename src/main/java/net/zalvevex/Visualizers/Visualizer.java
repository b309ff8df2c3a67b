/*
 * Base class for the visualizers: init records the viewport size and resets GL state to depth test
 * on, blending off, face culling on and line width 1, while release and render do nothing. The
 * subclasses here call these first and set initialised at the end of their own init.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Visualizer {
    public int viewportWidth;
    public int viewportHeight;
    public boolean initialised = false;

    public void release(GL_Wrapper gl) {

    }

    public void render(GL_Wrapper gl, AudioLab_Scene scene) {

    }

    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        this.viewportWidth = width;
        this.viewportHeight = height;
        gl.enable(GL_Wrapper.GL_DEPTH_TEST);
        gl.disable(GL_Wrapper.GL_BLEND);
        gl.enable(GL_Wrapper.GL_CULL_FACE);
        gl.setLineWidth(1.0f);
    }
}
