/*
 * Holds a public array of 4096 floats, all zero on creation.
 */
package net.zalvevex.specificProgram;

public class RecorderReturn {
    
    public float[] samples = new float[4096];
}
