/*
 * Renders a full-screen Perlin noise shader through the Visualizer_Fbo base class. init sets
 * shaderPath to the noise shader before running the base setup, and each render calls the base
 * render and then draws the quad. The initFbo, release and drawQuad overrides only delegate to the
 * base class.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.specificProgram.GL_Wrapper;

public class PerlinNoise extends Visualizer_Fbo {

    public PerlinNoise() {

    }

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);

    }

    @Override
    public void initFbo(GL_Wrapper gl, int width, int height) throws IOException {

        // Call setup for this particular FBO
        super.initFbo(gl, width, height);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        super.drawQuad(gl, scene);
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {

        shaderPath = ("/common/shaders/perlinnoise.glsl");
        super.init(gl, scene, width, height);

        initialised = true;
    }

    @Override
    public void drawQuad(GL_Wrapper gl, AudioLab_Scene scene) {
        super.drawQuad(gl, scene);

    }
}
