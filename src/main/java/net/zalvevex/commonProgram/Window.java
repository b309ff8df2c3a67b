package net.zalvevex.commonProgram;

/**
 * The Class Window.
 */

public class Window { 
	
	/** The filter. */
	public static String filter = "none";
	
	/**
	 * Apply window.
	 *
	 * @param windowArray the window array
	 * @param size the size
	 */
	public static void applyWindow(double[] windowArray, int size) {
		
		int i = 0;
		// Any filter value other than "bartlett", "hann" or "hamming" leaves the samples untouched.
		if (Window.filter.equals("bartlett")) {
			for (i = 0; i < size; i++) { 
				// A triangle from 0 at each end to 1 at the centre; for size 5 the factors are 0,
				// 0.5, 1, 0.5, 0. A size of 1 divides by zero.
				windowArray[i] = windowArray[i] * (1-Math.abs((i-((size-1)/2.0))/((size-1)/2.0 )));
			}
		} else if (Window.filter.equals("hann")) {
			for (i = 0; i < size; i++) {
				double w = 2 * Math.PI * i/((double) size);
				w = Math.cos(w);
				w = Math.abs(1.0-w) * 0.5;
				windowArray[i] *= w;
			}
		} else if (Window.filter.equals("hamming")) {
			for (i = 0; i < size; i++) {
				windowArray[i] *= 0.54 - 0.46 * Math.cos(2 * Math.PI * i/((double) size));
			}
		}
	}
}
