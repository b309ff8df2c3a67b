/*
 * Turns each block of recorded samples into rolling histories that other code reads: time samples,
 * a spectrum, decibels and power per bin, amplitude bands and a loudness value per block.
 * notifyUpdate, the Recorder_Base hook, scales and windows the samples and passes the whole
 * recorder to AutoCorrelation2 for the transform. It then fills the histories at writeIndex and
 * sampleOffset, updates the loudness averages, hands itself to pitch estimation and BeatDetection,
 * and publishes the results in analysis and latest. writeIndex cycles over frameCount slots and
 * sampleOffset over fftSize2 slots, and both advance only at the end of a block. Profile slots 2
 * and 3 time the work.
 */
package net.zalvevex.commonProgram;

import net.zalvevex.specificProgram.Recorder_Base;

public class Recorder extends Recorder_Base
{

    public long startTimeMillis = System.currentTimeMillis();
    public long elapsedMillis;
    public long lastStampMillis;

    public AutoCorrelation2 autoCorrelator = new AutoCorrelation2();

    /** The beat candidate of the latest block, set in notifyUpdate. */
    public static class Analysis { public BeatDetection.Candidate peak; }
    public Analysis analysis = new Analysis();
    /** The latest block's loudness (dB) and whether it is above the silence level; frame is null until the first block. */
    public static class Frame { public float level; public boolean gated; }
    public static class Latest { public Frame frame; }
    public Latest latest = new Latest();
    public BeatDetection beatDetector = new BeatDetection();
    boolean ready = true;
    public int subBands = 8;
    public int writeIndex;

    public int sampleRate2 = 44100;
    public int frameCount = 32;
    public int spectrumSize = 128;
    /**
     * A ring of frameCount rows, each holding the first spectrumSize (128) spectrum values of one
     * block, with the row chosen by writeIndex.
     */
    public float[] spectrumHistory = new float[ spectrumSize * frameCount ];
    public float[] amplitudes = new float[ Recorder_Base.defaultBufferSize];
    public float[] energies = new float[ Recorder_Base.defaultBufferSize];
    /**
     * Holds the average dB of each of the last frameCount blocks, indexed by writeIndex, and an
     * entry can be non-finite when a block's spectrum contains zeros.
     */
    public float[] frameLoudness = new float[ frameCount];
    public float windowStartSeconds;
    /**
     * The value stays at -100 dB until the first two-second window that had a finite frame closes.
     */
    public float windowAverageDb = -100f;
    public float windowSum;
    public float windowCount;
    public float meanLoudness;

    public static float log2(float n ){
        // Uses the change of base, so log2(8) = 3, and n ≤ 0 gives NaN or -Infinity from Math.log.
        return (float)( Math.log(n) / Math.log(2) );
    }

    /**
     * Each key gets a name that repeats every 12 keys, starting from "G#" at 0, plus an octave of
     * (key + 8) / 12, so key 3 gives "B0" and key 4 gives "C1". A negative key gives a negative
     * remainder in Java, so its name is empty.
     */
    public static String noteName(int key) {

        String keyName = "";
        int alignedKey = (key + 0) % 12;
        if (alignedKey == 0) {
            keyName = "G#";
        } else if (alignedKey == 1) {
            keyName = "A";
        } else if (alignedKey == 2) {
            keyName = "A#";
        } else if (alignedKey == 3) {
            keyName = "B";
        } else if (alignedKey == 4) {
            keyName = "C";
        } else if (alignedKey == 5) {
            keyName = "C#";
        } else if (alignedKey == 6) {
            keyName = "D";
        } else if (alignedKey == 7) {
            keyName = "D#";
        } else if (alignedKey == 8) {
            keyName = "E";
        } else if (alignedKey == 9) {
            keyName = "F";
        } else if (alignedKey == 10) {
            keyName = "F#";
        } else if (alignedKey == 11) {
            keyName = "G";
        }
        // octave
        float octaveFloat = (key + 8) / 12;
        // The division above is done on integers before the result is widened to float, so this
        // floor changes nothing.
        int octave = (int) Math.floor(octaveFloat);
        return keyName + octave ;
    }


    float scale = 1f;
    public float[] samples = new float[Recorder_Base.defaultBufferSize];

    /**
     * Has one row of defaultBufferSize values per block and frameCount rows, with the row chosen
     * by writeIndex; history, indexHistory and magnitudeHistory share this layout.
     */
    public float[] dbHistory = new float[ Recorder_Base.defaultBufferSize * frameCount];
    float[] spectrumBuffer = new float[ spectrumSize * frameCount];

    boolean paused = false;

    float[] tempBuffer = new float[ Recorder_Base.defaultBufferSize];
    public float[] spectrum = new float[ Recorder_Base.defaultBufferSize];
    public float[] fftBuffer = new float[ 4096 * frameCount / 2];
    public float[] history = new float[ Recorder_Base.defaultBufferSize * frameCount];
    public float[] window = new float[ Recorder_Base.defaultBufferSize];
    public int[]indexHistory = new int[ Recorder_Base.defaultBufferSize * frameCount];
    public float[]magnitudeHistory = new float[ Recorder_Base.defaultBufferSize * frameCount];

    /**
     * Recomputes meanLoudness over all frameCount entries and keeps a two-second running average
     * of the finite frame values. A value that MyMath.isFinite rejects counts as -71 in the mean,
     * so 31 frames at -40 and one at -Infinity give (31 × -40 − 71) / 32 ≈ -40.97. It reads
     * frameLoudness[writeIndex], so it must run after the current block's loudness is stored and
     * before writeIndex advances.
     */
    public void updateAverages() {
// get average over frames
        float frameSum = 0;
        for(int i=0; i<frameCount; i++ )
        {
            frameSum += (MyMath.isFinite(frameLoudness[i]))?frameLoudness[i]:-71;
        }
        meanLoudness = frameSum/frameCount;
        // every two seconds, store the average loudness of the elapsed window and start a new one
        if( (float)elapsedMillis / 1000f > windowStartSeconds + 2 ) {
            // If no finite frame arrived in the window, the previous average is kept rather than
            // dividing 0 by 0.
            if (windowCount > 0) windowAverageDb = windowSum/windowCount;
            windowSum = 0;
            windowCount = 0;
            // For example, with windowStartSeconds at 4.0 the window closes on the first block
            // after 6.0 s, and the next window starts at that block's time; that block's own value
            // joins no window.
            windowStartSeconds = (float)elapsedMillis / 1000f;
        }
        else {
            float val = frameLoudness[writeIndex];
            if( MyMath.isFinite(val))
            {
                windowSum += val;
                windowCount++;
            }

        }
    }
    /**
     * Gives the slot of the most recently completed block once notifyUpdate has advanced
     * writeIndex, wrapping 0 round to frameCount − 1 = 31.
     */
    public int previousFrameIndex() {
          int lastWriteIndex = writeIndex;
        return lastWriteIndex==0?frameCount-1:lastWriteIndex-1;

    }


    public float[] frameSums = new float[frameCount];
    public float[] frameCounts = new float[frameCount];


    /**
     * fftSize is a final copy of fftSize2 taken at construction, so later changes to fftSize2 do
     * not reach it.
     */
    public int fftSize2 = 1024;
    public final int fftSize = fftSize2;
    public int sampleOffset = 0;
    /**
     * A ring of fftSize2 rows, each with subBands values, with the row chosen by sampleOffset;
     * bandTotals holds each row's sum.
     */
    public float[] bandHistory = new float[ fftSize2 * subBands];
    public float[] bandTotals = new float[ fftSize2];
    public float[] bandScratch = new float[ fftSize2 * subBands];
    double[] waveDoubles = new double[Recorder_Base.defaultBufferSize];
    double[] waveDoublesCopy = new double[Recorder_Base.defaultBufferSize];
    float[] dbScratch = new float[ 2048];

    @Override
    public void notifyUpdate() {

        Profile.startExact(2,  "Recorder");
        elapsedMillis = System.currentTimeMillis() - startTimeMillis;

        int samplesInBuffer = currentSamples.limit() / Recorder_Base.defaultBufferSize;
        float[] thisBandTally = new float[ subBands];
        for( int i=0; i< Recorder_Base.defaultBufferSize;i++ )
        {
            // Dividing by 32768 maps input values in the range ±32768 to ±1, so 16384 becomes 0.5.
            float value = currentSamples.get(i) / 32768f;

            samples[ i ] = value;
            fftBuffer[ writeIndex * Recorder_Base.defaultBufferSize + i] = value;
            waveDoubles[i] =  (currentSamples.get(i) / 32768f);


            if( i != 0) {
                float amp =  ( Math.abs(currentSamples.get( i)) / 32768f);
                // Sample i falls in band floor(i × subBands / defaultBufferSize), so with 8 bands
                // each band sums one eighth of the block in time order, and sample 0 is skipped.
                thisBandTally[(int)(i * ((float)subBands/(float) Recorder_Base.defaultBufferSize))] += amp;
            }
        }




            // The window changes waveDoubles in place before the correlator is handed the whole
            // recorder, so the samples must be stored above before these calls.
            Window.applyWindow(waveDoubles, waveDoubles.length);
            autoCorrelator.forwardTransform( this);

        // The slot still holds the total from fftSize2 blocks earlier, so it is cleared before the
        // new band values are added into it.
        bandTotals[sampleOffset] = 0f;
        for( int inputFile = 0; inputFile< subBands; inputFile++) {
            bandHistory[ sampleOffset * subBands + inputFile] = thisBandTally[inputFile];
            bandTotals[ sampleOffset] += thisBandTally[inputFile];
        }


        {
            float frameTotal1 = 0;
            int frameNumSamples1 = 0;

            // The loop runs to the block length, which must not exceed defaultBufferSize, the
            // length of spectrum and of each history row.
            for( int i=0; i<currentSamples.limit(); i++)
            {
                float re = (float)autoCorrelator.spectrum[0][i];
                spectrum[i] =  re;



                if( i < spectrumSize) {
                    spectrumHistory[ writeIndex * spectrumSize + i] = spectrum[i];
                }
                // Converts amplitude to decibels as 20·log10(2|x|/1024): |x| = 512 gives 0 dB, |x|
                // = 51.2 gives -20 dB, and a zero gives -Infinity.
                float magDBs = (float) (Math.log10(2f*Math.abs(spectrum[ i]) / 1024f) * 20);
                int bufIndex = writeIndex * Recorder_Base.defaultBufferSize + i;
                dbHistory[ bufIndex] = magDBs;
                // The power of bin i is the sum of the squares of the two rows of the correlator's
                // spectrum.
                history[ bufIndex] = (float) (re * re + autoCorrelator.spectrum[1][ i] * autoCorrelator.spectrum[1][ i]);
                // Bins 0 and 1 are left out of the block's loudness average.
                if( i > 1 )
                {
                    float thisVal = dbHistory[ bufIndex];

                    frameTotal1+= thisVal;
                    frameNumSamples1++;
                }
                // magnitude is computed but not stored
                if( i != 0 )
                {
                    Math.abs( autoCorrelator.spectrum[0][ i]);
                }



            }
            // A block of two or fewer samples gives 0/0 here, and a zero bin gives -Infinity;
            // updateAverages screens such values with MyMath.isFinite.
            frameLoudness[ writeIndex] = frameTotal1 / (float)frameNumSamples1;
        }
        // This call must follow the store above, because updateAverages reads frameLoudness at the
        // current writeIndex.
        updateAverages();

        autoCorrelator.estimatePitch( this);
        // Slot 3 starts after pitch estimation and times beat detection and the ring bookkeeping;
        // it runs inside slot 2 and is stopped first.
        Profile.startExact(3, "Recorder 2");
        beatDetector.update( this);
        analysis.peak = beatDetector.strongest;
        Frame frame = new Frame();
        frame.level = frameLoudness[ writeIndex];
        // A block above -70 dB counts as gated, and a new Frame object replaces latest.frame on
        // every block, so latest.frame is no longer null after the first block.
        frame.gated = frame.level > -70;
        latest.frame = frame;
        // writeIndex advances only after every history write and analysis step, so it points at
        // the current block throughout, and it wraps after frameCount = 32 blocks.
        writeIndex++;

        if( writeIndex == frameCount)
        {
            writeIndex = 0;
        }
        // The band histories use a separate ring of fftSize2 = 1024 slots.
        sampleOffset++;

        if( sampleOffset == fftSize2)
        {
            sampleOffset = 0;
        }

        Profile.stop( 3, "Recorder 2");
        Profile.stop( 2,  "Recorder");
    }




}
