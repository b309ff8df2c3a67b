package net.zalvevex.commonProgram;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

public class WindowTest {

    static double[] windowed(String filter, int size) {
        double[] samples = new double[size];
        Arrays.fill(samples, 2.0);
        Window.filter = filter;
        Window.applyWindow(samples, size);
        return samples;
    }

    @Test
    public void eachFilterScalesTheSamplesByItsShape() {
        assertArrayEquals(new double[] { 2, 2, 2 }, windowed("none", 3), 1e-9);
        assertArrayEquals(new double[] { 0, 1, 2, 1, 0 }, windowed("bartlett", 5), 1e-9);
        // 0.5 (1 - cos(2 pi i / 8)), doubled
        assertArrayEquals(new double[] { 0, 0.29289, 1, 1.70711, 2, 1.70711, 1, 0.29289 }, windowed("hann", 8), 1e-5);
        // 0.54 - 0.46 cos(2 pi i / 4), doubled
        assertArrayEquals(new double[] { 0.16, 1.08, 2, 1.08 }, windowed("hamming", 4), 1e-9);
    }
}
