/*
 * Summarises a Recorder's ring of frames. Each update walks the frames from cursor up to the write
 * position and counts, per index modulo 12, the frames with a positive indexHistory entry. It also
 * averages frameLoudness. When lev rises past lastTrigger by more than hysteresis, it pushes the
 * mean of the loudness gathered so far into the 32-entry levelHistory ring; otherwise it keeps
 * gathering. cursor ends at lastWritten, so the next call resumes from there.
 */
package net.zalvevex.commonProgram;

import java.util.Arrays;

public class RecorderAnalysis {
	public int lastWritten;
	public float hysteresis = 0.1f;

	public float windowLevel = -100;//variable for window's level score
	public float meanLevel = -100;
	public float levelSum = 0;
	public float levelCount = 0;
	public float runningAverage = -100;
	public float[] levelHistory = new float[4 * 8];
	public int historyIndex = 0;
	public float lastTrigger = 0;
	public float averageLevel = 0;
	public float silenceLevel = -200;
	public float minLevel = -70;
	public int cursor = 0;
	/**
	 * After this, runningAverage works out to -100 until real windows replace the entries.
	 */
	public void resetHistory() {
		for (int i = 0; i < levelHistory.length; i++) {
			levelHistory[i] = -100;

		}
	}
	public int[] bandCounts = new int[12];
	/**
	 * bands and noteLevels are the same array object as bandCounts.
	 */
	public int[] bands = bandCounts, noteLevels = bandCounts;
	public void update(float lev, Recorder rec) {
		Arrays.fill(bandCounts, 0);
		lastWritten = (rec.writeIndex - 1);
		// A write index of 0 means the last frame written is the final slot of the ring.
		if (lastWritten == -1) {
			lastWritten = (rec.frameCount - 1);
		}
		int oldest = rec.writeIndex;
		for (int i = 0; i < 12; i++) {
			bandCounts[i] = 0;
		}
		for (int i = 0; i < Recorder.defaultBufferSize; i++) {
			int c = cursor;
			while (c != oldest) {
				int c1 = (c - 1) % rec.frameCount;
				if (c1 == -1) {
					c1 = (rec.frameCount - 1);
				}
				if (rec.indexHistory[(c1 * Recorder.defaultBufferSize) + i] > 0) {
					bandCounts[i % 12] += 1;
				}
				c++;
				c %= rec.frameCount;
			}
		}
		float averageLevel = 0;
		for (int i = 0; i < rec.frameCount; i++) {
			// A non-finite frame counts as silenceLevel (-200) in this average.
			averageLevel += MyMath.isFinite(rec.frameLoudness[i]) ? rec.frameLoudness[i] : silenceLevel;
		}
		this.averageLevel = averageLevel / ((float) (rec.frameCount));
		// If lastTrigger is 3.0, a lev of 3.15 closes the window and becomes the new lastTrigger;
		// with no finite frames gathered, 0/0 is NaN, which becomes silenceLevel.
		if (lev > (this.lastTrigger + hysteresis)) {
			windowLevel = levelSum / levelCount;
			if (!MyMath.isFinite(windowLevel)) {
				windowLevel = silenceLevel;
			}
			this.levelHistory[historyIndex] = windowLevel;
			historyIndex = ((++historyIndex) % levelHistory.length);
			levelSum = 0;
			levelCount = 0;
			this.lastTrigger = lev;
		} else {
			int c = cursor;
			while (c != lastWritten) {
				if (MyMath.isFinite(rec.frameLoudness[c])) {
					levelSum += rec.frameLoudness[c];
					levelCount++;
				}
				c++;
				c %= rec.frameCount;
			}
		}
		float averageLevelAll = 0;
		for (int i = 0; i < rec.frameCount; i++) {
			// Here non-finite loudness is not replaced, so one -Infinity frame makes meanLevel
			// -Infinity.
			averageLevelAll += rec.frameLoudness[i];
		}
		averageLevelAll /= ((float) (rec.frameCount));
		meanLevel = averageLevelAll;
		runningAverage = 0;
		for (int i = 0; i < levelHistory.length; i++) {
			runningAverage += levelHistory[i];
		}
		runningAverage = runningAverage / ((float) (levelHistory.length));
		cursor = lastWritten;
	}
}
