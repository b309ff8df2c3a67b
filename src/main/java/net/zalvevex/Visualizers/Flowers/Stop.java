package net.zalvevex.Visualizers.Flowers;

public class Stop {

    // Colour gradient support.
    public float position; // location along span
    public float[] colour; // colour at position
    /**
     * Read together with position by the gradient code; this class only holds the values.
     */
    public float spread; // how quickly transition happens

    public Stop(float position, float[] colour, float spread) {
        this.position = position;
        this.colour = colour;
        this.spread = spread;
    }
}
