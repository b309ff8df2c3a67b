/*
 * Stores a size and lag from its constructor, a public offset, a fixed 0.4 threshold and an FFT
 * transformer with standard normalization.
 */
package net.zalvevex.commonProgram;

import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;

public class _AutoCorrelation2 {

	public double offset = 0.0;
	
	private FastFourierTransformer estimator = new FastFourierTransformer(DftNormalization.STANDARD);
	private double threshold = 0.4;
	private int lag = 1, size;
	
	public _AutoCorrelation2(int size, int lag) {
		this.size = size;
		this.lag = lag;
	};
}
