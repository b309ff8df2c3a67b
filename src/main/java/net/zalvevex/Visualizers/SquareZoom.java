/*
 * Draws a spinning red square outline orbiting the centre and a left-right mirrored pair of
 * circular waveform graphs into an accumulation target. The other texture is drawn back at about
 * 0.995 scale, so older content shrinks toward the centre, and the result is copied to the screen.
 * The graph colour fades over each two-second interval toward the colour of the band with the most
 * RecorderAnalysis counts in the interval before. Louder transients from the recorder's beat
 * detector enlarge the feedback scale. init must run first to create the shapes and set the
 * square's spin.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.commonProgram.SquareOutlineShape;
import net.zalvevex.graph.CircularGraphShape2;
import net.zalvevex.specificProgram.GL_Wrapper;

public class SquareZoom extends Visualizer
{
    /**
     * angle advances by angularSpeed radians per second; offset holds the orbit position, with z
     * left at 0.
     */
    public class Square
    {
        float angle;
        float angularSpeed;
        float[] offset = new float[3];
    };

    Visualizer_Accumulation2 accumulation = new Visualizer_Accumulation2();  

    SquareOutlineShape outline = new SquareOutlineShape();

    CircularGraphShape2 graph = new CircularGraphShape2();    
    Square square = new Square();
    /**
     * Holds window samples from index 1 onward; sample 0 is not plotted.
     */
    float[] history = new float[Recorder.defaultBufferSize - 1];

    RecorderAnalysis analysis = new RecorderAnalysis();

    public int beatCount = 0;    
    /**
     * Band counts summed since the last colour change, cleared when a new colour is chosen.
     */
    public int[] peakCounts = new int[12];
    public float interval = 2.0f;
    public float lastChangeTime = 0.0f;
    /**
     * prevColour and currColour are the endpoints of the current fade, and both start as three
     * zeros.
     */
    public float[] prevColour = new float[3];
    public float[] currColour = new float[3];

    @Override
    public void release(GL_Wrapper gl)
    {
        super.release(gl);
        accumulation.release(gl);
        outline.dispose(gl);
        graph.release(gl);        
    }

    @Override
    public void render(GL_Wrapper gl,AudioLab_Scene scene)
    {
        super.render(gl,scene);

        Recorder recorder = scene.recorder;
    
        accumulation.bindWrite(gl);            

        // Uses the frame delta, so with angularSpeed 1 from init the square turns one radian per
        // second.
        square.angle += square.angularSpeed * scene.deltaMillis / 1000.0f;

        // Orbits the centre at radius 0.25, once every 2π seconds.
        square.offset[0] = (float)(Math.sin(scene.elapsedMillis / 1000.0f) * 0.25f);
        square.offset[1] = (float)(Math.cos(scene.elapsedMillis / 1000.0f) * 0.25f);

        float[] squareMatrix = GL_Matrix.identity();
        squareMatrix = GL_Matrix.translate(squareMatrix,square.offset[0],square.offset[1],square.offset[2]);
        squareMatrix = GL_Matrix.rotate(squareMatrix,square.angle,0.0f,0.0f,1.0f);
        squareMatrix = GL_Matrix.scale(squareMatrix,0.1f,0.1f,1.0f);           

        gl.setLineWidth(3.0f);
        outline.draw(gl,squareMatrix,Colours.red);

        analysis.update(scene.elapsedMillis / 1000.0f,scene.recorder);

        for (int i = 0;i < 12;++i)
        {
            // Accumulates on every frame, including the frame on which the colour changes.
            peakCounts[i] += analysis.bandCounts[i];
        }
        float[] colour;
        // Fires at most once per interval. The band search uses strict >, so ties go to the lowest
        // index.
        if (scene.elapsedMillis / 1000.0f > lastChangeTime + interval)
        {
            lastChangeTime = scene.elapsedMillis / 1000.0f;

            {
                int maxCount = peakCounts[0];
                peakCounts[0] = 0;
                int maxIndex = 0;                

                // The old target becomes the new starting colour, and this frame draws with it, so
                // each fade begins without a jump.
                prevColour = currColour;

                for (int i = 1;i < 12;++i)
                {
                    if (peakCounts[i] > maxCount)
                    {
                        maxCount = peakCounts[i];
                        maxIndex = i;
                    }            
                    peakCounts[i] = 0;
                }                
                colour = prevColour;
                currColour = Candidate.noteColour(maxIndex);
            }                  
        }     
        else
        {
            // Fraction of the interval elapsed: 1.5 s after a change with interval 2 gives 0.75.
            float dt = (scene.elapsedMillis / 1000.0f - lastChangeTime) / interval;

            colour = Colours.blend(prevColour,currColour,dt);            
        }

        float max = 0.0f;
        for (int i = 0;i < Recorder.defaultBufferSize - 1;++i)
        {
            history[i] = recorder.window[i + 1];
            max = Math.max(max,history[i]);
        }        
        
        {
            float[] m = GL_Matrix.identity();
            m = GL_Matrix.scale(m,0.8f,0.8f,1.0f);
            // Drawn twice, the second time with x scaled by -0.8 to give a left-right mirror
            // image, both over a range of ±max.
            graph.draw(gl,history,m,-max,max,colour);
        }            

        {
            float[] m = GL_Matrix.identity();
            m = GL_Matrix.scale(m,-0.8f,0.8f,1.0f);
            graph.draw(gl,history,m,-max,max,colour);
        }            

        // Falls back to zero when the beat detector has no current value.
        float transientLevel = recorder.beatDetector.current != null ? recorder.beatDetector.current.level : 0.0f;

        accumulation.bindRead(gl);
        {
            {
                gl.clear(gl.COLOR_BUFFER_BIT | gl.DEPTH_BUFFER_BIT | gl.STENCIL_BUFFER_BIT);
            
                float blendAmount = 0.995f;

                float[] matrix = null;
                matrix = GL_Matrix.identity();

                // A transient of level 2 over a 16 ms frame adds 0.032, taking the scale from
                // 0.995 to 1.027, so a beat briefly pushes trails outward instead of inward.
                float edge = transientLevel * scene.deltaMillis / 1000.0f;

                matrix = GL_Matrix.scale(matrix,blendAmount + edge,blendAmount + edge,1.0f);

                scene.blendSquare2.draw(gl,matrix,accumulation.textures[accumulation.flip],0.99f);
            }            
        }        
        gl.bindFramebuffer(gl.FRAMEBUFFER, 0);
        gl.setViewport(0,0,scene.viewportWidth,scene.viewportHeight);
        {
            float[] m = GL_Matrix.identity();
            // Shows the other accumulation texture at full size on the default framebuffer.
            scene.squareTexture.draw(gl,m,accumulation.textures[accumulation.flip ^ 1]);
        }            

        accumulation.swap();

    }
    @Override
    public void init(GL_Wrapper gl,AudioLab_Scene scene,int viewportWidth,int viewportHeight) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        super.init(gl,scene,viewportWidth,viewportHeight);
    
        accumulation.init(gl,scene,viewportWidth,viewportHeight);
        
        outline.init(gl);
        graph.init(gl,2048);

        square.angularSpeed = 1.0f;

        analysis.resetHistory();

        initialised = true;
    }
}
