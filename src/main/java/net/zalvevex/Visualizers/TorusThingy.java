/*
 * Drives a full-screen shader from twelve note bands and draws its output over the scene through
 * an offscreen framebuffer. Each frame turns the analysis band counts into decaying, rate-limited
 * levels and recomputes twelve orbiting points. Levels, points, fixed note colours, time and an
 * identity matrix are then passed as uniforms before one quad is drawn. init compiles the shader,
 * builds the quad buffer and framebuffer and fills the particles, so it must come before render or
 * release.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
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

public class TorusThingy extends Visualizer {

    public ShaderReader shader;
    public int width;

    public String shaderPath = "/common/shaders/torusthingy.glsl";
    public int height;

    private int uMvpLocation;
    private int timeLocation;

    private int modsLocation;
    private int particlesPosLocation;
    private int particlesColourLocation;
    Visualizer_Fbo fbo = new Visualizer_Fbo();
    /**
     * Two triangles covering clip space from -1 to 1, three floats per vertex, six vertices drawn
     * per frame.
     */
    private float[] quadVertices = {          // x, y, z
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };
    private ArrayBuffer quadBuffer = new ArrayBuffer();
    public int[] handles;
    public int[] textureIds;
     {
        {
            handles = new int[1];
            textureIds = new int[1];
        }
    }

    RecorderAnalysis analysis = new RecorderAnalysis();


    public class Particle {
        float[] position;
        float[] colour;
        float[] velocity;
        float radius;
        float phase;
    }

    /**
     * Twelve per-band values sent as uMods; particlePositions holds twelve x,y pairs and
     * particleColours holds twelve RGBA quadruples.
     */
    float[] particleMods = new float[12];

    float[]levels=new float[12];
    float[]smoothedLevels=new float[12];

    float[] particlePositions = new float[24];
    float[] particleColours = new float[48];

    ArrayList<Particle> particles = new ArrayList();

    Random random = new Random();

    @Override
    public void release(GL_Wrapper gl) {
        // Assumes init has run, since the shader, quad buffer and framebuffer are created there.
        super.release(gl);
        shader.release(gl);
        quadBuffer.delete(gl);
        fbo.release(gl);
    }


    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        analysis.update(scene.elapsedMillis/1000.0f, scene.recorder);


        for (int i = 0; i< 12; i++) {
            // A hit adds its count, the level decays by 2 per second and is clamped to 0..1, so a
            // full level fades to 0 in half a second.
            levels[i] += analysis.bandCounts[i];
            levels[i] -= 2*scene.deltaMillis/1000.0f;
            levels[i] = MyMath.clamp(0, 1,levels[i]);

            // smoothedLevels moves toward levels by at most 1 per second either way, which softens
            // sudden jumps in what the shader sees.
            if (smoothedLevels[i]>levels[i]) {
                smoothedLevels[i] -= scene.deltaMillis/1000.0f;
            }
            else if (smoothedLevels[i]<levels[i]) {
                smoothedLevels[i] += scene.deltaMillis/1000.0f;
            }

            particleMods[i] = smoothedLevels[i] + 0.0f;
        }


        for (int i = 0; i< 12; i++) {
            Particle particle = particles.get(i);
            // The base point lies on a 0.25 ring, and the point orbits it at radius 0.3 and one
            // radian per second.
            float x = (float) (particle.position[0] + Math.sin(particle.phase + scene.elapsedMillis / 1000.0f) * particle.radius);
            float y = (float) (particle.position[1] + Math.cos(particle.phase + scene.elapsedMillis / 1000.0f) * particle.radius);
            particlePositions[i * 2 + 0] = x;
            particlePositions[i * 2 + 1] = y;
        }


        // The offscreen pass uses the size given to init, not the current scene viewport.
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, fbo.fbo[0]);
        gl.setViewport(0, 0, width, height);

        gl.useProgram(shader.program);
        quadBuffer.setPointer(gl, 0);

        gl.setUniform1f(timeLocation, (scene.elapsedMillis / 1000.0f));
        // An identity MVP leaves the quad in clip space, so it fills the framebuffer viewport.
        gl.setUniformMatrix4(uMvpLocation, 1, false, GL_Matrix.identity(), 0);
        gl.setUniform1fv(modsLocation, 12, particleMods, 0);

        gl.setUniform2fv(particlesPosLocation, 12, particlePositions, 0);

        gl.setUniform4fv(particlesColourLocation, 12, particleColours, 0);

        // The net effect is that blending is off for the shader pass, so the quad overwrites the
        // framebuffer contents.
        gl.enable(GL_Wrapper.GL_BLEND);
        gl.disable(GL_Wrapper.GL_BLEND);
        gl.disable(GL_Wrapper.GL_DEPTH_TEST);

        gl.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, 6);
        quadBuffer.disable(gl);

        // Returns to the default framebuffer and scene viewport before compositing the offscreen
        // result.
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
        gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);

        // Draw the texture
        scene.blendSquare.draw(gl, GL_Matrix.identity(), fbo.texture[0], 1.0f);

        gl.checkError("RoundedSquareShape.draw");

    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);

        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);

        // The vertex data goes through a direct buffer in native byte order, the layout GL needs
        // when it reads client memory.
        ByteBuffer vb = ByteBuffer.allocateDirect(quadVertices.length * 4); // float = 4 bytes
        vb.order(ByteOrder.nativeOrder());
        FloatBuffer VBO = vb.asFloatBuffer();
        VBO.put(quadVertices);
        VBO.position(0);

        int aPositionLocation = gl.getAttribLocation(shader.program, "aPosition");

        quadBuffer.initAt(gl, VBO, aPositionLocation, 3, 0);

        uMvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        timeLocation = gl.getUniformLocation(shader.program, "iTime");
        modsLocation = gl.getUniformLocation(shader.program, "uMods");
        particlesPosLocation = gl.getUniformLocation(shader.program, "uParticlesPos");
        particlesColourLocation = gl.getUniformLocation(shader.program, "uParticlesColour");

        this.width = width;
        this.height = height;

        fbo.initFbo(gl, width, height);

        analysis.resetHistory();

        for (int i = 0; i< 12; i++) {
            Particle particle=new Particle();
            particle.colour = Candidate.noteColour(i);
            particle.position = new float[3];
            // The angle steps 30 degrees, so particle 0 sits at (0, 0.25) and particle 3 at (0.25,
            // 0).
            double angle = i*Math.PI*2.0d/12d;
            float rad = 0.25f;
            particle.position[0] = (float) (Math.sin(angle) * rad);
            particle.position[1] = (float) (Math.cos(angle) * rad);
            particle.position[2] = 0;

            particle.velocity = new float[3];
            particle.velocity[0] = 0.1f*random.nextFloat();
            particle.velocity[1] = 0.1f*random.nextFloat();
            particle.velocity[2] = 0.0f;

            particles.add(particle);
            particle.phase = (float) (random.nextFloat()*Math.PI*2);
            particle.radius = 0.3f;

            // The colours are copied once here because they never change; four components of each
            // noteColour are read.
            particleColours[i*4+0] = particle.colour[0];
            particleColours[i*4+1] = particle.colour[1];
            particleColours[i*4+2] = particle.colour[2];
            particleColours[i*4+3] = particle.colour[3];
        }

        gl.checkError("RoundedSquareShape.init");

        // Set last, so the flag becomes true only after every resource above is ready.
        this.initialised = true;
    }
}
