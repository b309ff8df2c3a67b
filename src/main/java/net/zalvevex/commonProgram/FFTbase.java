/*
 * Computes a radix-2 Fourier transform, forward or inverse, of complex input given as separate
 * real and imaginary arrays. fft copies the input into the static real and imag arrays and runs
 * log2(n) butterfly stages in place. It then undoes the bit-reversed order with reverseBits and
 * returns the result as interleaved re, im pairs scaled by 1/sqrt(n). Each call replaces real and
 * imag, which then hold the unscaled result.
 */
package net.zalvevex.commonProgram;

/**
 * Utility for computing the Fast Fourier Transform of an array of doubles.
 */
public class FFTbase {
	public static double real[];
	public static double imag[];
	
	
	/**
	 * Reverses the lowest bits bits of index. With bits 3, index 1 (001) gives 4 (100).
	 */
	private static int reverseBits(int index, int bits) {
		int i, rev;
		
		for(i = 1, rev = 0;i <= bits; i++) {
			rev = (rev * 2) | (index & 1);
			index /= 2;
		}
		
		return rev;
	}
	
	
	public static double[] fft(double ar[], double ai[], boolean direct) {
		int i, j, a, p;
		double arg;
		double store[] = new double[2];
		double theta, sin, cos, im, re;
		int n = ar.length;
		
		double nd = n;
		double logN = (Math.log(nd) / Math.log(2));
		int nu = (int)logN;
		
		// A length that is not a power of two leaves a fraction in logN: 6 gives about 2.585, so
		// fft prints a message and returns null. An empty array also fails this check.
		if(nu - logN != 0) {
			System.out.println("The number of elements is not a power of 2.");
			return null;
		}
		
		int n2 = n/2;
		int m = nu - 1;
		
		real = new double[n];	
		imag = new double[n];
			
		arg = -2 * Math.PI;
			
		// The inverse transform uses the same code with the twiddle angle's sign flipped.
		if(!direct) arg *= -1;
		
		for(i = 0;i < n; i++) {
			real[i] = ar[i];
			imag[i] = ai[i];
		}

		for(i = 1;i <= nu; i++) {
			for(j = 0;j < n; j += n2) {
				for(p = 1;p <= n2; p++) {

					// twiddle angle from the bit-reversed block index
					theta = arg * reverseBits(j >> m, nu) / n;
					
					cos = Math.cos(theta);
					sin = Math.sin(theta);
		
					re = real[j + n2] * cos + imag[j + n2] * sin;
					im = imag[j + n2] * cos - real[j + n2] * sin;
					
					real[j + n2] = real[j] - re;
					imag[j + n2] = imag[j] - im;

					real[j] = real[j] + re;
					imag[j] = imag[j] + im;
			
					// Together with the outer j += n2, this walks j across the first half of a
					// block and then skips the second half.
					j += 1;
				}
			}
			m = m - 1;
			n2 = n2/2;
		}
		
		for(i = 0;i < n; i++) {
			j = reverseBits(i, nu);
			
			// Swaps only when j > i, so each pair is exchanged once and not swapped back.
			if(j > i) {
				store[0] = real[i];
				store[1] = imag[i];
				real[i] = real[j];
				imag[i] = imag[j];
				real[j] = store[0];
				imag[j] = store[1];
			}
		}
		
		double[] returnValue = new double[2 * real.length];
		
		// Applying 1/sqrt(n) in both directions makes a forward transform followed by an inverse
		// return the original values.
		double sqN = 1/(Math.sqrt(n));
		
		for(i = 0;i < returnValue.length; i += 2) {
			a = i/2;
			returnValue[i] = real[a] * sqN;
			returnValue[i+1] = imag[a] * sqN;
		}
		
		return returnValue;
	}

}
