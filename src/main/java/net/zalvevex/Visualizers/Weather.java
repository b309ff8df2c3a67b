/*
 * Drives a 2D cloud shader from the recorder's note history and loudness. init compiles the
 * clouds2d shader through initFbo and looks up the extra uniforms. It also gives each of the 12
 * pitch classes a fixed colour and a random position, and creates a repeating noise texture. Each
 * render sums recent candidate ranks per pitch class into levels from 0 to 1 and turns mean
 * loudness into a cloud cover value. It then lets the base render bind the target and program,
 * uploads these values and the noise texture, and draws through the base drawQuad.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.util.Random;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Weather extends Visualizer_Fbo {
    
    public int channelLocation;
    public int coloursLocation;
    public int colourSizeLocation;
    public int colourPosLocation;
    public int cloudcoverLocation;
    
    /**
     * Twelve RGB triples, one per pitch class, fixed in init.
     */
    public float[] colours = new float[12*3];
    /**
     * Twelve xyz triples whose x and y are random in [0, 512) and whose z is 0.
     */
    public float[] offsets = new float[12*3];

    /**
     * Activity per pitch class, recomputed and clamped to 0..1 on every render.
     */
    public float[] levels = new float[12];
    
    public int[] noiseTexture = new int[1];

    Random random = new Random();
    
    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene){
        Recorder rec = scene.recorder;
        // sum recent note activity per pitch class
        float[] tmpLevels = new float[12];
        
        // i is always below frameCount, so the modulo leaves it unchanged and each frame's row
        // starts at i * defaultBufferSize.
        for(int i=0;i<rec.frameCount;i++){
            int offset = i % rec.frameCount * rec.defaultBufferSize;
            for(int j=0;j<rec.defaultBufferSize;j++){
                int binIndex = rec.indexHistory[offset + j];
                // Non-positive entries are skipped; positive ranks add their own value, so
                // stronger candidates weigh more.
                if(binIndex > 0){
                    int note = Candidate.pitchClass(j);
                    // The strongest candidate is stored as 6, the next as 5, and so on.
                    tmpLevels[note] += binIndex;
                }
            }
        }
        
        for(int i=0;i<12;i++){
            // Dividing by 50 and clamping maps the totals to 0..1; for example, a total of 25
            // gives 0.5 and any total of 50 or more gives 1.
            float level = tmpLevels[i]/50.0f;
            this.levels[i] = Math.max(0f, Math.min(1.0f, level));
        }
        
        float diff = rec.meanLoudness - rec.windowAverageDb;
        float offset = Math.max(-0.7f,Math.min(0.7f,diff/3));
        
        // Below -70 the cover is full; from -70 upward it falls linearly and reaches 0 at -62, so
        // a mean loudness of -66 gives 1 - 4/8 = 0.5.
        float cloudHeight = rec.meanLoudness < -70 ? 1.0f : 1.0f-Math.max(0,Math.min(1,(rec.meanLoudness+70)/8));

        // The base render makes the shader program current, so it must run before the uniform
        // uploads that follow.
        super.render(gl,scene);
        gl.glActiveTexture(gl.TEXTURE0);
        // The noise texture goes on unit 0, matching the value given to iChannel0.
        gl.glBindTexture(gl.TEXTURE_2D,this.noiseTexture[0]);
        gl.glUniform1i(channelLocation,0);
        gl.glUniform3fv(coloursLocation,12,colours,0);
        gl.glUniform3fv(colourPosLocation,12,offsets,0);
        gl.glUniform1fv(colourSizeLocation,12,levels,0);
        gl.glUniform1f(cloudcoverLocation,cloudHeight);
        
        super.drawQuad(gl, scene);
    }
    
    /**
     * Calls initFbo rather than the base init; shaderPath is assigned first because initFbo reads
     * it to build the shader.
     */
    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene,int width, int height) throws IOException{
        shaderPath = "/common/shaders/clouds2d.glsl";
        super.initFbo(gl,width, height);
        channelLocation   = gl.glGetUniformLocation(shader.program,"iChannel0");
        coloursLocation   = gl.glGetUniformLocation(shader.program,"uColours");
        colourPosLocation = gl.glGetUniformLocation(shader.program,"uColourPos");
        colourSizeLocation= gl.glGetUniformLocation(shader.program,"uColourSize");
        cloudcoverLocation= gl.glGetUniformLocation(shader.program, "cloudcover");
        
        for(int i=0;i<12;i++){
            // The arithmetic is integer before the conversion to float: r is 1 for even i, g is 1
            // when i mod 4 is 0 or 1, and b is 1 when i mod 8 is 0 to 3. For example, i = 0 gives
            // (1,1,1) and i = 5 gives (0,1,0).
            float r = (i+1)%2;
            float g = (i+2)%4/2;
            float b = (i+4)%8/4;
            
            colours[i*3 + 0] = r;
            colours[i*3 + 1] = g;
            colours[i*3 + 2] = b;

            offsets[i*3 + 0] = random.nextFloat()*512;
            offsets[i*3 + 1] = random.nextFloat()*512;
            offsets[i*3 + 2] = 0;
        }
        
        gl.glGenTextures(1, this.noiseTexture, 0);
        // The noise texture is bound and set to repeat before createNoiseTexture is called with a
        // 256 by 256 size.
        gl.glBindTexture(gl.TEXTURE_2D, this.noiseTexture[0]);
        gl.glTexParameteri(gl.TEXTURE_2D, gl.TEXTURE_MIN_FILTER, gl.LINEAR);
        gl.glTexParameteri(gl.TEXTURE_2D, gl.TEXTURE_MAG_FILTER, gl.LINEAR);
        gl.glTexParameteri(gl.TEXTURE_2D, gl.TEXTURE_WRAP_S,gl.REPEAT);
        gl.glTexParameteri(gl.TEXTURE_2D, gl.TEXTURE_WRAP_T, gl.REPEAT);
        GL_Enviroment.createNoiseTexture(gl, "noise.png", 256, 256);
        
        
        // Marks the visualizer ready once the shader, uniforms, colours and noise texture are set
        // up.
        this.initialised = true;
    }
}
