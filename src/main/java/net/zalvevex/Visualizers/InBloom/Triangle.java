/*
 * Holds one mesh triangle: its three Vertice corners, its three Edges, and per-triangle values
 * such as centre, normal, offset, scale, phase and flags, each triangle with its own Random.
 */
package net.zalvevex.Visualizers.InBloom;

import java.util.Random;

import javax.vecmath.Vector3f;

public class Triangle {
    public Vertice[] vertices = new Vertice[3];
    public Edge[] edges = new Edge[3];
    public Vector3f centre = new Vector3f();
    public float offset = 0;
    public float scale = 1;
    public boolean flagged = false;
    public boolean[] edgeFlags = new boolean[3];
    public float phase = 0;
    public Random random = new Random();
    public Vector3f normal = new Vector3f(0,0,1);
    /**
     * Sets only the corners; edges stay null until setEdges is called.
     */
    public Triangle(Vertice v1, Vertice v2, Vertice v3){
        vertices[0] = v1;
        vertices[1] = v2;
        vertices[2] = v3;
    }

    public void setEdges(Edge e1, Edge e2, Edge e3){
        edges[0] = e1;
        edges[1] = e2;
        edges[2] = e3;
    }
}
