/*
 * Joins two vertices and keeps the triangles that share it; computeLength returns the distance
 * between the two vertex positions.
 */
package net.zalvevex.Visualizers.InBloom;

import java.util.ArrayList;

import javax.vecmath.Vector3f;

public class Edge {
	public Vertice[] vertices = new Vertice[2];
	public ArrayList<Triangle> triangles = new ArrayList<>();
	public Edge(Vertice v1, Vertice v2) {
		this.vertices[0] = v1;
		this.vertices[1] = v2;
	}
	public float computeLength() {
		Vector3f v1 = new Vector3f();
		v1.sub(vertices[0].position, vertices[1].position);
		return v1.length();
	}
}
