/*
 * Draws a waveform plot and a set of orbiting spirals through an AutoCorrelation_Visualizer's
 * offscreen textures, then draws the result to the screen. The spiral count comes from the
 * spirals_spirals setting and is compared with the list every frame. Any change re-lays out every
 * spiral with new centres and random motion. Each spiral's brightness and speed depend on how many
 * recorder bin detections are dealt to it, with bins shared out by index modulo the spiral count.
 * createBuffers sets up the autocorrelation buffers that render uses for update, drawing and
 * binding.
 */
package net.zalvevex.Visualizers;

import java.util.ArrayList;
import java.util.Random;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.AutoCorrelation_Visualizer;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Spirals extends Visualizer
{
    AutoCorrelation_Visualizer autoCorrelation = new AutoCorrelation_Visualizer();

    /**
     * Number of window samples plotted. samples holds a copy of them, so the squeeze weighting
     * never alters the recorder's window itself.
     */
    int size = 512;
    float[] samples = new float[size];

    /**
     * centre is a point on a ring of radius 0.5. The spiral is drawn at an offset that orbits that
     * centre at radius, with phase advancing by direction radians per second.
     */
    public class Spiral
    {
        float[] colour;
        float[] centre = new float[2];
        float phase;
        float speed;
        float radius;
        float amplitude;
        float spin;
        float direction;
    }

    ArrayList<Spiral> spirals = new ArrayList<Spiral>();

    Random random = new Random();
    public void createBuffers(GL_Wrapper gl)
    {
        autoCorrelation.init(gl,512,512);
    }

    @Override
    public void render(GL_Wrapper gl,AudioLab_Scene scene)
    {
        Recorder recorder = scene.recorder;
    
        gl.setLineWidth(1.0f);

        // Read every frame, so a changed setting takes effect on the next render; a value that is
        // not an integer string makes parseInt throw.
        int numSpirals = Integer.parseInt((String)GL_Enviroment.settings.options.get("spirals_spirals").value);
        if (numSpirals != spirals.size())
        {
            int difference = numSpirals - spirals.size();
            
            if (difference > 0)
            {
                for (int i = 0;i < difference;++i)
                {
                    Spiral spiral = new Spiral();
                    // Each channel is 0.5 plus nextFloat divided by 0.5, so it lies in [0.5, 2.5).
                    spiral.colour = new float[]{0.5f + random.nextFloat() / 0.5f,0.5f + random.nextFloat() / 0.5f,0.5f + random.nextFloat() / 0.5f};

                    spirals.add(spiral);
                }            
            }
            else
            {
                // Removes from the front, so the oldest spirals go first; the loop runs
                // -difference times.
                for (int i = 0;i > difference;--i)
                {
                    spirals.remove(0);
                }            
            }

            
            // Runs only when the count changed, but then for every spiral, so existing ones also
            // get new centres, phases and speeds.
            for (int i = 0;i < spirals.size();++i)
            {
                Spiral spiral = spirals.get(i);
                double theta = i * 2.0f * Math.PI;
                // Centres are evenly spaced on a ring of radius 0.5, starting a quarter turn on:
                // with 4 spirals, spiral 0 sits at (0.5, 0) and spiral 1 at (0, -0.5).
                spiral.centre[0] = (float)Math.sin(theta / spirals.size() + Math.PI * 0.5) * 0.5f;
                spiral.centre[1] = (float)Math.cos(theta / spirals.size() + Math.PI * 0.5) * 0.5f;
                spiral.phase = (float)(random.nextFloat() * 2.0f * Math.PI);        
                // 1.3 times a value in [0.1, 0.2), divided by the square root of the count: with 4
                // spirals this gives 0.065 up to 0.13.
                spiral.speed = (float)((1.3f * (0.1f + 0.1f * random.nextFloat())) / Math.sqrt(spirals.size()));        
                spiral.amplitude = random.nextFloat() * 0.5f;
                spiral.spin = random.nextFloat() * 1.0f - 0.5f;
                spiral.radius = 0.4f;
                // Magnitude in [0.5, 1.0), with the sign chosen at random so spirals turn either
                // way.
                spiral.direction = 0.5f + random.nextFloat() * 0.5f;
                if (random.nextFloat() < 0.5f)
                {
                    spiral.direction = -spiral.direction;
                }                
            }            
        }
        
        // Counts, per spiral, the positive indexHistory entries over bins and frames. Bin i goes
        // to spiral i modulo the count, so with 3 spirals bins 0, 3, 6 and so on all feed spiral
        // 0.
        int[] spiralBeatCount = new int[spirals.size()];
        for (int i = 0;i < recorder.defaultBufferSize;++i)
        {
            for (int h = 0;h < recorder.frameCount - 1;++h)
            {
                // hh is h minus one, wrapped to the last frame when negative, so the frames read
                // are frameCount - 1 and then 0 up to frameCount - 3.
                int hh = h - 1; hh %= recorder.frameCount;
                if (hh == -1)
                {
                    hh = recorder.frameCount - 1;
                }
                if (recorder.indexHistory[hh * recorder.defaultBufferSize + i] > 0)
                {
                    spiralBeatCount[i % spirals.size()] += 1;
                }
            }
        }

        // Only the exact string yes turns squeezing on.
        boolean squeeze = ((String)GL_Enviroment.settings.options.get("spirals_squeeze").value).equals("yes");  

        autoCorrelation.update(gl,scene.elapsedMillis / 1000.0f);

        int finishedWriteFrame = recorder.writeIndex;

        float levelDb = 0.0f;
        int levelCount = 0;

        // levelDb becomes the mean of fftSize - 1 bandTotals entries read from sampleOffset
        // onward, wrapping at fftSize.
        for (int i = 0;i < recorder.fftSize - 1;++i)
        {
            int a = recorder.sampleOffset + i;
            a %= recorder.fftSize;

            levelDb += recorder.bandTotals[a];
            levelCount += 1;
        }
        levelDb /= levelCount;

        finishedWriteFrame -= 1; // To see the last frame that is actually finished

        // Java's remainder of -1 is -1, so a write index of 0 needs this explicit wrap to the last
        // frame.
        int finishedIndex = finishedWriteFrame % recorder.frameCount;
        if (finishedIndex == -1)
        {
            finishedIndex = recorder.frameCount - 1;
        }

        {                    
            float[] matrix = null;
            matrix = GL_Matrix.identity();
            float x = 0.0f;
            float y = 0.0f;
            float z = 0.0f;
            matrix = GL_Matrix.translate(matrix,x,y,z);            
            matrix = GL_Matrix.scale(matrix,1.0f,1.0f,1.0f);

            int writeIndex = finishedIndex * 4096;
            writeIndex /= 4;
                    
            float max = 0.0f;
            for (int i = 0;i < size;++i)
            {                                                
                // max is taken from the raw sample, before any squeeze weighting.
                samples[i] = recorder.window[i];

                max = Math.max(max,samples[i]);
                                                
                if (squeeze)
                {
                    // The weight is 2 times |1 - 2i/size|: 2 at i = 0, 0 at sample 256 and nearly
                    // 2 at the last, so the plot pinches to zero at its middle.
                    float fraq = 1.0f - (i * 2.0f) / size;
                    fraq = Math.abs(fraq);
                    samples[i] *= fraq * 2.0f;
                }
            }                        
                    
            float s = 1.0f;
            if (levelDb / 400.0f > 0.1f)
            {
                s = recorder.window[0];
            }
            else
            {
                s = recorder.window[0];
            }                            

            // A range of twice max each side still covers samples doubled by squeezing; the
            // mirrored copy below uses plain max.
            scene.graphShape.draw(gl,samples,matrix,-max * 2.0f,max * 2.0f,autoCorrelation.currentColour);
            if (((String)scene.settings.options.get("ac_viz_display").value).equals("mirror"))
            {
                float[] matrix2 = GL_Matrix.identity();
                matrix2 = GL_Matrix.translate(matrix2,x,y,z);
                matrix2 = GL_Matrix.scale(matrix2,1.0f,-1.0f,1.0f);
                scene.graphShape.draw(gl,samples,matrix2,-max,max,autoCorrelation.currentColour);
            }

            float blendAmount = 0.995f;

            autoCorrelation.draw(gl,scene.blendSquare,max / 5.0f,blendAmount);
            
            gl.flush();
        }                

        for (int s = 0;s < spirals.size();++s)    
        {
            Spiral spiral = spirals.get(s);

            // Each spiral gets its own bind, draw and swap, so with N spirals the textures are
            // swapped N times per frame.
            autoCorrelation.bindForDraw(gl);
        
            // The angle grows with total time: spin in [-0.5, 0.5) gives at most 0.05 radians per
            // second either way.
            float angle = spiral.spin * scene.elapsedMillis / 10000.0f;
            
            // Advanced by the frame's delta, so the orbit rate does not depend on frame rate.
            spiral.phase += (scene.deltaMillis / 1000.0f) * spiral.direction;

            float[] offset = new float[2];
            offset[0] = (float)(spiral.centre[0] + Math.sin(spiral.phase) * spiral.radius);
            offset[1] = (float)(spiral.centre[1] + Math.cos(spiral.phase) * spiral.radius);

            // Ten detections give full brightness, 5 give 0.5, and the floor keeps a spiral with
            // none at 0.2.
            float brightness = spiralBeatCount[s] / 10.0f;
            if (brightness < 0.2f)
            {
                brightness = 0.2f;
            }
            else if (brightness >= 1.0f)
            {
                brightness = 1.0f;
            }

            float[] colour = Colours.black;
            // Starts 0.3 of the way from black to the spiral's colour, then moves further toward
            // that colour by brightness.
            colour = Colours.blend(colour,spiral.colour,0.3f);            
            colour = Colours.blend(colour,spiral.colour,brightness);

            {
                // Quieter spirals also move slower, down to a fifth of their base speed.
                float speed = spiral.speed * brightness;
                scene.spiralShape.draw(gl,offset,GL_Matrix.identity(),spiral.radius,spiral.radius,speed,angle,autoCorrelation.textures[autoCorrelation.currentIndex ^ 1],colour);
            }

            autoCorrelation.swap();

            gl.flush();

        }

        // The final draw targets the default framebuffer at the window size.
        gl.bindFramebuffer(gl.FRAMEBUFFER, 0);
        gl.setViewport(0,0,scene.viewportWidth,scene.viewportHeight);
                
        gl.checkError("display().3");
                
        autoCorrelation.draw(gl,scene.squareTexture);

        gl.disable(gl.DEPTH_TEST);

        if (((String)scene.settings.options.get("ac_viz_display").value).equals("mirror"))
        {
            float[] matrix = GL_Matrix.identity();
            matrix = GL_Matrix.translate(matrix,0.0f,0.0f,0.0f);
            matrix = GL_Matrix.scale(matrix,1.0f,-1.0f,1.0f);
        }
    }
}
