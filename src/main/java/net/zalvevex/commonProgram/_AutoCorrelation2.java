package net.zalvevex.commonProgram;

import org.a.a.a.b.a_2;
import org.a.a.a.b.b;

public class _AutoCorrelation2 {

	public double offset = 0.0;
	
	private b estimator = new b(a_2.STANDARD);
	/**
	 * The threshold is set here and never read within this class.
	 */
	private double threshold = 0.4;
	/**
	 * size defaults to 0 until the constructor assigns it.
	 */
	private int lag = 1, size;
	
	public _AutoCorrelation2(int size, int lag) {
		this.size = size;
		this.lag = lag;
	};
}
