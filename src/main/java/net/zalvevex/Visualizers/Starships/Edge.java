package net.zalvevex.Visualizers.Starships;

/**
 * Represents a Boundary Edge in a mesh or polygon shape.
 */
public class Edge {
}
