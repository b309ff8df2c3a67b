package net.zalvevex.Visualizers.Starships;

import java.util.ArrayList;

/**
 * Represents a Face, or polygon shape, by its edges and vertices.
 */
public class Face {

    /**
     * Both lists start empty and are filled by code outside this class.
     */
    ArrayList<Edge> edges = new ArrayList<>();
    ArrayList<Vertice> vertices = new ArrayList<>();
}
