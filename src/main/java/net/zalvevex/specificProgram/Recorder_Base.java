package net.zalvevex.specificProgram;

import java.nio.ShortBuffer;

/**
 * Shared state for audio sources; currentSamples is static, so every consumer sees the latest
 * block.
 */
public class Recorder_Base
{
   
    static public int defaultBufferSize = 1024;
    static public ShortBuffer currentSamples; //samples that have just come in
    
    //call me when you want your inputs to be recalculated
    public void notifyUpdate()
    {
    }
    
    public  double[][] frames;
    public int sampleRate;
    
}
