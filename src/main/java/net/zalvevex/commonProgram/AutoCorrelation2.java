package net.zalvevex.commonProgram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * Pitch estimation by autocorrelation computed through the FFT of a zero-padded buffer.
 */
public class AutoCorrelation2 {

    public double[][] current; //buffer selected by bufferIndex in the last call
    public double[][] previous; //the other buffer, cleared at lag 0 and at size
    public HashMap<String, Candidate> candidates; //candidate notes, keyed by note name
    public int size; //number of samples per input buffer
    public double[][] spectrum; //fast fourier transform , as complex
    public double[][] correlation; //fast fourier transform (autocorrelation), as complex
    public int bufferIndex;
    public double[][] bufferA;
    public double[][] bufferB;
    public _AutoCorrelation2 window;
    private double threshold; //0 to 1, pitch must have correlation magnitude above this level
    FastFourierTransformer fft;  
    HashMap<String, ArrayList<Candidate>> candidateGroups;
    public float[] smoothed;

    /**
     * All arrays are twice the buffer size so that zero padding keeps the circular correlation
     * from wrapping over the real lags.
     */
    public AutoCorrelation2() {
        size = Recorder.defaultBufferSize;
        spectrum = new double[2][size*2];
        correlation = new double[2][size*2]; 
        bufferIndex=0;
        bufferA = new double[2][size*2];
        bufferB = new double[2][size*2];
        window = new _AutoCorrelation2(size, 0);
        threshold = 0.8   ;
        fft = new FastFourierTransformer(DftNormalization.STANDARD);
        candidateGroups = new HashMap<String, ArrayList<Candidate>>();
        smoothed = new float[size*2];
    }   

    /**
     * First stage of the FFT, which is done once per chunk of input. The
     * samples are copied into the zero padded spectrum buffer and transformed
     * forward; the result is used by estimatePitch.
     * 
     * @param recorder
     */
    public void forwardTransform(Recorder recorder) {
        double peak = 0;

        int length=recorder.waveDoubles.length;
 
        for(int i=0;i<length;i++)
           peak = Math.max(peak, recorder.waveDoubles[i]);

        // The first half holds the samples and the second half is zeroed, for example 1024 samples
        // padded to 2048.
        for(int i=0; i < Recorder.defaultBufferSize*2; i++) {
           if(i < Recorder.defaultBufferSize) {
              spectrum[0][i] = recorder.waveDoubles[i]; 
              spectrum[1][i] = 0;
           }
           else {
              spectrum[0][i] = 0; 
              spectrum[1][i] = 0;
           }
        }
        FastFourierTransformer.transformInPlace(spectrum, DftNormalization.STANDARD, TransformType.FORWARD);
    }
    
	/**
	 * Calculate the correlation magnitude array from the FFT and record the
	 * strongest candidate notes in the recorder's history.
	 *
     * @param recorder 
	 */
    public void estimatePitch(Recorder recorder) {

        for(int i=0; i < Recorder.defaultBufferSize*2; i++) {
           // Both halves hold the squared magnitude |X|^2 multiplied once more, which gives |X|^4,
           // so the spectrum stays symmetric and its inverse transform real.
           if(i < Recorder.defaultBufferSize) {
              double a = spectrum[0][i];
              double b = spectrum[1][i];
              double c = spectrum[0][i];
              double d = -spectrum[1][i];
              double re = (a*c)-(b*d);
              double im = (a*d)+(b*c);
              //multiply the product by its own conjugate once more
              correlation[0][i] = (re*re)-(im*-im);
              correlation[1][i] = (-im*re)+(im*re);
           }
           else {
              double a = spectrum[0][i];
              double b = spectrum[1][i];
              double c = spectrum[0][i];
              double d = -spectrum[1][i];
              double re = (a*c)-(b*d);
              double im = (a*d)+(b*c);
              correlation[0][i] = (re*re)-(im*-im);
              correlation[1][i] = (-im*re)+(im*re);
           }
        }
        FastFourierTransformer.transformInPlace(correlation, DftNormalization.STANDARD, TransformType.INVERSE);

       double[][] y;

        // Picks the current buffer and the other one by bufferIndex, which the toggle below flips
        // on every call.
        if (bufferIndex == 0) {
           current = bufferA;
           y=bufferB;
        } 
        else {
           current = bufferB;
           y=bufferA;
        }
        previous = y;


        previous[0][0] = 0.0;
        previous[1][0] = 0.0;
        previous[0][size] = 0.0;
        previous[1][size] = 0.0;

        //normalise the autocorrelation by its value at lag 0
        for (int i = 1; i < size; i++) {
           recorder.window[i]=(float) (correlation[0][i]/correlation[0][0]);
        }
  
     bufferIndex ^= 1;

		for (int i = 1; i < size*2; i++) {
         smoothed[i] = (float) (correlation[0][i] / correlation[0][0]);
		}

        //may have several peaks - find the max
        this.candidates = new HashMap<String, Candidate>();
        List<Integer> p = findPeaks(recorder);
        for (int i : p) {
		  Candidate candidate;
          float frequency, max;
          int peaks, note;
          frequency = 0;
          max = 0;
          peaks = 0;
          note = 0;

		  max = Math.abs(recorder.window[i]);
          peaks=i;
          // Integer division of the sample rate by the lag, for example lag 100 gives 441 Hz.
          frequency = 44100/peaks;
          // Semitones from A4 = 440 Hz offset by 49, so 440 Hz maps to note 49.
          note = Math.round(Recorder.log2(frequency/440)*12+49);

          if(candidates.containsKey(Recorder.noteName(note))) {
             candidate = candidates.get(Recorder.noteName(note));
             candidate.volume += max;
             candidate.strength += max;
          }
          else {
              candidate = new Candidate();
              candidate.volume = max;
              candidate.frequency = frequency;
              candidate.note = note;
              candidate.index = i;
              candidate.strength = max;
              candidates.put(Recorder.noteName(note), candidate);
         }
        }

        candidateGroups = new HashMap<String, ArrayList<Candidate>>();
        String a = "Candidates"; 
        for (Candidate candidate : candidates.values()) {
           a += String.format(" %s %.02f", candidate.getNoteName(), candidate.strength);
           
           if(!candidateGroups.containsKey(candidate.getNoteName()))
              candidateGroups.put(candidate.getNoteName(), new ArrayList<Candidate>());
            candidateGroups.get(candidate.getNoteName()).add(candidate);
        }

        for(ArrayList<Candidate> group:candidateGroups.values()) {
           int bestOctave;
           float max, volume;
        
           bestOctave = group.get(0).getOctave();
           volume=0;
           Candidate best = group.get(0); //the strongest candidate in the group
           max = group.get(0).strength;
           for(Candidate c:group) 
              if(c.strength>max) {
                 bestOctave = c.getOctave();
                 max=c.strength;
                 best = c;
              }  

              //move volume into the best candidate note
              for(Candidate c:group) 
                 if (c != best) {
                    // Weaker members of a group give 80% of their strength to the strongest one
                    // and keep 20%.
                    volume += c.strength*0.8f;
                    c.strength *= 0.2f;
                    c.selected = true;
                 }
              best.strength += volume;
            
              if(group.size()>1) {
               a = group.get(0).getNoteName() + " " + group.get(0).note;
               for(Candidate c:group) {
                  a += String.format(" %s %d %d %.02f", c.getOctave(), c.note, c.index, 1000*c.strength); 
               }
            }
        }

        for (int i = 0; i < size; i++) {
           recorder.indexHistory[recorder.writeIndex*size + i] = 0;
           recorder.magnitudeHistory[recorder.writeIndex*size + i] = 0;
        }
        
        List<Candidate> list = new ArrayList<Candidate>(candidates.values());
        Collections.sort(list);
        for (int j = 0; j < 3; j++) {
           if (list.size() > j) {
              Candidate candidate = list.get(j);
           }
        }
        // Candidates at least half as strong as the strongest, and not marked as selected, are
        // written into this frame's history row at the index of their note.
        if (list.size() >0) {
           float max = list.get(0).strength;
           for (int j = 0; j < candidates.size(); j++) {
              Candidate candidate = list.get(j);
              int index;
              index = Math.round(Recorder.log2(candidate.frequency / 440) * 12
                    + 49);
              if (candidate.strength >= max*0.5 && !candidate.selected) {
                 if(candidate.strength > max)
                    max = candidate.strength;
                 recorder.indexHistory[recorder.writeIndex*Recorder.defaultBufferSize + candidate.note] = 6-j;
                 recorder.magnitudeHistory[recorder.writeIndex*Recorder.defaultBufferSize + candidate.note] = candidate.strength;
              }
           }
        }
   }

	/**
	 * Find the local maxima of the normalised autocorrelation that lie above
	 * the threshold.
	 *
	 * @param recorder
	 * @return the lags of the peaks
	 */
	public List<Integer> findPeaks(Recorder recorder) {
      List<Integer> result = new ArrayList<Integer>();

      if (recorder.window.length > 1) {
            int j = 1;
            boolean up = recorder.window[1] > recorder.window[0];
            float maximum = 0;
            for (int i = 2; i < recorder.window.length; i++) {
                if (!up && recorder.window[i] > recorder.window[i - 1]) {
                    up = !up;
                } else if (!up || !(recorder.window[i] > recorder.window[j])) {
                    if (up && recorder.window[i] < recorder.window[i - 1]) {
                        if (j > 1 && recorder.window[j] > threshold) {
                            result.add(j);
                            if (recorder.window[j] > maximum) {
                                maximum = recorder.window[j];
                            }
                        }
                        up = !up;
                        continue;
                    }
                    continue;
                }
                j = i;
            }

        }
        return result;
    }
    
}
