package net.zalvevex.Visualizers.Starships;

import java.util.ArrayList;
import java.util.Random;

import javax.a.f;

import net.zalvevex.commonProgram.Colours;

/**
 * A face of a generated ship, with three shared vertex objects; subdivide adds child faces to the
 * generator's list.
 */
public class Triangle {

   public javax.a.j[] vertices = new javax.a.j[3];
   public float[] colour;
   public javax.a.j normal = new javax.a.j();
   public float offset = 0;
   public float scale = 1;
   public boolean finished = false;
   /**
    * One flag per edge, indexed by the edge's first vertex; an edge with its flag set is never
    * picked again.
    */
   public boolean[] edgeUsed = new boolean[3];
   public Random random = new Random();
   public javax.a.j up = new javax.a.j(0,0,1);
   
   public void updateNormal() {
      javax.a.j p1 = vertices[0];
      javax.a.j p2 = vertices[1];
      javax.a.j p3 = vertices[2];
      javax.a.j v1 = new javax.a.j();
      v1.b(p2,p1);
      javax.a.j v2 = new javax.a.j();
      v2.b(p3,p1);
      // The result depends on the order of v2 and v1, so swapping vertices in alignWinding flips
      // this vector.
      normal.a(v2,v1);

      normal.b();

   }

   /**
    * Adds one or two child faces on a randomly chosen unused edge and marks that edge used; does
    * nothing once all three edges are used.
    */
   public void subdivide(SpaceshipGenerator target) {

      ArrayList<Integer> unusedEdges = new ArrayList<Integer>();
      for (int i = 0; i < 3; i++) {
         if (!edgeUsed[i]) {
            unusedEdges.add(i);
         }
      }

      if (unusedEdges.size() == 0) return;
      int edge = unusedEdges.get(random.nextInt(unusedEdges.size()));

      javax.a.j p1 = vertices[edge];
      // Modulo 3 wraps the index, so edge 2 runs from vertex 2 back to vertex 0.
      javax.a.j p2 = vertices[(edge+1) % 3];
      javax.a.j p3 = vertices[(edge+2) % 3];

      javax.a.j v1 = new javax.a.j();
      v1.b(p2,p1);
      javax.a.j v2 = new javax.a.j();
      v2.b(p3,p1);
      float winding = v1.a(v2);

      javax.a.j midPoint = new javax.a.j();
      midPoint.a((f) p1, (f) p2);
      midPoint.a(.5f);

      javax.a.j towards = new javax.a.j();
      towards.b(v1);

      javax.a.j newPoint = new javax.a.j();
      newPoint.a(v1,v2);

      if (newPoint.c < 0) {
         javax.a.j temp = vertices[1];
      }
      if (winding > 0) {
         newPoint.a(towards,up);
      } else {
         newPoint.a(up,towards);
      }
      newPoint.a(towards,up);

      // The factor lies in [0.5, 1.1), so a child can end up slightly larger than its parent, e.g.
      // scale 1 gives 0.5 up to 1.1.
      float newScale = scale * (0.5f + (random.nextFloat() * 0.6f));

      newPoint.a(newScale);

      // This branch is taken about a third of the time and adds one child; the other branch adds
      // two.
      if (random.nextFloat() > 0.666f) {
         midPoint.b((f) newPoint);
         // The added height lies in [0, 1).
         midPoint.c = midPoint.c + random.nextFloat();
         Triangle triangle1 = new Triangle();
         triangle1.vertices[0] = p1;
         triangle1.vertices[1] = p2;
         // The children reuse p1 and p2 as the same objects, so moving a shared vertex later moves
         // every face that holds it.
         triangle1.vertices[2] = midPoint;
         triangle1.alignWinding();
         triangle1.colour = Colours.randomColour();
         triangle1.scale = newScale;
         // This overwrites the random colour set just before it with a blend of the parent colour.
         triangle1.setColour(colour);
         triangle1.updateNormal();
         target.triangles.add(triangle1);
         edgeUsed[edge] = true;
      } else {
         javax.a.j newMid1 = new javax.a.j();
         newMid1.a((f) p1, (f) midPoint);
         newMid1.a(0.5f);
         newMid1.b((f) newPoint);
         newMid1.c = newMid1.c + random.nextFloat();

         javax.a.j newMid2 = new javax.a.j();
         newMid2.a((f) p2, (f) midPoint);
         newMid2.a(0.5f);
         newMid2.b((f) newPoint);
         newMid2.c = newMid2.c + random.nextFloat();

         Triangle triangle1 = new Triangle();
         triangle1.vertices[0] = p1;
         triangle1.vertices[1] = midPoint;
         triangle1.vertices[2] = newMid1;
         triangle1.alignWinding();
         triangle1.colour = Colours.randomColour();
         triangle1.scale = newScale;
         triangle1.setColour(colour);
         triangle1.updateNormal();

         target.triangles.add(triangle1);

         Triangle triangle2 = new Triangle();
         triangle2.vertices[0] = p2;
         triangle2.vertices[1] = midPoint;
         triangle2.vertices[2] = newMid2;
         triangle2.alignWinding();
         triangle2.colour = Colours.randomColour();
         triangle2.scale = newScale;
         triangle2.setColour(colour);
         triangle2.updateNormal();

         target.triangles.add(triangle2);

      }
      edgeUsed[edge] = true;

   }

   /**
    * Each call picks a new random colour, so two calls with the same input give different results.
    */
   public void setColour(float[] c) {
      colour = Colours.blend(c, Colours.randomColour(),0.3f);

   }

   /** Swaps the last two vertices when the triangle faces away from +z. */
   public void alignWinding() {
      javax.a.j p1 = vertices[0];
      javax.a.j p2 = vertices[1];
      javax.a.j p3 = vertices[2];
      javax.a.j v1 = new javax.a.j();
      v1.b(p2,p1);
      javax.a.j v2 = new javax.a.j();
      v2.b(p3,p1);
      javax.a.j up = new javax.a.j();
      up.a(v1,v2);
      if (up.c < 0) {
         javax.a.j temp = vertices[1];
         vertices[1] = vertices[2];
         vertices[2] = temp;
      }
   }
}
