/*
 * Drives a full-screen shader that blends twelve note colours placed at random positions. Each
 * colour's strength follows how often the recorder analysis reports activity in its band. init
 * loads the banding shader, looks up its uniforms, creates a repeating, linearly filtered texture
 * for iChannel0 and fills the colour tables. render then updates the analysis, eases the per-band
 * levels, uploads colours, positions and levels, binds the texture and draws the quad. The band
 * state arrays persist between frames, so levels rise and fall gradually rather than jumping.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.util.Random;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Banding extends Visualizer_Fbo {
    /**
     * Plain OpenGL enum values, kept as ints because the wrapper takes raw GL constants.
     */
    private static final int GL_TEXTURE0 = 33984;
    private static final int GL_TEXTURE_2D = 3553;
    private static final int GL_TEXTURE_MAG_FILTER = 10240;
    private static final int GL_TEXTURE_MIN_FILTER = 10241;
    private static final int GL_TEXTURE_WRAP_S = 10242;
    private static final int GL_TEXTURE_WRAP_T = 10243;
    private static final int GL_LINEAR = 9729;
    private static final int GL_REPEAT = 10497;

    public int[] textures = new int[1];

    public int textureLocation;
    int coloursLocation;
    int colourPosLocation;
    int colourValueLocation;

    /**
     * Twelve vec3 entries packed flat, with x at i*3, y at i*3+1 and z at i*3+2. They are uploaded
     * as 12 vectors, so the length must stay 36.
     */
    float[] colourPositions = new float[12 * 3];
    float[] colours = new float[12 * 3];
    Random r = new Random();

    RecorderAnalysis analysis = new RecorderAnalysis();

    /**
     * bandTargets accumulates analysis counts and decays. bandLevels chases it at a limited speed
     * and is what the shader receives.
     */
    float[] bandLevels = new float[12];
    float[] bandTargets = new float[12];

    public Banding() {

    }

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
    }

    @Override
    public void initFbo(GL_Wrapper gl, int textureWidth, int textureHeight) throws IOException {
        super.initFbo(gl, textureWidth, textureHeight);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        analysis.update(scene.elapsedMillis / 1000.0f, scene.recorder);

        for(int i=0; i<12; i++) {
            // Each frame adds the new count and then removes 0.1, never going below 0. A band
            // reporting 1 once sits at 0.9 and fades back to 0 over the next nine frames.
            bandTargets[i] = bandTargets[i] + (float)analysis.bandCounts[i];
            bandTargets[i] = Math.max(0, bandTargets[i] - 0.1f);

            // The level moves at 0.5 per second toward the target whatever the distance, e.g. 0.01
            // per 20 ms frame, so it can settle one step either side of the target.
            if(bandLevels[i] > bandTargets[i]) {
                bandLevels[i] -= (scene.deltaMillis / 1000.0f) * 0.5f;
            }
            else if(bandLevels[i] < bandTargets[i]) {
                bandLevels[i] += (scene.deltaMillis / 1000.0f) * 0.5f;
            }

            // Targets can grow past 1 with repeated counts, but the level passed to the shader is
            // bounded by 0 and 1.
            bandLevels[i] = MyMath.clamp(0, 1, bandLevels[i]);
        }

        gl.setUniform3fv(coloursLocation, 12, colours, 0);
        gl.setUniform3fv(colourPosLocation, 12, colourPositions, 0);
        gl.setUniform1fv(colourValueLocation, 12, bandLevels, 0);

        // The sampler uniform is set to 0 because the texture was bound on unit 0 just above.
        gl.activeTexture(GL_TEXTURE0);
        gl.bindTexture(GL_TEXTURE_2D, textures[0]);
        gl.setUniform1i(textureLocation, 0);

        super.drawQuad(gl, scene);
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        // Set before super.init. The uniform lookups that follow use shader, so they come after
        // that call.
        shaderPath = "/common/shaders/banding.glsl";

        super.init(gl, scene, width, height);

        textureLocation = gl.getUniformLocation(shader.programId, "iChannel0");
        coloursLocation = gl.getUniformLocation(shader.programId, "uColours");
        colourPosLocation = gl.getUniformLocation(shader.programId, "uColourPos");
        colourValueLocation = gl.getUniformLocation(shader.programId, "uColourValue");

        gl.genTexturesInto(1, textures, 0);
        gl.bindTexture(GL_TEXTURE_2D, textures[0]);
        gl.setTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        gl.setTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        gl.setTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
        gl.setTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
        // Called while textures[0] is still bound, after its filtering and wrap parameters are
        // set.
        GL_Enviroment.createNoiseTexture(gl, "", 256, 256);

        for(int i=0; i<12; i++) {
            // Each colour centre gets a random x and y in [0, 5) and a z of 0. New positions are
            // drawn on every init.
            colourPositions[i*3+0] = r.nextFloat() * 5;
            colourPositions[i*3+1] = r.nextFloat() * 5;
            colourPositions[i*3+2] = 0;
        }

        for(int i=0; i<12; i++) {
            // Band i takes the first three components of the colour for note index i, where i runs
            // from 0 to 11.
            float[] colour = Candidate.noteColour(i);

            colours[i*3+0] = colour[0];
            colours[i*3+1] = colour[1];
            colours[i*3+2] = colour[2];
        }

        // Called on every init, before the first render updates analysis.
        analysis.resetHistory();

        initialised = true;
    }

    @Override
    public void drawQuad(GL_Wrapper gl, AudioLab_Scene scene) {
        super.drawQuad(gl, scene);
    }
}
