/*
 * Draws a feedback-trail visualizer. Each frame a sine shape is drawn into a two-texture
 * accumulation target and, while the analysed audio is above its silence level, so are circles for
 * up to twelve pitch classes. One accumulation texture is then drawn back at 1.001 scale, and the
 * other is copied to the screen. init must run before render: render reads twelve particles by
 * index and draws shapes that init prepares. Particle i uses pitch class i for both its colour and
 * the band count that restarts its one-second display window.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.CirclePathShape;
import net.zalvevex.commonProgram.CircleShape;
import net.zalvevex.commonProgram.CircleSpinnerShape;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.GL_Vector;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.commonProgram.SineShape;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Sine extends Visualizer
{

	CirclePathShape circlePath = new CirclePathShape();
	CircleShape circle = new CircleShape();
	CircleSpinnerShape circleSpinner = new CircleSpinnerShape();	
	SineShape sine = new SineShape();

	RecorderAnalysis analysis = new RecorderAnalysis();
    Visualizer_Accumulation2 accumulation = new Visualizer_Accumulation2();

    /**
     * Twelve entries built by init, one per pitch class in order, so render's get(i) for i below
     * 12 depends on init having run.
     */
    ArrayList<Particle> particles = new ArrayList<Particle>();

    ArrayList<Circle> circles = new ArrayList<Circle>();

    Random random = new Random();

    /**
     * position is a fixed point on a ring set by init, and phase and amplitude give the orbit
     * render draws around it. startTime is the last time, in seconds, that its band reported a
     * count.
     */
    public class Particle
    {
        float[] colour;
        float[] position;
        float[] velocity;       
        float phase;
        float amplitude;
        float startTime;
    };

    public class Circle
    {        
        float radius;
        float speed;
        float[] position = new float[3];
    }

    @Override
    public void release(GL_Wrapper gl)
    {
        super.release(gl);
        accumulation.release(gl);
        circlePath.release(gl);
        circle.release(gl);
        circleSpinner.release(gl);
        sine.dispose(gl);
    }

    @Override
	public void render(GL_Wrapper gl,AudioLab_Scene scene)
	{
        super.render(gl,scene);

        // update must come before the band checks below, which read this frame's results; elapsed
        // milliseconds become seconds here as everywhere in render.
        analysis.update(scene.elapsedMillis / 1000.0f,scene.recorder);

        accumulation.bindWrite(gl);
        
        {
            gl.enable(gl.BLEND);
            // The sine takes textures[flip ^ 1] as its texture input, which is the same texture
            // copied to the screen at the end of this frame.
            sine.draw(gl,GL_Matrix.identity(),accumulation.textures[accumulation.flip ^ 1],null,0.0f,scene.elapsedMillis / 1000.0f,scene.deltaMillis / 1000.0f);
            gl.finish();
            gl.disable(gl.BLEND);
        }

        // Below the silence level no particle is drawn, even one still inside its one-second
        // window.
        if (analysis.windowLevel > analysis.silenceLevel)
        {
            for (int i = 0;i < 12;++i)
            {
                Particle particle = particles.get(i);

                // A count in band i restarts particle i's window, so a note detected in every
                // frame keeps its circles showing continuously.
                if (analysis.bandCounts[i] > 0)
                {
                    particle.startTime = scene.elapsedMillis / 1000.0f;
                }
                // Circles show for one second after the last band hit: a hit at 3.0 s keeps them
                // until 4.0 s.
                if (scene.elapsedMillis / 1000.0f < particle.startTime + 1.0f)
                {
                    // With the ring radius 0.53 from init this is 0.47, so acceleration is 0.47 -
                    // 0.5 = -0.03, scaled below by total elapsed time rather than frame delta.
                    float centreDistance = 1.0f - GL_Vector.length(particle.position);
                    
                    float accelerationStrength = 0.5f;
                    float acceleration = centreDistance - accelerationStrength;
                    particle.velocity[0] += scene.elapsedMillis * acceleration / 1000.0f;
                    particle.velocity[1] += acceleration * scene.elapsedMillis / 1000.0f;

                    // The drawn centre circles the particle's ring position at radius amplitude
                    // (0.5), at one radian per second from a random starting phase.
                    double scaleX = Math.sin(particle.phase + scene.elapsedMillis / 1000.0f) * particle.amplitude;
                    double scaleY = Math.cos(particle.phase + scene.elapsedMillis / 1000.0f) * particle.amplitude;

                    float[] matrix = GL_Matrix.identity();
                                        
                    float x = (float)(particle.position[0] + scaleX);
                    float y = (float)(particle.position[1] + scaleY);
                                          

                    // Each pass starts from a fresh matrix, so the twelve jittered copies are the
                    // same size.
                    for (int j = 0;j < 12;++j)
                    {
                        // Each copy is shifted by a nonnegative amount below 0.01 in x and y and
                        // scaled to 0.05, so the twelve copies smear into a slightly blurred dot.
                        float jitter = 0.01f;
                        matrix = GL_Matrix.translate(GL_Matrix.identity(),jitter * random.nextFloat() + x,jitter * random.nextFloat() + y,particle.position[2]);
                        float sx = 0.05f;
                        float sy = 0.05f;
                        matrix = GL_Matrix.scale(matrix,sx,sy,1.0f);
                    
                        circle.draw(gl,matrix,0.0f,particle.colour); 
                    }
                }
            }
        }

        accumulation.bindRead(gl);

        float[] matrix = null;
        matrix = GL_Matrix.identity();
        // Drawing textures[flip] back at 1.001 scale makes earlier content creep outward a little
        // every frame; the screen copy below reuses this same matrix.
        matrix = GL_Matrix.scale(matrix,1.001f,1.001f,1.0f);
        gl.enable(gl.BLEND);
        scene.blendSquare2.draw(gl,matrix,accumulation.textures[accumulation.flip],1.0f);

        gl.bindFramebuffer(gl.FRAMEBUFFER, 0);
        gl.setViewport(0,0,scene.viewportWidth,scene.viewportHeight);
        
        scene.squareTexture.draw(gl,matrix,accumulation.textures[accumulation.flip ^ 1]);

        accumulation.swap();
    }

    @Override
    public void init(GL_Wrapper gl,AudioLab_Scene scene,int viewportWidth,int viewportHeight) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        super.init(gl,scene,viewportWidth,viewportHeight);

        accumulation.init(gl,scene,viewportWidth,viewportHeight);
        // Both accumulation textures repeat in S and T rather than using the default wrap mode.
        gl.bindTexture(gl.TEXTURE_2D,accumulation.textures[0]);
        gl.texParameteri(gl.TEXTURE_2D,gl.TEXTURE_WRAP_S,gl.REPEAT);
        gl.texParameteri(gl.TEXTURE_2D,gl.TEXTURE_WRAP_T,gl.REPEAT);
        gl.bindTexture(gl.TEXTURE_2D,accumulation.textures[1]);
        gl.texParameteri(gl.TEXTURE_2D,gl.TEXTURE_WRAP_S,gl.REPEAT);
        gl.texParameteri(gl.TEXTURE_2D,gl.TEXTURE_WRAP_T,gl.REPEAT);

        circlePath.init(gl);
        circle.init(gl);
        circleSpinner.init(gl);
        sine.init(gl);

        analysis.resetHistory();

        // Particle i sits at i times 30 degrees on a ring of radius 0.53, going clockwise: i = 0
        // is at (0, 0.53) and i = 3 at (0.53, 0).
        for (int i = 0;i < 12;++i)
        {
            Particle particle = new Particle();
            particle.colour = Candidate.noteColour(i);
            particle.position = new float[3];
            double theta = i * Math.PI * 2.0 / 12.0;
            float r = 0.53f;
            particle.position[0] = (float)(Math.sin(theta) * r);
            particle.position[1] = (float)(Math.cos(theta) * r);            
            particle.position[2] = 0.0f;
            particle.velocity = new float[3];
            particle.velocity[0] = random.nextFloat() * 0.1f;
            particle.velocity[1] = random.nextFloat() * 0.1f;
            particle.velocity[2] = 0.0f;

            particles.add(particle);
            particle.phase = (float)(random.nextFloat() * 2.0f * Math.PI);
            particle.amplitude = 0.5f;
        }
        
        // Builds 144 circles on a 0.2 grid from -1.2 to 1.0 on each axis, each with radius 0.11
        // and a random speed in [-1/512, 1/512).
        for (int j = -6;j < 6;++j)
        {
            for (int i = -6;i < 6;++i)
            {
                Circle circle = new Circle();
                circle.position[0] = j * 0.2f;
                circle.position[1] = i * 0.2f;
                circle.radius = 0.11f;
                circle.speed = (random.nextFloat() - 0.5f) / 256.0f;
                circles.add(circle);
            }
        }

        initialised = true;

    }    
}
