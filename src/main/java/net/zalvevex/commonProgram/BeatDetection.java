/*
 * Tracks beats and tempo frame by frame from a recorder's spectrum. update turns the spectrum into
 * per-bin power, groups bins into 32 bands and flags a band onset when its energy rises past a
 * multiple of its 43-frame average. Onset counts go into a ring of 860 frames, which is FFT'd to
 * score tempo candidates. The leader within 80..190 bpm is published through several alias fields
 * and three band-range detectors. Each call moves cyclic indices forward, and a settings option
 * triggers a reset that clears the history.
 */
package net.zalvevex.commonProgram;

import java.util.Arrays;
import java.util.HashMap;

import net.zalvevex.specificProgram.GL_Enviroment;

import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

public class BeatDetection 
{
	public int bandCount = 32;
	public int historyLength = 43;
	public int fftSize = 4096;
	public int ringFrames = 20;
	
	/**
	 * Band-major layout: band b at frame f is at b*historyLength + f. beatHistory uses the same
	 * layout.
	 */
	public float[] bandMagnitudes = new float[bandCount*historyLength];
	public float[] binPower = new float[Recorder.defaultBufferSize];
	public float[] bandEnergy = new float[bandCount];
	public float[] bandAverage = new float[bandCount];
	public boolean[] bandAbove = new boolean[bandCount];
	public boolean[] beatHistory = new boolean[bandCount*historyLength];
	/**
	 * 43 * 20 = 860 frames of onset counts.
	 */
	public int ringSize = historyLength * ringFrames;
	public int[] beatCounts = new int[historyLength * ringFrames];
	public int ringIndex = 0;
	
	public int correlationFrames = 16;
	public int correlationIndex = 0;
	/**
	 * 16 frames, each holding a real row and an imaginary row of fftSize doubles, for the in-place
	 * FFT.
	 */
	public double correlations[][][] = new double[correlationFrames][2][fftSize];
	/**
	 * Same array object as correlations.
	 */
	public double spectra[][][] = correlations;
	public float[] correlationMagnitude = new float[fftSize];
	public float[] correlationScratch = new float[fftSize];
	public double spareCorrelations[][][] = new double[correlationFrames][2][fftSize];
	
	public int tick = 0;
	
	public float[] spectrumScratch = new float[fftSize];
	public int writeIndex = 0;
	FastFourierTransformer transformer = new FastFourierTransformer(DftNormalization.STANDARD);
	
	/**
	 * The effective onset level is sensitivity * threshold, so a band starts out needing 3x its
	 * average.
	 */
	float sensitivity = 3f;
	public double threshold = 1.0;
	
	public String status = "";

	private Candidate[] candidates = null;
	public Candidate[] topCandidates = new Candidate[5];
	// topCandidates[0..2] under the names callers use, set with it
	public Candidate firstCandidate, secondCandidate, thirdCandidate, primaryCandidate, secondaryCandidate, tertiaryCandidate;

	public HashMap<Integer, Candidate> candidateMap = new HashMap<Integer, Candidate>();
	public long startTime  = System.currentTimeMillis();
	public float lastElapsed = 0f;
	public float unusedTime = 0f;
	public float epochTime = 0f;
	public float resetTime = 0f;
	public int frameSinceReset = 0;
	
	public Candidate[] candidateList;
	public Candidate strongest;
	// strongest under the names callers use, assigned together with it
	public Candidate beat, current, currentCandidate, lastBeat, currentBeat, currentTempo;
	public float oscillatorAverage;
	public Candidate halfPeriod;
	public Candidate quarterPeriod;
	Candidate[] selectedCandidates = null;
	
	/**
	 * For even n, with h = length/2, moves data[h..2h) to data[0..h) and data[0..h) to the end of
	 * data, then zeroes the middle. With length 860 and 4096 entries, ring sample 430 lands at
	 * index 0 and samples 0..429 land at 3666..4095. Odd n leaves data unchanged. length must not
	 * exceed data.length.
	 */
	public void foldSpectrum(int n, double[] data, int length)
	{
		double scratch;

		int half = (int)Math.floor(data.length/2f);
		int halfLength = (int)Math.floor(length/2f);
		
		if (n%2 == 0)
		{
			for (int index = 0;index<halfLength;index++)
			{
				// Move the head block to the tail and the following block to the head
				scratch = data[index];
				data[index] = data[data.length-halfLength+index];
				data[data.length-halfLength+index] = scratch;
				
				scratch = data[index+halfLength];
				data[index+halfLength] = data[index];
				data[index] = scratch;
			}
			for (int index = halfLength;index<data.length-halfLength;index++)
			{
				data[index] = 0f;
			}
		}
	}
	
	int lowBinDefault;
	int highBinDefault;
	
	public BeatDetection() 
	{
		super();
		
		// With fftSize 4096 these come to 15 and 317.
		lowBinDefault = (int) ((10f * fftSize)/2580f);
		highBinDefault = (int) ((200f * fftSize)/2580f);
		
	}
	
	public void update(Recorder in)
	{


		int bandWidth = in.sampleRate / Recorder.defaultBufferSize;
		// Seconds covered by one buffer, which is one update frame.
		float bufferSeconds = (float) Recorder.defaultBufferSize / in.sampleRate;
		// Turns a bpm into an FFT bin: bpm * bufferSeconds / 60 cycles per frame, times fftSize.
		// With bufferSeconds 0.025, 10 bpm gives bin 17 and 200 bpm gives bin 341.
		int lowBin = (int) ((10f * fftSize * bufferSeconds)/60f);
		int highBin = (int) ((200f * fftSize * bufferSeconds)/60f);

		float elapsed;
		if (lastElapsed == 0)
		{
			elapsed = (System.currentTimeMillis() - startTime) / 1000f;
		}
		else
		{
			elapsed = (System.currentTimeMillis() - startTime) / 1000f;
			elapsed = lastElapsed;
		}
		// From here on, elapsed is wall-clock seconds since construction.
		elapsed = (System.currentTimeMillis() - startTime) / 1000f;
		if (writeIndex == 0) epochTime = elapsed;
		
		
		// Built on the first call and again after a reset sets candidates to null.
		if (candidates == null)
		{
			candidates = new Candidate[highBin-lowBin];
			for (int n = 0;n<candidates.length;n++)
			{
				Candidate c = new Candidate();
				c.bin = c.note = lowBin+n;
				
				c.index = n*(1f/bufferSeconds) * 60f / fftSize;
				// The inverse of the bin formula: with bufferSeconds 0.025, bin 17 maps to 17 * 40
				// * 60 / 4096 ≈ 9.96 bpm.
				c.bpm = c.position = c.note*(1f/bufferSeconds) * 60f / fftSize;
				candidates[n] = c;
			}
		}
		
		// Power is re² + im², which needs the recorder's spectrum to have at least
		// defaultBufferSize bins.
		for (int n = 0;n < Recorder.defaultBufferSize;n++)
		{
			binPower[n] = (float) ((
				in.autoCorrelator.spectrum[0][n] * in.autoCorrelator.spectrum[0][n]) +
						(in.autoCorrelator.spectrum[1][n] * in.autoCorrelator.spectrum[1][n]));
		}

		// Bands start at bin 10, and band i spans i+2 bins: band 0 covers 10-11, band 1 covers
		// 12-14 and band 2 covers 15-18. The 32 bands reach bin 569, so defaultBufferSize must be
		// at least 570.
		int previous = 10;
		for (int index=0;index<bandCount;index++)
		{
			int lowBound = previous;
			int highBound;
				highBound = (1 * index + 2);
			
			bandEnergy[index] = 0;
			for (int fftIndex = lowBound; fftIndex < lowBound + highBound; fftIndex++)
			{
				bandEnergy[index] += binPower[fftIndex];
				
				
			}

			bandEnergy[index] *= ((float)bandCount/(float)Recorder.defaultBufferSize);
			previous = previous + highBound;
		}
		
		// Averages are taken before this frame is stored, so they cover the previous 43 frames,
		// including the oldest one, which is overwritten next.
		for (int beatIndex=0;beatIndex<bandCount;beatIndex++)
		{
			bandAverage[beatIndex] = 0;
			for (int frameIndex=0;frameIndex<historyLength;frameIndex++)
			{
				bandAverage[beatIndex] += bandMagnitudes[(beatIndex*historyLength)+frameIndex];
			}
			bandAverage[beatIndex] /= historyLength;
		}
		
		beatCounts[ringIndex] = 0;
		double currentThreshold = sensitivity * threshold;
		for (int beatIndex=0;beatIndex<bandCount;beatIndex++)
		{
			beatHistory[(beatIndex * historyLength) + writeIndex] = false;
			bandMagnitudes[(beatIndex*historyLength) + writeIndex] = bandEnergy[beatIndex];
			
			// Flags only the rising edge: a band that stays above the level is not counted again
			// until it drops below.
			if (bandEnergy[beatIndex] > (bandAverage[beatIndex] * currentThreshold))
			{
				if (!bandAbove[beatIndex])
				{
					beatHistory[(beatIndex * historyLength) + writeIndex] = true;
					beatCounts[ringIndex] += 1;
					bandAbove[beatIndex] = true;
				}
			}
			else
			{
				bandAbove[beatIndex] = false;
			}
		}

		// No onsets lowers the threshold by 0.1%. More than 3 raises it by count/1000, so 5 onsets
		// give ×1.005. Counts from 1 to 3 leave it as it is.
		if (beatCounts[ringIndex] < 1)
		{
			threshold *=  (1-(1f/1000f));
			
		}
		else
		{
			if (beatCounts[ringIndex] > 3)
				threshold *= (1 + ((beatCounts[ringIndex]) * (1f/1000f)));
			
		}
		
		double average = 0;
		for (int n = 0;n < ringSize;n++)
		{
			average += beatCounts[n];
		}
		
		average /= ringSize;
		oscillatorAverage = (float) average;
		
		// Walks from the oldest slot to just before the newest, then writes the newest after the
		// loop, so rIndex 0..859 runs in time order. Counts of 3 or less become 0. A count above 3
		// is in the ring itself, so average is above 0 whenever it is divided.
		int ringPosition = (ringIndex+1)%ringSize;
		int rIndex = 0;
		while (ringPosition != ringIndex)
		{
			if (beatCounts[ringPosition] > 3)
				correlations[correlationIndex][0][rIndex] = (float)beatCounts[ringPosition]/average;
			else
				correlations[correlationIndex][0][rIndex] = 0;
			correlations[correlationIndex][1][rIndex] = 0f;
			ringPosition++;ringPosition %= ringSize;rIndex++;

		}
		
		if (beatCounts[ringPosition] > 3)
			correlations[correlationIndex][0][rIndex] = (float)beatCounts[ringIndex]/average;
		else
			correlations[correlationIndex][0][rIndex] = 0;
		correlations[correlationIndex][1][rIndex] = 0f;
		rIndex++;
		for (int n = rIndex;n < fftSize;n++)
		{
			correlations[correlationIndex][0][n] = 0f;
			correlations[correlationIndex][1][n] = 0f;
		}
		
		int correlationCount = Math.min(frameSinceReset,ringSize);
		foldSpectrum(fftSize, correlations[correlationIndex][0], ringSize);
		
		// The commons-math in-place transform needs a power-of-two length, which 4096 is.
		FastFourierTransformer.transformInPlace(correlations[correlationIndex], DftNormalization.STANDARD, TransformType.FORWARD);
		
		// The reset branch below clears all history and turns the option off, so each enable
		// causes one reset.
		if (!GL_Enviroment.settings.options.get("beat_detection_reset").isEnabled())
		{
			float highest = 0;
			// The range covers lowBin/2 up to 2*highBin, because scoring reads the half and double
			// bins too.
			for (int n = lowBin/2;n<Math.min(highBin*2, fftSize); n++)
			{
				correlationMagnitude[n] = (float) Math.sqrt(correlations[correlationIndex][0][n]*correlations[correlationIndex][0][n]+
						correlations[correlationIndex][1][n]*correlations[correlationIndex][1][n]);
				correlationMagnitude[n] = correlationMagnitude[n]/(fftSize*2);

				if (correlationMagnitude[n] > highest)
					highest = correlationMagnitude[n];
			}

			for (Candidate candidate : candidateMap.values())
			{
			}
			
			for (int n = 0;n<highBin-lowBin;n++)
			{
				
				int index = n+lowBin;
				float base = correlationMagnitude[index];
				float harmonic = correlationMagnitude[index*2]/2f;
				float subharmonic = correlationMagnitude[index/2]/2f;
				// Example: base 0.4, double-bin 0.2 and half-bin 0.1 give (0.4 + 0.1 + 0.05) / 2 =
				// 0.275.
				float score = (base + harmonic + subharmonic)/2f;
				Candidate candidate = candidates[n];

				// Fade scores in over the first twenty seconds after a reset
				float power = MyMath.clamp(0,1,(elapsed-resetTime)/20f);
				score *= power*power;
				if (!MyMath.isFinite(score)) score = 0;
				candidate.volume = score;

				candidate.frequency = elapsed;
				candidate.strength = (float) Math.atan2(correlations[correlationIndex][1][index], correlations[correlationIndex][0][index]);						
				// A leaky sum: a steady score s settles near 999*s, with a decay of about 1000
				// frames.
				candidate.noteColours += candidate.volume;
				candidate.noteColours *= 0.999f;
				
				if (candidate.strength < -Math.PI)
					candidate.strength += Math.PI*2;

				// The window around ±π grows with √index: at index 100 it is 64*10/1376 ≈ 0.465,
				// so |strength| must pass about 2.68.
				if (Math.abs(candidate.strength) > Math.PI-MyMath.clamp(0,(float)Math.PI,(float) (64f * Math.pow(index,0.5)/(bandCount*historyLength*1f))))
					candidate.selected = true;
				else 
					candidate.selected = false;
				candidate.phase = candidate.strength;
				candidate.level = candidate.volume;
				candidate.confidence = candidate.noteColours;
				candidate.onBeat = candidate.triggered = candidate.selected;
				candidate.active = candidate.noteColours > 0;
			}
			
			// Keeps the five highest noteColours values, in descending order, among candidates
			// with bpm 80..190. Slots start at 0, so only positive values get in, and unfilled
			// slots point at candidates[0].
			int[] index = new int[5];
			float[] value = new float[5];
			
			for (int n = 0;n < highBin-lowBin;n++)
			{
				Candidate c = candidates[n];
				if (c.position >= 80 && c.position <= 190)
				{
					int insert = -1;
					// Leaves insert at the lowest slot the candidate beats. Example: values
					// [5,3,0,0,0] and a new 4 give insert 1, and the shift makes [5,4,3,0,0].
					for (int k = 4;k >= 0;k--)
					{
						if (c.noteColours > value[k])
							insert = k;
					}
					
					if (insert != -1)
						for (int k = 4;k >= insert;k--)
						{
							if (k == insert)
							{
								value[k] = c.noteColours;
								index[k] = n;
							}
							else
							{
								value[k] = value[k-1];
								index[k] = index[k-1];
							}
						}
				}

			}
			// If no candidate qualified, index[0] is still 0 and the first candidate is used.
			strongest = beat = current = currentCandidate = lastBeat = currentBeat = currentTempo = candidates[index[0]];
			// Taken from half the strongest bin, and only when that bin is in range. Otherwise the
			// earlier value is kept.
			if (strongest.note/2-lowBin >= 0) halfPeriod = candidates[(strongest.note/2)-lowBin];
			if (strongest.note/4-lowBin >= 0) quarterPeriod = candidates[(strongest.note/4)-lowBin];
			for (int n = 0;n < 5; n++)
			{
				topCandidates[n] = candidates[index[n]];
			}
			firstCandidate = primaryCandidate = topCandidates[0];
			secondCandidate = secondaryCandidate = topCandidates[1];
			thirdCandidate = tertiaryCandidate = topCandidates[2];
		}
		else
		{
			candidateMap = new HashMap();
			candidateList = null;
			strongest = beat = current = currentCandidate = lastBeat = currentBeat = currentTempo = null;
			halfPeriod = null;
			quarterPeriod = null;
			Arrays.fill(bandMagnitudes,0);
			Arrays.fill(beatCounts, 0);
			resetTime = elapsed;
			frameSinceReset = 0;
			threshold = 1.0;
			// Setting this to null makes the next call rebuild the candidates from fresh bins.
			candidates = null;
			GL_Enviroment.settings.options.get("beat_detection_reset").setEnabled(false);
			System.out.println("Clear data");
		}
		
		// Band-range onset detectors: triggered on a rising edge in any of their bands this frame
		for (Detector d : new Detector[] { lowDetector, midDetector, highDetector })
		{
			d.triggered = false;
			for (int band = d.firstBand; band <= d.lastBand; band++)
				d.triggered |= beatHistory[(band * historyLength) + writeIndex];
			d.phase = strongest != null ? strongest.strength : 0;
		}

		// writeIndex cycles through 43 slots, ringIndex through 860, correlationIndex through 16
		// and tick through 215.
		writeIndex++;
		writeIndex %= historyLength;
		ringIndex++;
		ringIndex %= ringSize;
		correlationIndex += 1;
		correlationIndex %= correlationFrames;
		tick += 1;
		tick %= (ringSize/4);
		frameSinceReset += 1;
	}
	public class Detector
	{
		public float phase;
		public boolean triggered;
		int firstBand, lastBand;
		Detector(int firstBand, int lastBand) { this.firstBand = firstBand; this.lastBand = lastBand; }
	}
	/**
	 * Together these split the 32 bands into 0-10, 11-21 and 22-31.
	 */
	public Detector lowDetector = new Detector(0, 10), midDetector = new Detector(11, 21), highDetector = new Detector(22, 31);

	public class Candidate implements Comparable
	{
		public boolean selected = false;
		// Other names callers read: bin = note, bpm = position, and the rest kept in step in update()
		public int bin;
		public float phase, bpm, level, confidence;
		public boolean onBeat, triggered, active;
		public int note;
		public float index;
		public float frequency;
		public float strength;
		public float noteColours;
		public float position;
		public float volume;
		
		/**
		 * Larger noteColours sorts first; equal values compare as 0.
		 */
		public int compareByStrength(Candidate other) 
		{
			int result;
			if (noteColours < other.noteColours) 
			  result = 1;
			else if (noteColours > other.noteColours) 
			  result = -1;
			else
			{
				result = 0;
			}
			return result;
		}

		/**
		 * Orders candidates by descending strength.
		 */
		@Override
		public int compareTo(Object other) 
		{
			// The cast throws ClassCastException when the argument is not a Candidate.
			return compareByStrength((Candidate)other);
		}
	}
}
