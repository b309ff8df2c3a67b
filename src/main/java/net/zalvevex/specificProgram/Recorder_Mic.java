/*
 * Records mono 16-bit PCM from the microphone at 44100 Hz on an AsyncTask background thread and
 * passes each block to a Recorder_Base. start creates and runs a new Recorder_Task, and stop
 * cancels it. The task opens an AudioRecord and reads 2048-byte blocks into readBuffer. It then
 * publishes each block as a native-order ShortBuffer in the static Recorder_Base.currentSamples
 * and calls target.notifyUpdate(). Timing fields are static and shared by all instances. A finally
 * block stops the recorder if it is recording and releases it if it initialized.
 */
package net.zalvevex.specificProgram;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Recorder_Mic extends Recorder_Capture {
    
    public  Recorder_Base target; 

    
    static public int audioSource = MediaRecorder.AudioSource.MIC;
    
    static public int lastReadCount;
    
    public final int sampleRate = 44100;
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
   
    public boolean recording = false;
    
    static public int bufferMultiplier = 64;
    
    static public long startTimeMillis;
    
    static public long elapsedMillis;
    
    static public long stopTimeMillis;
    
    static public int bufferSamples = 1024;
    
    static public boolean isEnabled = true;
  
    static public int sampleOverflows = 0;

    /**
     * target must be set before start. A null target throws inside the task's try block, and the
     * exception ends the task through the catch.
     */
    public Recorder_Mic(Recorder_Base target ) {
        this.target = target;
    }
    
    
    Recorder_Task recordTask = null;

    @Override
    public void start()
    {
        // A new task is built on each start because an AsyncTask can be executed only once.
        recordTask = new Recorder_Task();
        recordTask.execute();
    }
    
    @Override
    public void stop()
    {
        if( recordTask != null )
        {
            // cancel(true) makes isCancelled() true, which the read loop checks, and interrupts
            // the thread. The loop ends after the current read returns.
            recordTask.cancel( true );
            recordTask = null;
        }
    }
    
    
    public class Recorder_Task extends AsyncTask<File, Void, Object[]>
    {
        
        @Override
        protected Object[] doInBackground(File... files) 
        {
            return this.recordAudio(files);
        }
   
        
        protected Object[] recordAudio( File... files )
        {
            try
            {
              
                // A failure to set the priority is only logged, and recording continues at the
                // thread's existing priority.
                android.os.Process.setThreadPriority(9);
            }
            catch (Exception e)
            {
                GL_Enviroment.logError( e );
            }
            
            try
            {
                    
                recording = true;
                // getMinBufferSize returns a negative error code for unsupported settings, and
                // multiplying by 32 keeps it negative, for example -2 * 32 = -64. The check below
                // therefore still catches it.
                int bufferSize  = AudioRecord.getMinBufferSize(sampleRate,
                            channelConfig, audioFormat) * 32;
                System.out.println( bufferSize );
                if( bufferSize < 0 )
                    throw new Exception("Buffer size not supported " + bufferSize);
                
                // The encoding is fixed at PCM 16-bit, so this is always 2.
                final int bytesPerSample = (audioFormat == AudioFormat.ENCODING_PCM_16BIT ? 2 : 1);
                
                recorder = new AudioRecord(
                        audioSource, sampleRate, channelConfig,
                        audioFormat, bufferSize);
                
                // AudioRecord construction can fail without throwing and leave the object
                // uninitialized, so the state is checked before recording.
                if( recorder.getState() != AudioRecord.STATE_INITIALIZED)
                    throw new Exception("Recording state not initialized");
                
                System.out.println( recorder.getRecordingState());
                System.out.println( "SAMPLE RATE = " + recorder.getSampleRate()) ;
                // Publishes the fixed 44100 rate rather than the value the recorder reports.
                target.sampleRate = sampleRate;
                
                // Each read fills at most 1024 samples * 2 bytes = 2048 bytes, much less than the
                // AudioRecord's own buffer.
                readBuffer = new byte[ bufferSamples * bytesPerSample ];
                
                // elapsedMillis is measured from this wall-clock start, while stopTimeMillis comes
                // from SystemClock.elapsedRealtime, a different clock, so the two cannot be
                // compared directly.
                startTimeMillis = System.currentTimeMillis();
                
                recorder.startRecording();
                
                long audioBytesRead = 0;
                boolean keepReading = true;
                
                while( keepReading
                    && !this.isCancelled() )
                {
                    elapsedMillis = System.currentTimeMillis() -  startTimeMillis;

                    // readCount is negative on an error, which ends the recording.
                    int readCount = recorder.read(readBuffer, 0, readBuffer.length );
                    if( readCount < 0 )
                        throw new Exception("Audio read failed " + readCount);
                    // For example, audioBytesRead 4294966272 plus readCount 2048 gives 4294968320,
                    // which is over the cap. The branch below then advances the counter 1024
                    // steps, to 4294967296, and the loop ends.
                    long totalBytesRead = readCount + audioBytesRead;

                    if( totalBytesRead > 4294967295L )
                    {
                        // the byte counter would pass the unsigned 32-bit limit: count up to it and stop after this block
                        for( int bufIdx = 0;
                                bufIdx < readCount && audioBytesRead <= 4294967295L;
                                bufIdx++, audioBytesRead++ )
                        {
                            lastReadCount = readCount;
                        }

                        keepReading = false;
                    }
                    else
                    {
                        lastReadCount = readCount;
                        audioBytesRead = totalBytesRead;
                    }

                    // The buffer is wrapped without copying, so currentSamples shares the bytes
                    // that the next read overwrites, and it always spans the full 2048 bytes even
                    // when readCount is smaller. Consumers must use or copy the samples inside
                    // notifyUpdate.
                    Recorder_Base.currentSamples = ByteBuffer.wrap(this.readBuffer).order(ByteOrder.nativeOrder()).asShortBuffer();

                    // notifyUpdate runs on the task's background thread, once per block.
                    target.notifyUpdate();
                }

            }
            
            catch(Exception e)
            {
                System.out.println( "GREAT");
                GL_Enviroment.logError( e );
                
                // A failed run returns the exception as the only element, while a normal end
                // returns an empty array.
                return new Object[] { e };
                
            }
            finally
            {
                recording = false;
                
                if( recorder != null )
                {
                    try
                    {
                        // Stops only a recorder that is actually recording. An
                        // IllegalStateException is swallowed so that release is still attempted.
                        if( recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING )
                        {
                            recorder.stop();
                            stopTimeMillis = SystemClock.elapsedRealtime();
                        }
                    }
                    catch( IllegalStateException e )
                    {
                    }
                    if( recorder.getState() == AudioRecord.STATE_INITIALIZED )
                        recorder.release();
                }
            }
            
            return new Object[] {  };
        }
        
        /**
         * Allocated anew at the start of each recordAudio run, and exposed publicly.
         */
        public byte[] readBuffer;
        AudioRecord recorder = null;
    }
}
