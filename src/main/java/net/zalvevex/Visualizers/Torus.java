/*
 * Renders a full-screen shader into an offscreen framebuffer and blends that image over the scene.
 * Each frame the twelve analysis band counts become decaying, rate-limited levels, and twelve
 * orbiting note points are recomputed. One texel of a 512 by 1 texture is also written from the
 * beat phase, so the texture works as a ring buffer. All of these reach the shader as uniforms.
 * init compiles the shader and builds the quad, framebuffer and texture, so it must run before
 * render or release.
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
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Torus extends Visualizer {

    public ShaderReader shader;
    public int width;

    public String shaderPath = "/common/shaders/torus.glsl";
    public int height;
    ByteBuffer pixelBuffer;

    private int uMvpLocation;
    private int timeLocation;

    private int modsLocation;
    private int particlesPosLocation;
    private int particlesColourLocation;
    private int textureLocation;
    private int phaseLocation;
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
        super.release(gl);
        shader.release(gl);
        quadBuffer.delete(gl);
        gl.deleteTextures(1, textureIds, 0);
        fbo.release(gl);
    }

    /**
     * Width in texels of the one-row history texture; frameIndex wraps at this value.
     */
    int textureSize = 512;


    int frameIndex = 0;

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        Recorder recorder = scene.recorder;

        analysis.update(scene.elapsedMillis/1000.0f, scene.recorder);


        for (int i = 0; i< 12; i++) {
            // A hit adds its count, the level decays by 2 per second and is clamped to 0..1, so a
            // full level fades to 0 in half a second.
            levels[i] += analysis.bandCounts[i];
            levels[i] -= 2*scene.deltaMillis/1000.0f;
            levels[i] = MyMath.clamp(0, 1,levels[i]);

            // smoothedLevels moves toward levels by at most 1 per second in either direction;
            // after a jump from 0 to 1, for example, it needs about a second to catch up while the
            // level itself is already decaying.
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


        float x = 0;
        if (recorder.beatDetector.currentCandidate != null) {
            x = recorder.beatDetector.currentCandidate.phase;
        }
        // The beat phase maps to a grey byte; with no candidate x is 0, giving 128, which the cast
        // stores as the bit pattern of unsigned 128.
        byte value = (byte)(128+128*Math.sin(x));
        // Absolute puts leave the buffer position untouched; the write goes to texel frameIndex,
        // four bytes per texel.
        pixelBuffer.put(frameIndex*4+0,value);
        pixelBuffer.put(frameIndex*4+1,value);
        pixelBuffer.put(frameIndex*4+2,value);
        pixelBuffer.put(frameIndex*4+3,value);

        pixelBuffer.position(0);
        gl.checkError("RoundedSquareShape.draw");
        // Copy pixel buffer to the texture
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIds[0]);


        gl.checkError("RoundedSquareShape.draw");
        // The whole row is uploaded every frame, so the texture holds beat values for up to the
        // last 512 frames.
        gl.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_RGBA, textureSize, 1, 0, GL_Wrapper.GL_RGBA, GL_Wrapper.GL_UNSIGNED_BYTE, pixelBuffer);

        gl.checkError("RoundedSquareShape.draw");


        // Advances after the upload, so uCurrentPhase below names the slot to be written next
        // frame; after slot 511 is written, for example, it becomes 0.
        frameIndex = (frameIndex + 1)%textureSize;


        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, fbo.fbo[0]);
        gl.setViewport(0, 0, width, height);

        gl.useProgram(shader.program);
        quadBuffer.setPointer(gl, 0);

        // Texture unit 0 is bound here and passed to uTexture as 0.
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIds[0]);
        gl.setUniform1i(textureLocation, 0);

        gl.setUniform1f(timeLocation, (scene.elapsedMillis / 1000.0f));
        // An identity MVP leaves the quad in clip space, so it fills the framebuffer viewport.
        gl.setUniformMatrix4(uMvpLocation, 1, false, GL_Matrix.identity(), 0);
        gl.setUniform1fv(modsLocation, 12, particleMods, 0);

        gl.setUniform2fv(particlesPosLocation, 12, particlePositions, 0);

        gl.setUniform4fv(particlesColourLocation, 12, particleColours, 0);

        gl.setUniform1f(phaseLocation, (float) frameIndex);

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
        textureLocation = gl.getUniformLocation(shader.program, "uTexture");
        phaseLocation = gl.getUniformLocation(shader.program, "uCurrentPhase");

        this.width = width;
        this.height = height;

        fbo.initFbo(gl, width, height);

        analysis.resetHistory();

        for (int i = 0; i< 12; i++) {
            Particle particle=new Particle();
            particle.colour = Candidate.noteColour(i);
            particle.position = new float[3];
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



        // texImage2D reads RGBA unsigned bytes from this buffer starting at position 0.
        pixelBuffer = ByteBuffer.allocate(textureSize * 1 * 4 * 4);
        pixelBuffer.order(java.nio.ByteOrder.nativeOrder());

        gl.genTexturesInto(1, textureIds, 0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIds[0]);


        // Set filter and wrap modes
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        // Linear filtering with clamp-to-edge stops sampling at either end of the row from
        // blending in texels from the other end.
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);

        // Allocate GPU storage
        gl.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_RGBA, textureSize, 1, 0, GL_Wrapper.GL_RGBA, GL_Wrapper.GL_UNSIGNED_BYTE, pixelBuffer);

        gl.checkError("RoundedSquareShape.init");

        this.initialised = true;
    }
}
