/*
 * Holds a sun position of three floats that starts at the origin, plus a shared distance.
 */
package net.zalvevex.WorldExplorer;

public class Sun {
    public static float distance = 5000.0f;
    public float[] position = new float[3];

    public Sun() {
        position[0] = 0;
        position[1] = 0;
        position[2] = 0;
    }
}
