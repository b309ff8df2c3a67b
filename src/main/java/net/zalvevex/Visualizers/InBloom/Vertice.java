/*
 * Mesh corner holding its position plus the edges and faces that meet there, both lists starting
 * empty.
 */
package net.zalvevex.Visualizers.InBloom;

import java.util.ArrayList;

import javax.vecmath.Vector3f;

public class Vertice {
    Vector3f position;
    ArrayList<Edge> edges = new ArrayList<>();
    ArrayList<Face> faces = new ArrayList<>();


    /**
     * Stores the given vector by reference, not a copy.
     */
    public Vertice(Vector3f position){
        this.position = position;
    }

}
