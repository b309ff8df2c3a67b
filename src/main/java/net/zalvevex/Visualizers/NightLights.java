/*
 * Renders a full-screen plasma shader into an offscreen framebuffer and blends the result onto the
 * screen. init compiles the shader, uploads a two-triangle quad, creates the framebuffer and
 * places twelve particles, one per note, on a ring. Each render passes the analysis band counts
 * through a decaying, rate-limited level per band and moves each particle on a small circle.
 * Levels, positions and colours then go to the shader as uniform arrays. init must run before
 * render, which reads twelve particles from the list.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class NightLights extends Visualizer {

    /**
     * basePosition is the centre of the particle's circular path, phase offsets its angle and
     * radius sets the circle size.
     */
    public class Particle {
        float[] colour;
        float[] basePosition;
        float[] drift;
        float phase;
        float radius;
    }
    public ShaderReader shader;
    public int width, height;
    private int mvpUniform;
    private int timeUniform;
    private int modsUniform;
    private int particlesPosUniform;
    private int particlesColourUniform;
    public String shaderPath =
            "/common/shaders/plasma.glsl";
    Visualizer_Fbo fbo = new Visualizer_Fbo();
    /**
     * Two triangles spanning clip space from -1 to 1, drawn with an identity MVP so the plasma
     * covers the whole target.
     */
    private float[] quadVertices = new float[] {
            -1,-1,0, 1,-1,0, -1,1,0,
            -1,1,0,   1,-1,0,  1,1,0
    };
    private ArrayBuffer quadBuffer = new ArrayBuffer();
    public int[] vaoIds = new int[1];
    public int[] bufferIds = new int[1];
    RecorderAnalysis analysis = new RecorderAnalysis();
    /**
     * targetLevels jumps with band activity and decays; currentLevels chases it at a fixed rate
     * and is copied into modLevels for the shader.
     */
    float[] modLevels = new float[12];
    float[] targetLevels = new float[12];
    float[] currentLevels = new float[12];
    /**
     * Twelve xy pairs and twelve RGBA colours, matching the uniform array counts used in render.
     */
    float[] particlePositions = new float[12 * 2];
    float[] particleColours = new float[12 * 4];
    ArrayList<Particle> particles = new ArrayList<>();

    Random random = new Random();

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        //prepare mods
        analysis.update(scene.elapsedMillis / 1000.0f, scene.recorder);
        for (int i = 0; i < 12; i++) {
            // Band counts push the target up, then it drops 2 per second and is clamped with
            // bounds 0 and 1; at 16 ms per frame the drop is 0.032.
            targetLevels[i] += (float) analysis.bandCounts[i];
            targetLevels[i] -= scene.deltaMillis * 2f / 1000;
            targetLevels[i] = MyMath.clamp(0.0f, 1.0f, targetLevels[i]);
            // The current level moves one unit per second toward the target, 0.016 at 16 ms, so it
            // can pass the target by less than one step before turning back.
            if (currentLevels[i] > targetLevels[i]) {
                currentLevels[i] -=  (scene.deltaMillis / 1000.0f);
            } else if (currentLevels[i] < targetLevels[i]) {
                currentLevels[i] +=  (scene.deltaMillis / 1000.0f);
            }
            modLevels[i] = currentLevels[i] + 0.0f;
        }

        // prepare particles
        for (int i = 0; i < 12; i++) {
            Particle p = particles.get(i);
            // update positions
            float x = (float) (p.basePosition[0] + Math.sin(p.phase + scene.elapsedMillis / 1000.0f) * p.radius);
            float y = (float) (p.basePosition[1] + Math.cos(p.phase + scene.elapsedMillis / 1000.0f) * p.radius);

            particlePositions[i * 2 + 0] = x;
            particlePositions[i * 2 + 1] = y;
        }

        // render plasma
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, fbo.fbo[0]);
        // Matches the framebuffer size from init; the scene viewport is restored before the result
        // is drawn to the screen.
        gl.setViewport(0, 0, width, height);
        gl.useProgram(shader.program);
        quadBuffer.setPointer(gl, 0);
        gl.setUniform1f(timeUniform, scene.elapsedMillis / 1000.0f);
        gl.setUniformMatrix4(mvpUniform, 1, false, GL_Matrix.identity(), 0);
        gl.setUniform1fv(modsUniform, 12, modLevels, 0);
        gl.setUniform2fv(particlesPosUniform, 12, particlePositions, 0);
        gl.setUniform4fv(particlesColourUniform, 12, particleColours, 0);
        gl.enable(GL_Wrapper.BLEND);
        gl.disable(GL_Wrapper.BLEND);
        gl.disable(GL_Wrapper.DEPTH_TEST);
        gl.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, 6);
        quadBuffer.disable(gl);
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
        gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);
        scene.blendSquare.draw(gl, GL_Matrix.identity(), fbo.texture[0], 1.0f);
        gl.checkError("RoundedSquareShape.draw");
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        super.init(gl, scene, width, height);
        // compile and initialise shader
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);

        // Four bytes per float.
        ByteBuffer data = ByteBuffer.allocateDirect(quadVertices.length * 4);
        data.order(ByteOrder.nativeOrder());
        FloatBuffer vertexData = data.asFloatBuffer();
        vertexData.put(quadVertices);
        ((Buffer) vertexData).position(0);
        int positionSlot = gl.getAttribLocation(shader.program, "aPosition");
        quadBuffer.initAt(gl, vertexData, positionSlot, 3, 0);
        mvpUniform = gl.getUniformLocation(shader.program, "uMVP");
        timeUniform = gl.getUniformLocation(shader.program, "iTime");
        modsUniform = gl.getUniformLocation(shader.program, "uMods");
        particlesPosUniform = gl.getUniformLocation(shader.program, "uParticlesPos");
        particlesColourUniform = gl.getUniformLocation(shader.program, "uParticlesColour");
        // Kept for the offscreen viewport; the framebuffer is created at this size.
        this.width = width;
        this.height = height;
        fbo.initFbo(gl, width, height);

        // init analysis
        analysis.resetHistory();

        // init particles
        for (int i = 0; i < 12; i++) {
            Particle p = new Particle();
            // colours
            p.colour = Candidate.noteColour(i);
            // base positions around centre
            float[] basePos = new float[3];
            // Base positions sit on a ring of radius 0.25, 30 degrees apart: note 0 at (0, 0.25),
            // note 3 at (0.25, 0).
            basePos[0] = (float)Math.sin(i * Math.PI * 2 / 12) * 0.25f;
            basePos[1] = (float)Math.cos(i * Math.PI * 2 / 12) * 0.25f;
            basePos[2] = 0.f;
            p.basePosition = basePos;
            float[] drift = new float[3];
            drift[0] = random.nextFloat() * 0.1f;
            drift[1] = random.nextFloat() * 0.1f;
            drift[2] = 0.0f;
            p.drift = drift;
            particles.add(p);
            p.phase = (float)(random.nextFloat() * Math.PI * 2);
            p.radius = 0.3f;
            // Colours go into the uniform array once here, since render never changes them.
            particleColours[i * 4 + 0] = p.colour[0];
            particleColours[i * 4 + 1] = p.colour[1];
            particleColours[i * 4 + 2] = p.colour[2];
            particleColours[i * 4 + 3] = p.colour[3];
        }
        gl.checkError("RoundedSquareShape.init");
        initialised = true;
    }
}
