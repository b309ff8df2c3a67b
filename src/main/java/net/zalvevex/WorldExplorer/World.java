package net.zalvevex.WorldExplorer;

/**
 * The world the explorer flies over: AtmosphereShape reads its centre, sea level and sky colours.
 */
public class World {
    /**
     * Four floats, though distance reads only the first three, so the fourth never changes a
     * distance.
     */
    public float[] centre = new float[4];
    public float seaLevel;
    public float[] skyColour1 = new float[3];
    public float[] skyColour2 = new float[3];
    public float[] sunsetColour = new float[3];

    /**
     * Straight-line distance between two points, using their first three coordinates.
     */
    public static float distance(float[] a, float[] b) {
        float dx = a[0] - b[0];
        float dy = a[1] - b[1];
        float dz = a[2] - b[2];
        // From (0,0,0) to (3,4,0) this gives 5.
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
