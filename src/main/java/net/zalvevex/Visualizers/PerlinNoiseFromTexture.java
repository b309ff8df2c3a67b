/*
 * Renders a noise shader that samples a texture through the iChannel0 uniform, on top of the
 * Visualizer_Fbo base. init sets the shader path and runs the base setup, then looks up the
 * sampler uniform. It creates textureIds[0] with linear filtering and repeat wrapping and builds a
 * 256×256 noise texture. Each render binds textureIds[0] to texture unit 0, points iChannel0 at
 * that unit and draws the quad.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

public class PerlinNoiseFromTexture extends Visualizer_Fbo {
    public int channelLocation;
    public GL_Enviroment.TextureData noiseTexture;
    public int[] textureIds = new int[1];


    public PerlinNoiseFromTexture() {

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

        // GL_TEXTURE0, GL_TEXTURE_2D
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIds[0]);
        // The sampler uniform takes the unit index 0, not the texture id, which matches the
        // activeTexture call above.
        gl.setUniform1i(channelLocation, 0);


        super.drawQuad(gl, scene);
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {

        shaderPath = ("/common/shaders/perlinnoisefromtexture.glsl");
        super.init(gl, scene, width, height);

        // Looked up after super.init, which has already run with the shader path set just above,
        // and read from shader.program.
        channelLocation = gl.getUniformLocation(shader.program, "iChannel0");

        //texture for perlin noise
        gl.genTexturesInto(1, textureIds, 0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIds[0]);
        // linear filtering, repeat wrapping
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        // Repeat wrapping makes shader coordinates outside 0..1 tile the noise instead of clamping
        // to the edge.
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_REPEAT);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_REPEAT);

        noiseTexture = GL_Enviroment.createNoiseTexture(gl, GL_Enviroment.identity("noise.png"), 256, 256);

        initialised = true;
    }

    @Override
    public void drawQuad(GL_Wrapper gl, AudioLab_Scene scene) {
        super.drawQuad(gl, scene);

    }
}
