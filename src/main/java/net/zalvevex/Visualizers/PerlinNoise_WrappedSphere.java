package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.SquareTextureShape;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

/**
 * Noise shader whose texture is sampled through iChannel0; render binds the id held in
 * noiseTexture.
 */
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
        gl.activeTexture(33984);
        gl.bindTexture(3553, noiseTexture.textureId[0]);
        gl.setUniform1i(channelLocation, 0);

        super.drawQuad(gl, scene);
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {

        // Needed before super.init, which builds the shader from it.
        shaderPath = ("/common/shaders/perlinnoise_wrappedsphere.glsl");
        super.init(gl, scene, width, height);

        gl.genTexturesInto(1, textureIds, 0);
        gl.bindTexture(3553, textureIds[0]);
        // linear filtering, repeat wrapping
        gl.setTexParameteri(3553, 10240, 9729);
        gl.setTexParameteri(3553, 10241, 9729);
        gl.setTexParameteri(3553, 10242, 10497);
        gl.setTexParameteri(3553, 10243, 10497);


        noiseTexture = GL_Enviroment.createNoiseTexture(gl, GL_Enviroment.identity("noise.png"), 256, 256);
        // Replaces the returned id with the one configured above, so render binds the texture with
        // linear filtering and repeat wrapping.
        noiseTexture.textureId[0] = textureIds[0];

        sphereShape.init(gl);

        initialised = true;
    }

    @Override
    public void drawQuad(GL_Wrapper gl, AudioLab_Scene scene) {
        super.drawQuad(gl, scene);


    }
}
