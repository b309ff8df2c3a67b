/*
 * Analyses one audio buffer each time notifyUpdate runs. It copies the samples, sums their
 * absolute values into eight bands per frame, windows and transforms them with FFTbase, and stores
 * a dB spectrum and a mean level per slot. It then scans a normalised autocorrelation for peaks
 * and turns each peak lag into a note candidate. Candidates with the same note name are merged
 * toward the strongest, and the top five are written into per-slot note arrays. Most buffers are
 * static rings indexed by slotIndex and frameIndex, so all instances share them, and updateLevel
 * must run before slotIndex advances.
 */
package net.zalvevex.commonProgram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.zalvevex.specificProgram.Recorder_Base;

public class Recorder2 extends Recorder_Base {
	/**
	 * The ring sizes below are read once, when the static arrays are allocated, so changing them
	 * later does not resize any array.
	 */
	public static int frameCount = 1024;
	public static int frameIndex = 0;
	public static int bandCount = 8;
	public static long elapsedMillis;
	public static long lastUpdateMillis;
	public static boolean enabled = true;
	public static int slotCount = 32;
	public static int binCount = 128;
	public static int slotIndex = 0;
	/**
	 * Stays at -100 until updateLevel closes its first two-second window.
	 */
	public static float windowAverage = -100;
	public static float levelSum = 0;
	public static float levelCount = 0;
	public static float windowStart = 0;
	public static float noiseFloor;
	public static boolean stable;
	public static float[] bandEnergy = new float[binCount * slotCount];
	public static float[] bandPeaks = new float[binCount * slotCount];
	public static float[] bandHistory = new float[binCount * slotCount];
	/**
	 * One row of defaultBufferSize dB values per slot; row slotIndex is overwritten on each
	 * update.
	 */
	public static float[] spectrumHistory = new float[Recorder_Base.defaultBufferSize * slotCount];
	public static float[] slotLevels = new float[slotCount];
	public static float[] frameSamples = new float[Recorder_Base.defaultBufferSize];
	public static float[] binHistory = new float[binCount * slotCount];
	public static float[] windowedSamples = new float[Recorder_Base.defaultBufferSize];
	public static float[] magnitudes = new float[Recorder_Base.defaultBufferSize];
	public static float[] pitchCurve = new float[slotCount * (4096) / 2];
	public static float[] energyHistory = new float[Recorder_Base.defaultBufferSize * slotCount];
	public static float[] slotMaxima = new float[slotCount];
	public static float[] slotMinima = new float[slotCount];
	public static float[] pitchCurveHistory = new float[slotCount * (4096) / 2];
	public static int[] candidateIndex = new int[Recorder_Base.defaultBufferSize * slotCount];
	public static float[] noteLevels = new float[Recorder_Base.defaultBufferSize * slotCount];
	/**
	 * frameCount rows of bandCount band sums, indexed by frameIndex.
	 */
	public static float[] frameBands = new float[frameCount * bandCount];
	public static float[] frameEnergy = new float[frameCount];
	public static float[] frameBandHistory = new float[frameCount * bandCount];
	public static boolean[] slotActive = new boolean[slotCount];
	public static float[] slotEnergy = new float[slotCount];
	public static long startTime = System.currentTimeMillis();
	/**
	 * Rebuilt on every update, keyed by the note name of each autocorrelation peak.
	 */
	HashMap<String, Candidate> candidates;


	/**
	 * Maps 1..88 to a name and octave, with remainder 1 as A, so 49 gives "A" plus (49+8)/12 = 4,
	 * "A4", and 40 gives "C4"; anything else gives "UNKNOWN".
	 */
	public static String noteName(int note) {
		if (note > 0 && note < 89) {
			int id = note % 12;
			String name = "";
			if (id == 0) {
				name = "G#";
			} else if (id == 1) {
				name = "A";
			} else if (id == 2) {
				name = "A#";
			} else if (id == 3) {
				name = "B";
			} else if (id == 4) {
				name = "C";
			} else if (id == 5) {
				name = "C#";
			} else if (id == 6) {
				name = "D";
			} else if (id == 7) {
				name = "D#";
			} else if (id == 8) {
				name = "E";
			} else if (id == 9) {
				name = "F";
			} else if (id == 10) {
				name = "F#";
			} else if (id == 11) {
				name = "G";
			}
			// The division is integer division, so the floor acts on an already truncated value.
			return name + ((int) Math.floor(((note) + (12 - 4)) / 12));
		} else {
			return "UNKNOWN";
		}
	}

	/**
	 * Sets noiseFloor to the mean of all slot levels, counting a non-finite level as -100. Every
	 * two seconds it also closes a window, setting windowAverage to the mean of the finite levels
	 * added since, which is NaN if none were added.
	 */
	public static void updateLevel() {
		float noise = 0;
		for (int i = 0; i < slotCount; i++) {
			noise += MyMath.isFinite(slotLevels[i]) ? slotLevels[i] : -100;
		}
		noiseFloor = (noise / ((float) slotCount));
		// On the call that closes a window, the current slot's level is not added to the new
		// window.
		if (elapsedMillis / 1000f > (windowStart + (2f))) {
			windowAverage = levelSum / levelCount;
			levelSum = 0;
			levelCount = 0;
			windowStart = (elapsedMillis / 1000f);
		} else {
			System.out.println(slotLevels[slotIndex]);
			if (MyMath.isFinite(slotLevels[slotIndex])) {
				levelSum += slotLevels[slotIndex];
				levelCount++;
			}
		}
	}

	public float gain = 1.0f;
	@Override
	public void notifyUpdate() {
		{
			Profile.start(2, "Recorder");
			elapsedMillis = (((System.currentTimeMillis()) - startTime));
			int totalSamples = currentSamples.limit();
			int frames = (totalSamples / Recorder_Base.defaultBufferSize);
			float[] sums = new float[bandCount];
			// Sample i goes to band i*bandCount/defaultBufferSize, so each band covers one eighth
			// of the buffer and the last sample lands in band 7; sample 0 is left out.
			for (int i = 0; i < Recorder_Base.defaultBufferSize; i++) {
				frameSamples[i] = currentSamples.get(i);
				autoCorrInput[i] = currentSamples.get(i);
				if (i == 0) {
				}else{
					sums[((int) (i * (((float) (this.bandCount)) / ((float) (defaultBufferSize)))))] = sums[((int) (i * (((float) (this.bandCount)) / ((float) (defaultBufferSize)))))] + ((Math.abs(currentSamples.get(i)) / 10000f));
				}
				imagInput[i] = 0;
			}
			// The ring entry is reused, so it must be zeroed before the band sums are added.
			frameEnergy[frameIndex] = 0;
			for (int i = 0; i < bandCount; i++) {
				frameBands[((frameIndex * bandCount) + i)] = sums[i];
				frameEnergy[frameIndex] += sums[i];
			}
			// The autocorrelation further down reads autoCorrInput after this call.
			Window.applyWindow(autoCorrInput, autoCorrInput.length);
			double[] imaginary = FFTbase.fft(autoCorrInput, imagInput, true);
			float level = 0;
			int numBins = 0;
			float totalMagnitude = 0;
			// The loop runs to currentSamples.limit(), so the limit must not exceed
			// defaultBufferSize or the length of the array fft returns.
			for (int i = 0; i < currentSamples.limit(); i++) {
				float magnitude = ((float) (imaginary[i]));
				magnitudes[i] = magnitude;
				// Converts to dB relative to 32768, so a value of 3276.8 gives -20; a zero value
				// gives -Infinity, which updateLevel skips or replaces.
				spectrumHistory[((slotIndex * Recorder_Base.defaultBufferSize) + i)] = ((float) (20 * Math.log10(Math.abs(magnitudes[i]) / 32768f)));
				// The slot level is the mean dB over bins 2 and up, while the total magnitude
				// below leaves out only bin 0.
				if (i > 1) {
					level += spectrumHistory[((slotIndex * Recorder_Base.defaultBufferSize) + i)];
					numBins++;
				}
				if (i == 0) {
				} else {
					totalMagnitude += Math.abs(imaginary[i]);
				}
			}
			slotLevels[slotIndex] = (level / ((float) (numBins)));
			updateLevel();
			slotEnergy[slotIndex] = totalMagnitude;
			// A slot is active when its energy beats the previous slot's by more than 10%, e.g.
			// 111 against 100 but not 110; floorMod wraps slot 0 back to the last slot.
			if (slotEnergy[slotIndex] > 1.1 * slotEnergy[MyMath.floorMod(slotIndex - 1, slotCount)]) {
				slotActive[slotIndex] = true;
			} else {
				slotActive[slotIndex] = false;
			}
			double[] imag = FFTbase.fft(FFTbase.real, FFTbase.imag, false);
			float dmax = 0;
			float pmax = 0;
			float maxp = 0;
			float minp = 0;
			for (int i = 0; i < 512; i++) {
				if (i == 511) {

				} else {
					double A1 = ((autoCorrInput[i]));
					double A2 = imag[i + 1];
					double TOT1i = (imag[i]);
					double SNR = (TOT1i) / ((16 * ((autoCorrInput[i]))));
					double d = 1 - ((2f / ((float) (defaultBufferSize))) * SNR);
					// A zero windowed sample in the divisor yields an infinite or NaN value, which
					// is stored as 0.
					if (d == (0) || Double.isNaN(d) || Double.isInfinite(d)) {
						d = 0;
					}
					real[i] = d;
					if (Math.abs(imag[i]) > dmax) {
						dmax = ((float) Math.abs(imag[i]));
					}
					if (Math.abs(autoCorrInput[i]) > pmax) {
						pmax = ((float) Math.abs(autoCorrInput[i]));
					}
					if (d > maxp) {
						maxp = ((float) (d));
					}
					if (d < minp) {
						minp = ((float) (d));
					}
				}
			}
			FFTbase.fft(real, this.imag, true);
			for (int i = 0; i < 1024; i++) {
			}
			candidates = new HashMap<>();
			float maxR = (float) (Math.abs(imaginary[0] * ((float) (0.7))));
			if (true) {
				float corrOld = 0f;
				float maxCorr0 = 0;
				int mode = 0;
				// Works through the lags as a small state machine: mode 1 waits for a rising r
				// above 55% of the zero-lag value, and mode 2 waits for r to stop rising. The lag
				// just before that drop is taken as a peak. For example, if r is 0.62 at lag 101
				// and 0.61 at lag 102, the peak is lag 101, with frequency 44100/(2*101) ≈ 218.3
				// Hz.
				for (int i = 0; i < Recorder_Base.defaultBufferSize; i++) {
					float halfCorr = (0.55f * maxCorr0);
					float corr1 = 0;
					// autocorrelation at lag i
					for (int j = 0; j < (Recorder_Base.defaultBufferSize - i); j++) {
						corr1 += (((((autoCorrInput[j] / 10000))) * (((autoCorrInput[j + i] / 10000)))));
					}
					// The overlap sum is divided by 1024 - i rather than by the number of terms
					// added.
					float r = (corr1) / ((float) (1024 - i));
					if (mode == 2 && (r - corrOld) <= (0)) {
						int note = (i - 1);
						float freq = ((44100.0f) / (((float) ((note) * 2))));
						if (true) {
							int nn = ((int) Math.round(((Math.log((freq) / ((float) (440))))) * 12.0 + 49));
							// A second peak with the same note name adds its correlation to the
							// existing candidate's volume and strength.
							if (candidates.containsKey(noteName(nn))) {
								Candidate c = candidates.get(noteName(nn));
								c.volume += corrOld;
								c.strength += corrOld;
							} else {
								Candidate candidate = new Candidate();
								candidate.volume = (corrOld);
								candidate.frequency = freq;
								candidate.note = note;
								// Only the last of these four assignments takes effect, so a new
								// candidate's strength is its peak correlation.
								candidate.strength = ((float) ((corrOld) * (imaginary[note])));
								candidate.strength = ((corrOld - (maxR * (1024 - note)) / ((float) 1024)));
								candidate.strength = (float) ((corrOld) * (autoCorrInput[(candidate.note)]));
								candidate.strength = corrOld;
								candidates.put(noteName(nn), candidate);
							}
						}
						// Returning to mode 1 means the next peak must again climb above halfCorr.
						mode = 1;

					}
					if (mode == 1 && r > (halfCorr) && (r - corrOld) > (0)) {
						mode = 2;
					}
					// Lag 0 sets the reference for halfCorr and starts the search; the mode checks
					// above saw mode 0, so they did nothing at this lag.
					if (i == 0) {
						maxR = 0.5f * (r);
						maxCorr0 = r;
						mode = 1;
					}
					// pitchCurve rows hold 2048 floats per slot, so defaultBufferSize must not
					// exceed 2048.
					pitchCurve[((slotIndex * Recorder_Base.defaultBufferSize) + i)] = (r / ((float) (1)));
					corrOld = r;
				}
			}
			// Clears this slot's rows so that only this update's top candidates remain marked.
			for (int i = 0; i < Recorder_Base.defaultBufferSize; i++) {
				candidateIndex[((slotIndex * Recorder_Base.defaultBufferSize) + i)] = 0;
				noteLevels[((slotIndex * Recorder_Base.defaultBufferSize) + i)] = 0;
			}
			HashMap<String, ArrayList<Candidate>> candidateLists = new HashMap<>();
			String str = "Candidates";
			for (Candidate c : candidates.values()) {
				str += String.format(" %s %.02f", c.getNoteName(), c.strength);
				if (!candidateLists.containsKey(c.getNoteName())) {
					candidateLists.put(c.getNoteName(), new ArrayList<>());
				}
				candidateLists.get(c.getNoteName()).add(c);
			}
			// In each group, the first candidate with the highest strength keeps its strength plus
			// 80% of every other's, and the others keep 20%: 0.5 and 0.3 become 0.74 and 0.06.
			for (ArrayList<Candidate> octaves : candidateLists.values()) {
				Candidate candidate = octaves.get(0);
				int oct0 = octaves.get(0).getOctave();
				float str0 = octaves.get(0).strength;
				for (Candidate c : octaves) {
					if (c.strength > str0) {
						oct0 = c.getOctave();
						str0 = c.strength;
						candidate = c;
					}
				}
				float removed = 0;
				for (Candidate c : octaves) {
					if (c != candidate) {
						removed += c.strength * 0.8f;
						c.strength *= 0.2f;
					}
				}
				candidate.strength += removed;
				if (octaves.size() > 1) {
					str = octaves.get(0).getNoteName() + " " + octaves.get(0).note;
					for (Candidate c : octaves) {
						str += String.format(" %s %.02f", c.getOctave(), c.strength * 1000);
					}
				}
			}
			List<Candidate> candidatesSorted = new ArrayList<>(candidates.values());
			// The order comes from Candidate's own compareTo.
			Collections.sort(candidatesSorted);
			str = "";
			int listIndex = 0;
			for (Candidate c : candidatesSorted) {
				if (listIndex < 5 && !c.getNoteName().equals("UNKNOWN")) {
					Math.round(Math.log((c.frequency) / ((float) (440))) * 12.0 + 49);
					// Uses a base-2 log, so 220 Hz gives -12 + 49 = 37, which noteName shows as
					// "A3". The result must fall within 0..defaultBufferSize-1 for the writes
					// below.
					int round = (int) Math.round((Math.log((c.frequency) / ((float) (440))) / Math.log(2)) * 12.0 + 49);
					str += noteName(round) + " ";
					c.position = (c.volume * magnitudes[c.note]);
					listIndex++;
					// Stores the candidate's 1-based rank in the sorted list.
					candidateIndex[((slotIndex * Recorder_Base.defaultBufferSize) + round)] = listIndex;
					noteLevels[((slotIndex * Recorder_Base.defaultBufferSize) + round)] = c.strength;
				}
			}
			for (int i = 0; i < binCount; i++) {
			}
			// Advanced only after every write to the current slot and frame.
			slotIndex++;
			if (slotIndex == slotCount) {
				slotIndex = 0;
			}
			frameIndex++;
			if (frameIndex == frameCount) {
				frameIndex = 0;
			}
			Profile.stop(2, "Recorder");
		}
	}
	/**
	 * Holds the current samples, windowed in place, for both the transform and the
	 * autocorrelation.
	 */
	double[] autoCorrInput = new double[Recorder_Base.defaultBufferSize];
	double[] imagInput = new double[Recorder_Base.defaultBufferSize];
	double[] real = new double[Recorder_Base.defaultBufferSize * 2];
	double[] imag = new double[Recorder_Base.defaultBufferSize * 2];
	double[] corrA = new double[Recorder_Base.defaultBufferSize];
	double[] corrB = new double[Recorder_Base.defaultBufferSize];
	double[] hannWindow = new double[1024];
	double[] real2 = new double[1024];
	float[] scratch = new float[2048];
	double[] real3 = new double[frameCount * 2];
	double[] imag3 = new double[frameCount * 2];

}
