/*
 * Reads 16-bit samples from an AudioRecord in a loop while running is set, and stores each block
 * as bytes in the static pcmBytes field, a new array for every read.
 */
package net.zalvevex.specificProgram;

import android.media.AudioRecord;

public class Player {
    
        public static byte[] pcmBytes;
        private AudioRecord recorder = null;
        private Thread recordThread = null;
        private boolean running = false;
        
        int bufferSize = 1024; 
int bytesPerSample = 2;
        
        final void recordLoop()
        {
           short [] sdata = new short[bufferSize];
            
            while( running ) {
                recorder.read(sdata,0,bufferSize);
                System.out.println("Short wirting to file" + sdata.toString());
                System.out.println( sdata[0]  + " " +sdata[1] + " " +sdata[2]);
                pcmBytes = toByteArray(sdata);
                
            }
            
        }
        
        /**
         * Writes each short low byte first, so 0x1234 becomes 0x34 then 0x12, and -2 becomes 0xFE
         * then 0xFF. The output is twice the input length, and the input array is zeroed as it
         * goes.
         */
        private byte[] toByteArray(short[] shortDataShifted) {
       short MASK_1  = (short)0xff;
        int length = shortDataShifted.length;  
        byte[] byteArray = new byte[length * 2];
        for (int i = 0; i < length; i++)
        {            
            byteArray[i * 2 ] = (byte) (shortDataShifted[i] & MASK_1);
            byteArray[(i * 2) + 1] = (byte) (shortDataShifted[i] >> 8);
            shortDataShifted[i] = 0;  

        }
        return byteArray;
    }        
        
}
