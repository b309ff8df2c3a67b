/*
 * Groups a face's edges and vertices in two package-visible lists.
 */
package net.zalvevex.Visualizers.InBloom;

import java.util.ArrayList;

public class Face {
	ArrayList<Edge> edges = new ArrayList<>();
	ArrayList<Vertice> vertices = new ArrayList<>();
}
