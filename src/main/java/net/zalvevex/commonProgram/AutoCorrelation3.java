package net.zalvevex.commonProgram;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;

/**
 * Holds its buffers at twice the recorder buffer size for autocorrelation, with a threshold of
 * 0.01.
 */
public class AutoCorrelation3 {

   public int size; //number of samples per input buffer
   public double[][] spectrum; //fast fourier transform , as complex
   public double[][] scratch; //fast fourier transform (autocorrelation), as complex
   public _AutoCorrelation2 history;
   private double threshold; //0 to 1, pitch must have correlation magnitude above this level
   FastFourierTransformer fft;  
   HashMap<String, ArrayList<Candidate>> candidates;
   public float[] magnitudes;
   public _AutoCorrelation2 lagBuffer;

   public AutoCorrelation3() {
      size = Recorder.defaultBufferSize;
      spectrum = new double[2][size*2];
      scratch = new double[2][size*2]; 
      history = new _AutoCorrelation2(size, 0);
      threshold = 0.01   ;
      fft = new FastFourierTransformer(DftNormalization.STANDARD);
      candidates = new HashMap<String, ArrayList<Candidate>>();
      magnitudes = new float[size*2];
      lagBuffer = new _AutoCorrelation2(Recorder.defaultBufferSize, 0);
   }   

}
