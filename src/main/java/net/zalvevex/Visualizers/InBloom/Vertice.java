package net.zalvevex.Visualizers.InBloom;

import java.util.ArrayList;

import javax.a.j;

/**
 * Mesh vertex that keeps the edges and faces touching it, so shared geometry can be walked.
 */
public class Vertice {
    j position;
    ArrayList<Edge> edges = new ArrayList<>();
    ArrayList<Face> faces = new ArrayList<>();


    public Vertice(j position){
        this.position = position;
    }

}
