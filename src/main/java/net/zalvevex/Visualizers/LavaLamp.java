/*
 * Full-screen shader visualizer that leaves all setup and drawing to Visualizer_Fbo, supplying
 * only the lava lamp shader path; each frame runs the base render and then draws the quad.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.specificProgram.GL_Wrapper;

public class LavaLamp extends Visualizer_Fbo {

  @Override
  public void release(GL_Wrapper gl) {
    super.release(gl);
  }

  @Override
  public void initFbo(GL_Wrapper gl, int windowWidth, int windowHeight) throws IOException {
    super.initFbo(gl, windowWidth, windowHeight);
  }

  @Override
  public void render(GL_Wrapper gl, AudioLab_Scene scene) {
    super.render(gl, scene);
    super.drawQuad(gl, scene);
  }

  @Override
  public void init(GL_Wrapper gl, AudioLab_Scene scene, int windowWidth, int windowHeight)
      throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
    // Set before super.init so the base setup sees this path.
    shaderPath = "/common/shaders/lavalamp.glsl";
    super.init(gl, scene, windowWidth, windowHeight);
    initialised = true;
  }

  @Override
  public void drawQuad(GL_Wrapper gl, AudioLab_Scene scene) {
    super.drawQuad(gl, scene);
  }
}
