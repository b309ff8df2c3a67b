/*
 * Draws 12 note-coloured flower clusters into a ping-pong accumulation buffer whose previous frame
 * is fed back slightly enlarged, then shows the result on screen. Particle i belongs to analysis
 * band i. A band with counts stamps its peak time and adds to its energy. For one second after
 * that, the particle draws 12 randomly rotated, jittered flowers around a point circling its home
 * position, and once that second passes its energy resets. Each frame writes into the accumulation
 * buffer, reads it back through polarShape, draws the other texture to the default framebuffer and
 * swaps. init must run before render, since it creates the particles and loads the flower texture.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import net.zalvevex.Visualizers.Shapes.FlowerTextureShape;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.CircleShape;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.GL_Vector;
import net.zalvevex.commonProgram.PolarPerlinShape;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

/**
 * 12 forms per rotation
 */
public class PolarPerlin extends Visualizer {
    GL_Enviroment.TextureData flowerTexture;

    CircleShape circle = new CircleShape();
    PolarPerlinShape polarShape = new PolarPerlinShape();
    FlowerTextureShape flowerShape = new FlowerTextureShape();

    Visualizer_Accumulation2 accumulation = new Visualizer_Accumulation2();

    Random random = new Random();

    ArrayList<Particle> particles = new ArrayList<>();

    RecorderAnalysis analysis = new RecorderAnalysis();

    public PolarPerlin() {
    }

    /**
     * Per-band state: position is the home point on a circle of radius 0.5, phase and radius set
     * the orbit around it, peakTime is the last time in seconds the band had counts, and energy
     * sums counts since the particle last went quiet.
     */
    public class Particle {
        float[] colour;
        float[] position;
        float[] velocity;
        float phase;
        float radius;
        float peakTime;
        int energy;
    }

    /**
     * Creates its own texture id with linear filtering and edge clamping and loads the image
     * through GL_Enviroment.loadTexture. It then replaces the returned textureId array with that
     * id, so callers bind the texture configured here.
     */
    public GL_Enviroment.TextureData loadTexture(GL_Wrapper gl, String filename) throws IOException {
        int[] textureIds = new int[1];
        gl.genTexturesInto(1, textureIds, 0);
        // GL_TEXTURE_2D: linear filtering, clamp to edge
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIds[0]);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);

        GL_Enviroment.TextureData texture = GL_Enviroment.loadTexture(gl, filename);
        texture.textureId = textureIds;

        gl.checkError("FontShape - initTexture");

        return texture;
    }

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);

        accumulation.release(gl);
        polarShape.release(gl);
        circle.release(gl);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        analysis.update(scene.elapsedMillis/1000f, scene.recorder);

        accumulation.bindWrite(gl);


        // Relies on init having added 12 particles; particles.get(i) throws otherwise.
        for (int i = 0; i < 12; i++) {
            Particle particle = particles.get(i);

            //if energy then we are peaking
            if (analysis.bandCounts[i] > 0) {
                particle.peakTime = scene.elapsedMillis/1000f;
                particle.energy += analysis.bandCounts[i];
            }

            // A particle stays visible for one second after its band last had counts.
            if (scene.elapsedMillis/1000f < particle.peakTime + 1f) {
                //particles are fixed, but oscillate - larger with peak/pos
                //moving towards 1 on radius
                float speed = 1f - GL_Vector.length(particle.position) - 0.5f;
                particle.velocity[0] += speed * scene.elapsedMillis / 1000f;
                particle.velocity[1] += speed * scene.elapsedMillis / 1000f;

                float[] matrix = GL_Matrix.identity();

                // Circles the home position at radius 0.5 and one radian per second, starting at
                // the particle's phase.
                float px = (float) (particle.position[0] + Math.sin(particle.phase + scene.elapsedMillis/1000f) * particle.radius);
                float py = (float) (particle.position[1] + Math.cos(particle.phase + scene.elapsedMillis/1000f) * particle.radius);

                int count = 12;
                // Each of the 12 copies is translated, rotated and scaled from a fresh matrix.
                for (int c = 0; c < count; c++) {
                    // Jitter grows with energy: each copy is offset by up to 0.01 × energy in x
                    // and y, e.g. energy 20 gives up to 0.2.
                    matrix = GL_Matrix.translate(GL_Matrix.identity(), px + random.nextFloat() * 0.01f * particle.energy, py + random.nextFloat() * 0.01f * particle.energy, particle.position[2]);
                    matrix = GL_Matrix.rotate(matrix, (float) (random.nextFloat() * 2 * Math.PI), 0, 0, 1f);
                    // Size grows with the square root of energy, e.g. energy 100 gives scale 0.1.
                    matrix = GL_Matrix.scale(matrix, (float) (Math.sqrt(particle.energy) * 0.01f), (float) (Math.sqrt(particle.energy) * 0.01f), 1f);
                    flowerShape.draw(gl, matrix, flowerTexture.textureId[0], particle.colour);
                }
            } else {
                // The band has been quiet for over a second, so energy restarts from zero at the
                // next peak.
                particle.energy = 0;
            }

        }

        accumulation.bindRead(gl);

        float[] matrix = GL_Matrix.identity();
        // Enlarging the fed-back image by 1% each frame makes earlier drawings spread outward over
        // time.
        matrix = GL_Matrix.scale(matrix, 1.01f, 1.01f, 1f);

        gl.enable(GL_Wrapper.BLEND);
        // Draws the previous frame's texture, textures[flip], passing 0.99 and the current time in
        // seconds.
        polarShape.draw(gl, matrix, accumulation.textures[accumulation.flip], 0.99f, scene.elapsedMillis/1000f);

        // GL_FRAMEBUFFER
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
        gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);

        //draw it to screen
        scene.squareTexture.draw(gl, matrix, accumulation.textures[accumulation.flip ^ 1]);

        // The screen draw used textures[flip ^ 1], the other texture of the pair; swap exchanges
        // their roles for the next frame.
        accumulation.swap();
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);

        accumulation.init(gl, scene, width, height);

        // GL_TEXTURE_2D: repeat wrapping
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, accumulation.textures[0]);
        // Repeat wrapping on both accumulation textures makes the enlarged feedback wrap around at
        // the edges instead of clamping.
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_REPEAT);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_REPEAT);

        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, accumulation.textures[1]);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_REPEAT);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_REPEAT);

        polarShape.init(gl);
        circle.init(gl);
        flowerShape.init(gl);

        analysis.resetHistory();

        flowerTexture = loadTexture(gl, GL_Enviroment.identity("common/simpleflower.png"));

        for (int i = 0; i < 12; i++) {
            Particle particle = new Particle();
            particle.colour = Candidate.noteColour(i);
            // Home positions sit every 30 degrees on a circle of radius 0.5, e.g. i = 0 at (0,
            // 0.5) and i = 3 at (0.5, 0).
            particle.position = new float[] {(float)Math.sin(i * Math.PI * 2.0 / 12.0) * 0.5f, (float)Math.cos(i * Math.PI * 2.0 / 12.0) * 0.5f, 0f};
            particle.velocity = new float[] {random.nextFloat()*0.1f, random.nextFloat()*0.1f, 0f};

            particles.add(particle);

            particle.phase = (float) (random.nextFloat() * Math.PI * 2);
            particle.radius = 0.5f;
        }

        initialised = true;
    }
}
