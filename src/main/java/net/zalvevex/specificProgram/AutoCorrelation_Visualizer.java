/*
 * Adds four-entry minimum, maximum and output float arrays, a phase value and a random generator
 * to the inherited attachment arrays.
 */
package net.zalvevex.specificProgram;

import java.util.Random;

public class AutoCorrelation_Visualizer extends Acculation_FBO {

    float [] minValues = {1.f, 1.f, 1.f, 1.f};
    float [] maxValues = {1.f, 1.f, 1.f, 1.f};
    public float[] outputValues = new float[4];

    float phase = 0.f;
    Random random = new Random();
}
