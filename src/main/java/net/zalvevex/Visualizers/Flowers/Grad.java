/*
 * Holds a list of colour stops, each with a position, colour and opacity, plus a name that
 * defaults to "unnamed" and a visibility flag.
 */
package net.zalvevex.Visualizers.Flowers;

import java.util.ArrayList;

public class Grad {
    public ArrayList<Stop> stops = new ArrayList<>();
    public String name = "";
    public boolean isVisible = false;

    public Grad() {
        name = "unnamed";
    }

    public void addStop(float position, float[] colour, float opacity) {
        stops.add(new Stop(position, colour, opacity));
    }
}
