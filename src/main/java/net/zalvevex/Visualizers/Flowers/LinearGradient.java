/*
 * A gradient along the line from (x1, y1) to (x2, y2), named LG followed by a class-wide counter
 * that increases with each construction.
 */
package net.zalvevex.Visualizers.Flowers;

public class LinearGradient extends Grad {
    static int nextId = 1;
    public float x1;
    public float y1;
    public float x2;
    public float y2;

    public LinearGradient(float p1, float p2, float p3, float p4) {
        name = "LG" + nextId;
        nextId++;
        this.x1 = p1;
        this.y1 = p2;
        this.x2 = p3;
        this.y2 = p4;
    }
}
