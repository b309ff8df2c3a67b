/*
 * Draws a beat-driven pattern into a two-texture accumulation buffer and then shows that buffer on
 * screen. init builds an 8 by 8 grid of spirals and twelve note-coloured particles on a ring. Each
 * render advances the spirals and redraws the particles whose analysis band fired within the last
 * second. It then draws the previous frame back in at 0.99 scale, copies the buffer to the default
 * framebuffer and swaps the two textures. The spiral and particle lists, the analysis and the
 * accumulation buffer persist across frames, so init must run before render or release.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.CircleShape;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.GL_Vector;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.commonProgram.SpiralShapeForSwirly;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Swirly extends Visualizer {

    SpiralShapeForSwirly spiralShape = new SpiralShapeForSwirly();
    CircleShape circleShape = new CircleShape();
    /**
     * Per-grid-cell state: phase advances each frame, and the drawn centre sits radius away from
     * position along that phase.
     */
    public class Spiral {
        float[] colour;
        float[] position=new float[2];
        float phase;
        float angularVelocity;
        float radius;
        float radiusOsc;
        float radiusOscSpeed;
        float phaseSpeed;
    }

    ArrayList<Spiral> spirals = new ArrayList<>();
    Visualizer_Accumulation2 accumulation = new Visualizer_Accumulation2();

    Random random = new Random();

    /**
     * One of twelve note markers; start holds the time in seconds of the last band hit, which
     * keeps the marker drawn for one second after it.
     */
    public class Particle {
        float[] colour;
        float[] position;
        float[] velocity;
        float phase;
        float radius;
        float start;
    }

    ArrayList<Particle> particles = new ArrayList<>();

    RecorderAnalysis analysis = new RecorderAnalysis();

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
        accumulation.release(gl);
        spiralShape.dispose(gl);
        circleShape.release(gl);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        Recorder recorder = scene.recorder;

        // Updated first so that the bandCounts read below belong to this frame.
        analysis.update(scene.elapsedMillis/1000.0f, scene.recorder);

        accumulation.bindWrite(gl);

        gl.enable(GL_Wrapper.GL_BLEND);
        gl.disable(GL_Wrapper.GL_DEPTH_TEST);


        for (int i = 0; i < spirals.size(); i++) {
            Spiral spiral = spirals.get(i);
            float level = spiral.radiusOscSpeed;
            long t = scene.elapsedMillis;
            // Phase grows by elapsed seconds times phaseSpeed; at 16 ms per frame and phaseSpeed
            // 0.75 that is 0.012 radians.
            spiral.phase += scene.deltaMillis / 1000.0f * spiral.phaseSpeed;
            float[] position = new float[2];
            position[0] = (float)(spiral.position[0] + Math.sin(spiral.phase) * spiral.radius);
            position[1] = (float)(spiral.position[1] + Math.cos(spiral.phase) * spiral.radius);
            float x = 0;
            if (recorder.beatDetector.currentCandidate != null) {
                x = recorder.beatDetector.currentCandidate.phase;
            }
            // The blend weight is the sine of the beat candidate's phase, so it is 0 whenever no
            // candidate exists.
            float[] colour = Colours.blend(Colours.black, Colours.white, (float) (Math.sin(x)));
            float[] matrix = GL_Matrix.identity();
            matrix = GL_Matrix.translate(matrix, position[0], position[1], 0f);
            float dotSize = 0.18f;
            matrix = GL_Matrix.scale(matrix, dotSize, dotSize, 1.f);
            // Each spiral samples the texture written on the previous frame (index flip ^ 1), so
            // the pattern feeds back on itself.
            spiralShape.draw(gl, position, matrix, 0.1f,0.1f,0.08f, 0.1f, accumulation.textures[accumulation.flip ^ 1], colour);
        }

        // Assumes init has added twelve particles and bandCounts has at least twelve entries;
        // index i is both the particle and its band.
        for (int i=0;i<12;i++) {
            Particle particle = particles.get(i);
            int level = analysis.bandCounts[i];
            // Any positive count restarts the one-second window, so repeated hits keep the marker
            // lit.
            if (level>0) {
                particle.start = scene.elapsedMillis / 1000.0f;
            }
            if (scene.elapsedMillis / 1000.0f < particle.start + 1.0f) {
                float speed = 1.0f - GL_Vector.length(particle.position) - 0.5f;
                particle.velocity[0]+=scene.elapsedMillis*speed/1000.0f;
                particle.velocity[1]+=speed*scene.elapsedMillis/1000.0f;
                float[] matrix=GL_Matrix.identity();
                // The marker orbits its ring point at radius 0.5 and one radian per second, offset
                // by its random phase.
                float x = (float) (particle.position[0] + Math.sin(particle.phase+scene.elapsedMillis/1000.0f) * particle.radius);
                float y = (float) (particle.position[1] + Math.cos(particle.phase+scene.elapsedMillis/1000.0f) * particle.radius);
                // The matrix is reset for each of the twelve dots, so each is placed on its own.
                for (int j=0;j<12;j++) {
                    // Each dot gets a fresh jitter of up to 0.01 in x and y every frame, giving a
                    // flickering cluster of twelve dots around the orbit point.
                    matrix = GL_Matrix.translate(GL_Matrix.identity(), x+ random.nextFloat()*0.01f,y+ random.nextFloat()*0.01f, particle.position[2]);
                    float dotSize = 0.02f;
                    matrix = GL_Matrix.scale(matrix, dotSize, dotSize, 1.f);
                    circleShape.draw(gl, matrix, 0.0f, particle.colour);
                }
            }
        }

        // Draw the scene texture so far (fade-out)
        accumulation.bindRead(gl);
        float[] matrix = GL_Matrix.identity();

        float fade = 0.99f;
        // With blending on, the earlier frame is composited at 99% size onto what was just drawn;
        // the same matrix is reused for the on-screen draw below.
        matrix = GL_Matrix.scale(matrix, fade,fade,1f);

        gl.enable(GL_Wrapper.GL_BLEND);

        scene.blendSquare2.draw(gl, matrix, accumulation.textures[accumulation.flip], 1f);

        // Back to default frame buffer
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);

        // The viewport is set to the full scene size for the final on-screen draw.
        gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);

        // Draw the result
        scene.squareTexture.draw(gl, matrix, accumulation.textures[accumulation.flip ^ 1]);

        // Swap accumulation textures
        accumulation.swap();



    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);
        accumulation.init(gl, scene, width, height);
        spiralShape.init(gl);
        circleShape.init(gl);
        analysis.resetHistory();

        for (int i=0;i<12;i++) {
            Particle particle=new Particle();
            particle.colour = Candidate.noteColour(i);
            particle.position = new float[3];
            // The angle steps 30 degrees; sin for x and cos for y put particle 0 at (0, 0.52) and
            // particle 3 at (0.52, 0), going clockwise.
            double angle = i*Math.PI*2.0d/12d;
            float rad = 0.52f;
            particle.position[0] = (float) (Math.sin(angle) * rad);
            particle.position[1] = (float) (Math.cos(angle) * rad);
            particle.position[2] = 0;

            particle.velocity = new float[3];
            particle.velocity[0] = 0.1f*random.nextFloat();
            particle.velocity[1] = 0.1f*random.nextFloat();
            particle.velocity[2] = 0.0f;

            particles.add(particle);
            particle.phase = (float) (random.nextFloat()*Math.PI*2);
            particle.radius = 0.5f;
        }

        // Create a two dimensional grid of spiral centres
        for (int x = -4; x < 4; x++) {
            for (int y = -4; y < 4; y++) {
                Spiral spiral = new Spiral();
                spiral.position[0] = x * 0.3f;
                spiral.position[1] = y * 0.3f;
                spiral.phase = (float) (random.nextFloat() * 2.0f * Math.PI);
                spiral.angularVelocity = (float) ((0.1f + random.nextFloat() * 0.1f)*1.3f/ Math.sqrt(spirals.size()));
                spiral.radiusOsc = 0.0f;
                spiral.radiusOscSpeed = -0.05f + random.nextFloat() * 0.1f;
                spiral.radius = 0.0f;
                // Speed lies between 0.5 and 1.0 radians per second and is negated half the time,
                // so the spirals turn both ways.
                spiral.phaseSpeed = 0.5f+random.nextFloat()*0.5f;
                if (random.nextFloat()<0.5) spiral.phaseSpeed=-spiral.phaseSpeed;


                spiral.colour = new float[]{0.5f + random.nextFloat() / 0.5f, 0.5f + random.nextFloat() / 0.5f, 0.5f + random.nextFloat() / 0.5f};
                spirals.add(spiral);
            }
        }
        // Set last, so the flag becomes true only after every resource and list above is ready.
        this.initialised = true;
    }
}
