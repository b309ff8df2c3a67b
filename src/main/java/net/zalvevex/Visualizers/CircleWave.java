/*
 * Full-screen shader effect: a Visualizer_Fbo that uses the circle wave shader and draws one quad
 * after each base render; the other overrides only delegate.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.specificProgram.GL_Wrapper;

public class CircleWave extends Visualizer_Fbo {

	public CircleWave() {
		super();
	}

	@Override
	public void release(GL_Wrapper gl) {
		super.release(gl);
	}

	@Override
	public void initFbo(GL_Wrapper gl, int w, int h) throws IOException {
		super.initFbo(gl, w, h);
	}

	@Override
	public void render(GL_Wrapper gl, AudioLab_Scene scene) {
		super.render(gl, scene);
		super.drawQuad(gl, scene);
	}

	@Override
	public void init(GL_Wrapper gl, AudioLab_Scene scene, int w, int h)
			throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
		// Set before super.init, which takes no path argument and so reads this field.
		this.shaderPath = "/common/shaders/circlewave.glsl";
		super.init(gl, scene, w, h);
		initialised = true;
	}

	@Override
	public void drawQuad(GL_Wrapper gl, AudioLab_Scene scene) {
		super.drawQuad(gl, scene);
	}

}
