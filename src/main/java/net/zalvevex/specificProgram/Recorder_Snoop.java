/*
 * Captures the device's mixed audio output through an Android Visualizer on session 0 and passes
 * each waveform block to the owning Recorder_Base. start() builds and enables the visualizer with
 * Reader as its listener. Each waveform callback converts 1024 unsigned 8-bit samples to signed
 * 16-bit values, stores them in the shared static Recorder_Base.currentSamples and calls
 * owner.notifyUpdate(). stop() disables and releases the visualizer. Recorder_Task instead polls
 * the waveform on an AsyncTask background thread until it is cancelled.
 */
package net.zalvevex.specificProgram;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.Visualizer;
import android.os.AsyncTask;

import java.io.File;
import java.nio.ShortBuffer;

public class Recorder_Snoop extends Recorder_Capture {
    /**
     * The minimum 44.1 kHz mono 16-bit AudioRecord buffer size times 32, computed once when the
     * class loads.
     */
    private static final int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 32;

    public boolean running = false;

    public static boolean captureEnabled = true;

    public static int sampleRateIndex = 6;
    public static int historySize = 64;
    public static int captureSize = 1024;
    public static int blockSize = 128;

    public static long startTime;
    public static long lastCaptureTime;
    public static long totalBytes;
    public static int frameCount;

    private Visualizer visualizer;

    public Recorder_Base owner;

    public Recorder_Snoop(Recorder_Base recorderBase) {
        super();
        owner = recorderBase;
    }

    @Override
    public void start() {
        // detach a previously attached visualizer before creating a new one
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.setDataCaptureListener(null, 0, false, false);
        }

        visualizer = new Visualizer(0);

        // Visualizer accepts setCaptureSize only while disabled, so it is switched off first. 1024
        // matches the length that Reader and Recorder_Task index up to.
        visualizer.setEnabled(false);
        visualizer.setCaptureSize(1024);

        Visualizer.OnDataCaptureListener dataListener;
        // The registration below asks for waveform callbacks only (third flag true, fourth false),
        // at the highest capture rate the platform allows.
        dataListener = new Reader();
        // create for pcm
        visualizer.setDataCaptureListener(dataListener,
            Visualizer.getMaxCaptureRate(), true, false);
        // owner.sampleRate gets the same value that was passed above as the capture rate.
        owner.sampleRate = Visualizer.getMaxCaptureRate();
        // Mode 1 is the Visualizer scaling mode that follows the playback volume instead of
        // normalizing the waveform.
        visualizer.setScalingMode(1);
        visualizer.setEnabled(true);
        running = true;

    }



    @Override
    public void stop()
    {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            // Releasing frees the native effect, and nulling the field stops start() from
            // disabling an instance that was already released.
            visualizer.release();
            visualizer = null;

        }
    }

    public class Reader implements Visualizer.OnDataCaptureListener
    {

        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
            // A fresh array is made on each callback, so the buffer published to currentSamples is
            // not overwritten by the next capture.
            short[] waveShorts = new short[1024];

            // Each unsigned byte is centred by subtracting 127, then scaled by 256 toward the
            // 16-bit range: byte 0x00 gives -127 and then -32512, and byte 0x7F gives 0.
            for(int i = 0; i < 1024; i++) {waveShorts[i] = (short) ((waveform[i] & 0xff) - 127);waveShorts[i] *= 256;}


            Recorder_Base.currentSamples = (ShortBuffer.wrap(waveShorts));
            owner.notifyUpdate();

        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {

            for(int i = 0; i < 512; i++) {
                // Splits the interleaved bytes into two rows, even indices into frames[0] and odd
                // ones into frames[1], each read as unsigned 0 to 255, so byte -1 becomes 255.
                owner.frames[0][i] = (short) (0xff & fft[i * 2]);
                owner.frames[1][i] = (short) (0xff & fft[i * 2 + 1]);
            }
        }

    }


    /**
     * Needs its snoop field set before execute, since captureLoop reaches the visualizer and owner
     * through it.
     */
    public class Recorder_Task extends AsyncTask<File, Void, Object[]> {
        Recorder_Snoop snoop;

        @Override
        protected Object[] doInBackground(File... file) {
            return captureLoop(file);
        }

        protected Object[] captureLoop(File[] file) {
            boolean ex = false;
            Object[] exargs = null;
            try {
                snoop.visualizer.setEnabled(true);


                byte[] bytes = new byte[1024];
                short[] shorts = new short[1024];

                while (!isCancelled()) {
                    snoop.visualizer.getWaveForm(bytes);
                    for (int k = 0; k < 1024; k++) {
                        // Uses the same centring as Reader but without the 256 scale, so values
                        // stay between -127 and 128. The shorts array is reused on every pass.
                        shorts[k] = (short) ((bytes[k] & 0xff) - 127);
                    }
                    Recorder_Base.currentSamples = (ShortBuffer.wrap(shorts));
                    snoop.owner.notifyUpdate();
                }

            } catch (Exception e) {
                ex = true;
                exargs = (new Object[]{e});
                GL_Enviroment.logError(e);
            }

            if (ex) return (Object[]) (exargs);

            // The result is a one-element array, holding either the caught exception or 0.
            return new Object[]{0}; //back in ui thread

        }
    }
}
