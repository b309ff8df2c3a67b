package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.specificProgram.GL_Wrapper;

/**
 * Full-screen shader visualizer; all drawing goes through Visualizer_Fbo.
 */
public class CircleWave extends Visualizer_Fbo {

	public CircleWave() {
		super();
	}

	@Override
	public void release(GL_Wrapper a) {
		super.release(a);
	}

	@Override
	public void initFbo(GL_Wrapper a, int w, int h) throws IOException {
		super.initFbo(a, w, h);
	}

	@Override
	public void render(GL_Wrapper a, AudioLab_Scene s) {
		super.render(a, s);
		super.drawQuad(a, s);
	}

	@Override
	public void init(GL_Wrapper a, AudioLab_Scene s, int w, int h)
			throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
		// Set before super.init runs, so any use of shaderPath there gets this file.
		this.shaderPath = "/common/shaders/circlewave.glsl";
		super.init(a, s, w, h);
		initialised = true;
	}

	@Override
	public void drawQuad(GL_Wrapper a, AudioLab_Scene b) {
		super.drawQuad(a, b);
	}

}
