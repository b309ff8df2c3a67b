/*
 * Mutable holder pairing an int value with a boolean flag, defaulting to 0 and false.
 */
package net.zalvevex.commonProgram;

public class DisplayReturn {

	public int value = 0;
	public boolean flag = false;
	
}
