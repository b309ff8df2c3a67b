/*
 * Renders a rotating sun sphere into an accumulation target inherited from
 * Visualizer_AccumulationDB. It blends the other accumulation texture back, enlarged slightly in
 * step with loudness, and copies the result to the screen. Each frame it consumes the recorder
 * frames between prevIndex and latestIndex to build a 0.1-second loudness average and weighted
 * pitch-class counts. Every two seconds the most counted pitch class picks a new sphere colour and
 * glow, and render fades to them from the previous pair over the next interval. prevIndex carries
 * the read position from one render to the next.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.SunnySphereShape;
import net.zalvevex.specificProgram.GL_Wrapper;

public class SunnySideUp extends Visualizer_AccumulationDB
{
    /**
     * Newest frame taken as finished: one before the recorder's write index, wrapped to the last
     * frame.
     */
    public int latestIndex;
		           
	SunnySphereShape sphere = new SunnySphereShape();		

	/**
	 * prev and next pairs are the endpoints of the colour fade. Both start as the same orange, so
	 * the colour holds steady until the first pick.
	 */
	float[] prevColour = new float[]{0.9f,0.5f,0.1f,1.0f};
	float[] prevGlow = new float[]{1.0f,1.0f,0.7f,1.0f};
    float[] nextColour = new float[]{0.9f,0.5f,0.1f,1.0f};
    float[] nextGlow = new float[]{1.0f,1.0f,0.7f,1.0f};

	public float beatInterval = 0.1f;
	/**
	 * Starting value used until the first 0.1-second average replaces it.
	 */
	public float loudnessDb = -76.0f;
	public float loudnessSum = 0.0f;
	public float loudnessCount = 0.0f;
	public float lastBeatTime = 0.0f;
    public float avgLoudness = 0.0f;
    
    public int prevIndex = 0;
      
	public float colourInterval = 2.0f;
	public float lastColourTime = 0.0f;
	public int[] noteCounts = new int[12];    

    @Override
    public void release(GL_Wrapper gl)
    {
        super.release(gl);
        sphere.release(gl);
    }

    @Override
    public void render(GL_Wrapper gl,AudioLab_Scene scene)
    {
        super.render(gl,scene);

        Recorder recorder = scene.recorder;
        	    
        {
            latestIndex = recorder.writeIndex - 1;
            if (latestIndex == -1) latestIndex = recorder.frameCount - 1;

            float x = 0.0f;
            for (int i = 0;i < recorder.frameCount;++i)
            {
                x += MyMath.isFinite(recorder.frameLoudness[i]) ? recorder.frameLoudness[i] : -100.0f;
            }
            // Mean over all frames, with each non-finite loudness counted as -100.
            avgLoudness = x / recorder.frameCount;
        }
        if (scene.elapsedMillis / 1000.0f > lastBeatTime + beatInterval)
        {
            {
                // If no finite frames arrived within the interval, the previous loudnessDb is
                // kept rather than dividing 0 by 0.
                if (loudnessCount > 0.0f) loudnessDb = loudnessSum / loudnessCount;

                loudnessSum = 0.0f;
                loudnessCount = 0.0f;
                lastBeatTime = scene.elapsedMillis / 1000.0f;                                
            }
        }
        else
        {
            {
                // Visits frames from prevIndex up to but not including latestIndex, wrapping: with
                // 8 frames, prevIndex 6 and latestIndex 1 it reads 6, 7 and 0, and equal indices
                // read nothing.
                for (int i = prevIndex;i != latestIndex;++i,i %= recorder.frameCount)
                {
                    if (MyMath.isFinite(recorder.frameLoudness[i]))
                    {
                        loudnessSum += recorder.frameLoudness[i];                     
                        loudnessCount += 1.0f;
                    }
                }                
            }
        }
        {
            int i = prevIndex;
            float[] counts = new float[12];
            for (;i != latestIndex;++i,i %= recorder.frameCount)
            {                               
                // indexHistory stores frames as consecutive rows of defaultBufferSize bins.
                int p = (i % recorder.frameCount) * recorder.defaultBufferSize;
                for (int j = 0;j < recorder.defaultBufferSize;++j)
                {
                    int count = recorder.indexHistory[p + j];
                    if (count > 0)
                    {
                    	int pitchClass = Candidate.pitchClass(j);
                        // The strongest candidate is stored as 6, the next as 5, and so on.
                        counts[pitchClass] += count;                        
                    }
                }
            }
            
            for (int a = 0;a < 12;++a)
            {
                // counts only ever holds sums of ints, so adding them to the int totals loses
                // nothing.
                noteCounts[a] += counts[a];
            }
        }
        
        float[] d1;
		float[] d2;
        if (scene.elapsedMillis / 1000.0f > lastColourTime + colourInterval)
        {
            lastColourTime = scene.elapsedMillis / 1000.0f;

            prevColour = nextColour;
            prevGlow = nextGlow;
            
            {
                int maxCount = 0;
                maxCount = noteCounts[0];
                noteCounts[0] = 0;
                int maxIndex = 0;
                // Strict > leaves ties with the lowest index, and every count is cleared for the
                // next interval.
                for (int i = 1;i < 12;++i)
                {
                    if (noteCounts[i] > maxCount)
                    {
                        maxCount = noteCounts[i];
                        maxIndex = i;
                    }
                    noteCounts[i] = 0;
                }
                // Each channel is one bit of the shifted note index, either on or off
                float red = (maxIndex + 1) % 2; red = red - 0.3f;
                // Integer division happens before the float conversion, so each channel is exactly
                // 0 or 1 before subtracting 0.3. Index 0 gives 0.7 for all three channels, index 3
                // gives -0.3, -0.3, 0.7, and index 8 repeats index 0.
                float green = (maxIndex + 2) % 4 / 2; 
                green = green - 0.3f;
                float blue = (maxIndex + 4) % 8 / 4;
                blue = blue - 0.3f;
                // Index 7 would give all three bits zero (7+1, 7+2 and 7+4 are 8, 9 and 11,
                // giving bits 0, 0 and 0 for red, green and blue), so it gets a fixed orange
                // instead.
                if (maxIndex == 7)                    
                {
                	red = 0.9f; 
                	green = 0.5f; 
                	blue = 0.1f;
                }   
                nextColour = new float[]{red,green,blue,1.0f};

                // Glow lifts each channel by 0.3, so except for index 7 every glow channel is 1 or
                // 0.
                nextGlow = new float[]{red + 0.3f,green + 0.3f,blue + 0.3f,1.0f};
                
                // On the frame of a change the fade starts from the old pair, which is where the
                // previous fade ended.
                d1 = prevColour;
                d2 = prevGlow;
            }            
        }
        else
        {
            // dt runs from 0 just after a change toward 1 at the next; for example, it is 0.5 one
            // second in.
            float dt = (scene.elapsedMillis / 1000.0f - lastColourTime) / colourInterval;
            d1 = Colours.blend(prevColour,nextColour,dt);
            d2 = Colours.blend(prevGlow,nextGlow,dt);
        }

		// Must follow both loops, so the next render resumes at the frame this one stopped before.
		prevIndex = latestIndex;

        bindWrite(gl);

        Math.sin(scene.elapsedMillis / 1000.0f);
    
        // The camera sits at z = 2.5, looking at the origin with y up.
        float[] viewMatrix = gl.lookAtMatrix(0.0f,0.0f,2.5f,0.0f,0.0f,0.0f,0.0f,1.0f,0.0f);

        float fov = 1.0f;
        float[] projectionMatrix = gl.frustumMatrix(-fov,fov,-fov,fov,1.0f,10.0f);

        float[] sunMatrix = null;
        sunMatrix = GL_Matrix.identity();
        sunMatrix = GL_Matrix.translate(sunMatrix,0.0f,0.0f,0.0f);
        // Turns about the y axis at 0.2 radians per second, that is, elapsed milliseconds over
        // 5000.
        sunMatrix = GL_Matrix.rotate(sunMatrix,scene.elapsedMillis / 5000.0f,0.0f,1.0f,0.0f);        
        float scale = 1.0f;
        sunMatrix = GL_Matrix.scale(sunMatrix,scale,scale,scale);

        float[] modelMatrix = sunMatrix;

        float[] modelViewMatrix = GL_Matrix.multiply(viewMatrix,modelMatrix);
        // Combined as projection times view times model.
        float[] modelViewProjection = GL_Matrix.multiply(projectionMatrix,modelViewMatrix);

        gl.enable(gl.DEPTH_TEST);
        
        // Depth testing is on and blending off while the sphere itself is drawn; blending returns
        // only for the feedback pass.
        gl.disable(gl.BLEND);
        {
        
            sphere.draw(gl,modelViewProjection,modelViewMatrix,scene.elapsedMillis / 1000.0f,d1,d2);
        }            
        
        // Maps loudnessDb from -100..-72 onto 0..1 with clamping, then onto 0.04..0.24: the
        // starting -76 gives about 0.21 and -86 gives 0.14.
        float brightness = 0.04f + 0.20f * (float)(Math.min(1.0,Math.max(0.0,(loudnessDb - (-100.0f)) / 28.0f)));
                
        bindRead(gl);
        {
            float blendAmount = 0.995f;

            float[] matrix = null;
            matrix = GL_Matrix.identity();
            // The feedback scale runs from 1.004 to 1.024 per frame, so louder audio makes the
            // glow spread outward faster.
            matrix = GL_Matrix.scale(matrix,1.0f + 0.1f * brightness,1.0f + 0.1f * brightness,0.0f);

            gl.enable(gl.BLEND);
            gl.setBlendFunc(gl.SRC_ALPHA,gl.ONE_MINUS_SRC_ALPHA);

            scene.blendSquare.draw(gl,matrix,textures[flip],blendAmount);
        }            

        gl.disable(gl.DEPTH_TEST);
        gl.disable(gl.BLEND);

        gl.bindFramebuffer(gl.FRAMEBUFFER, 0);
        gl.setViewport(0,0,scene.viewportWidth,scene.viewportHeight);
        scene.squareTexture.draw(gl,GL_Matrix.identity(),textures[flip ^ 1]);
        

        // Swapped once per frame, after the screen copy.
        swap();

        gl.checkError("display().3");        
    }
    @Override
    public void init(GL_Wrapper gl,AudioLab_Scene scene,int viewportWidth,int viewportHeight) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        super.init(gl,scene,viewportWidth,viewportHeight);
    
        sphere.init(gl);

        initialised = true;
    }
}
