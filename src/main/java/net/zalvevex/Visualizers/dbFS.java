/*
 * Shows, as a graph, the average level of each frequency bin over the recorded history, recomputed
 * on every render.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.graph.Graph;
import net.zalvevex.specificProgram.GL_Wrapper;

public class dbFS extends Visualizer {
    public Graph graph = new Graph();
    
    /**
     * Sized from the static default buffer size, with one entry per bin.
     */
    public float[] binLevels = new float[Recorder.defaultBufferSize];
    
    @Override
    public void release(GL_Wrapper gl){
        super.release(gl);
        graph.release(gl);
    }
    
    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene){
        super.render(gl,scene);
        Recorder rec = scene.recorder;
        // average each bin's level over the recorded frames
        for(int j=0;j<rec.defaultBufferSize;j++){
            float sum = 0;
            for(int i=0;i<rec.frameCount;i++){
                // Frames are stored back to back, so bin j of frame i sits at i *
                // defaultBufferSize + j.
                int offset = i * rec.defaultBufferSize;
                
                sum += rec.dbHistory[offset + j];
            }
            // If frameCount is zero this is 0 divided by 0, and every bin becomes NaN.
            sum /= rec.frameCount;
            binLevels[j] = sum;
        }
        
        // The levels are passed to the graph together with -120 and 0, an identity matrix and
        // white.
        graph.draw(gl,binLevels,GL_Matrix.identity(),-120,0,Colours.white);
    }

    @Override
    public void init(GL_Wrapper gl,AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException{
        super.init(gl,scene,width,height);
        graph.init(gl);
        this.initialised = true;
    }
}
