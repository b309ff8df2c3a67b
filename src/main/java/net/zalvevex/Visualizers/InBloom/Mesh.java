/*
 * Builds a one-triangle mesh with full connectivity: three vertices, three edges that each list
 * the triangle, and the triangle pointing back to its edges. phase is the longest edge length;
 * here the edges measure 1.0, 0.86 and 0.86, so phase is 1.0. Calling build again appends another
 * copy.
 */
package net.zalvevex.Visualizers.InBloom;

import java.util.ArrayList;
import java.util.Random;

import javax.vecmath.Vector3f;

public class Mesh {
	ArrayList<Triangle> triangles = new ArrayList<>();
	ArrayList<Vertice> vertices = new ArrayList<>();
	ArrayList<Edge> edges = new ArrayList<>();
	Random random = new Random();

	public void build() {
		Vertice[] v = new Vertice[] {
				new Vertice(new Vector3f(-0.5f,0,0)),
				new Vertice(new Vector3f(0.5f,0,0)),
				new Vertice(new Vector3f(0,0,0.7f))
		};
		vertices.add(v[0]);
		vertices.add(v[1]);
		vertices.add(v[2]);
		Edge[] e = new Edge[] {
				new Edge(v[0],v[1]),
				new Edge(v[1],v[2]),
				new Edge(v[2],v[0])
		};
		edges.add(e[0]);
		edges.add(e[1]);
		edges.add(e[2]);
		Triangle t = new Triangle(v[0],v[1],v[2]);
		t.setEdges(e[0],e[1],e[2]);
		triangles.add(t);
		e[0].triangles.add(t);
		e[1].triangles.add(t);
		e[2].triangles.add(t);
		t.phase = Math.max(e[0].computeLength(),Math.max(e[1].computeLength(), e[2].computeLength()));
	}
}
