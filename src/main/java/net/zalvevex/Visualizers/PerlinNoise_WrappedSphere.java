/*
 * Renders a wrapped-sphere noise shader over the Visualizer_Fbo base, feeding it a noise texture
 * on unit 0. init sets the shader path and runs the base setup, then creates textureIds[0] with
 * linear filtering and repeat wrapping. It builds a 256×256 noise texture, overwrites that
 * texture's first id with textureIds[0] and initialises sphereShape. Each render binds
 * noiseTexture's first id, which after init is textureIds[0], sets channelLocation to unit 0 and
 * draws the quad.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.SquareTextureShape;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

public class PerlinNoise_WrappedSphere extends Visualizer_Fbo {
    public GL_Enviroment.TextureData noiseTexture;
    public int channelLocation;
    public int[] textureIds = new int[1];

    public SquareTextureShape sphereShape = new SquareTextureShape();

    public PerlinNoise_WrappedSphere() {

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
        // Texture parameters are stored per texture object, so the linear filtering and repeat
        // wrapping set in init still apply here.
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, noiseTexture.textureId[0]);
        gl.setUniform1i(channelLocation, 0);

        super.drawQuad(gl, scene);
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {

        shaderPath = ("/common/shaders/perlinnoise_wrappedsphere.glsl");
        super.init(gl, scene, width, height);

        gl.genTexturesInto(1, textureIds, 0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIds[0]);
        // linear filtering, repeat wrapping
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_REPEAT);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_REPEAT);


        noiseTexture = GL_Enviroment.createNoiseTexture(gl, GL_Enviroment.identity("noise.png"), 256, 256);
        // Swapping in textureIds[0] makes render bind the texture configured above; render reads
        // noiseTexture, so init must run first.
        noiseTexture.textureId[0] = textureIds[0];

        sphereShape.init(gl);

        initialised = true;
    }

    @Override
    public void drawQuad(GL_Wrapper gl, AudioLab_Scene scene) {
        super.drawQuad(gl, scene);


    }
}
