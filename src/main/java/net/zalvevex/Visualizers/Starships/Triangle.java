/*
 * Grows random geometry out of triangles: subdivide adds one or two child triangles on an unused
 * edge of a triangle and appends them to the generator's triangles list. Each child gets aligned
 * winding, a colour mixed from its parent's, a fresh normal and a scale shrunk from its parent's,
 * so repeated rounds give smaller outgrowths. Once all three edges are marked used, subdivide does
 * nothing.
 */
package net.zalvevex.Visualizers.Starships;

import java.util.ArrayList;
import java.util.Random;

import net.zalvevex.commonProgram.Colours;

public class Triangle {

   /**
    * Entries start null, and all three must be set before any method here runs. Children store the
    * parent's Vector3f objects, not copies, so moving a shared vertex moves it in both triangles.
    */
   public javax.vecmath.Vector3f[] vertices = new javax.vecmath.Vector3f[3];
   public float[] colour;
   public javax.vecmath.Vector3f normal = new javax.vecmath.Vector3f();
   public float offset = 0;
   public float scale = 1;
   public boolean finished = false;
   /**
    * Flag i covers the edge from vertices[i] to vertices[(i+1) % 3].
    */
   public boolean[] edgeUsed = new boolean[3];
   public Random random = new Random();
   public javax.vecmath.Vector3f up = new javax.vecmath.Vector3f(0,0,1);
   
   /**
    * The normal is (p3 - p1) x (p2 - p1), the reverse of alignWinding's order, so right after
    * alignWinding its z is zero or negative.
    */
   public void updateNormal() {
      javax.vecmath.Vector3f p1 = vertices[0];
      javax.vecmath.Vector3f p2 = vertices[1];
      javax.vecmath.Vector3f p3 = vertices[2];
      javax.vecmath.Vector3f v1 = new javax.vecmath.Vector3f();
      v1.sub(p2,p1);
      javax.vecmath.Vector3f v2 = new javax.vecmath.Vector3f();
      v2.sub(p3,p1);
      normal.cross(v2,v1);

      normal.normalize();

   }

   public void subdivide(SpaceshipGenerator target) {

      ArrayList<Integer> unusedEdges = new ArrayList<Integer>();
      for (int i = 0; i < 3; i++) {
         if (!edgeUsed[i]) {
            unusedEdges.add(i);
         }
      }

      if (unusedEdges.size() == 0) return;
      int edge = unusedEdges.get(random.nextInt(unusedEdges.size()));

      javax.vecmath.Vector3f p1 = vertices[edge];
      javax.vecmath.Vector3f p2 = vertices[(edge+1) % 3];
      javax.vecmath.Vector3f p3 = vertices[(edge+2) % 3];

      javax.vecmath.Vector3f v1 = new javax.vecmath.Vector3f();
      v1.sub(p2,p1);
      javax.vecmath.Vector3f v2 = new javax.vecmath.Vector3f();
      v2.sub(p3,p1);
      float winding = v1.dot(v2);

      javax.vecmath.Vector3f midPoint = new javax.vecmath.Vector3f();
      midPoint.add(p1, p2);
      midPoint.scale(.5f);

      javax.vecmath.Vector3f towards = new javax.vecmath.Vector3f();
      towards.add(v1);

      javax.vecmath.Vector3f newPoint = new javax.vecmath.Vector3f();
      newPoint.cross(v1,v2);

      if (newPoint.z < 0) {
         javax.vecmath.Vector3f temp = vertices[1];
      }
      if (winding > 0) {
         newPoint.cross(towards,up);
      } else {
         newPoint.cross(up,towards);
      }
      // The offset is the edge vector crossed with +z, which is perpendicular to the edge and as
      // long as it; for p1 (0,0,0) and p2 (4,0,0) it is (0,-4,0).
      newPoint.cross(towards,up);

      // The factor falls in [0.5, 1.1) and is multiplied by the parent scale; with scale 1 and
      // nextFloat 0.5 it is 0.8, which makes the offset (0,-3.2,0).
      float newScale = scale * (0.5f + (random.nextFloat() * 0.6f));

      newPoint.scale(newScale);

      // About one time in three, a single child spans the whole edge, with its apex at the offset
      // midpoint lifted by up to 1 in z.
      if (random.nextFloat() > 0.666f) {
         midPoint.add(newPoint);
         midPoint.z = midPoint.z + random.nextFloat();
         Triangle triangle1 = new Triangle();
         triangle1.vertices[0] = p1;
         triangle1.vertices[1] = p2;
         triangle1.vertices[2] = midPoint;
         triangle1.alignWinding();
         triangle1.colour = Colours.randomColour();
         triangle1.scale = newScale;
         triangle1.setColour(colour);
         triangle1.updateNormal();
         target.triangles.add(triangle1);
         edgeUsed[edge] = true;
      } else {
         // Otherwise two children meet at the midpoint, each with its apex over the quarter point
         // nearer its own endpoint: (1,0,0) and (3,0,0) in the example, before the offset and lift
         // are added.
         javax.vecmath.Vector3f newMid1 = new javax.vecmath.Vector3f();
         newMid1.add(p1, midPoint);
         newMid1.scale(0.5f);
         newMid1.add(newPoint);
         newMid1.z = newMid1.z + random.nextFloat();

         javax.vecmath.Vector3f newMid2 = new javax.vecmath.Vector3f();
         newMid2.add(p2, midPoint);
         newMid2.scale(0.5f);
         newMid2.add(newPoint);
         newMid2.z = newMid2.z + random.nextFloat();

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

   public void setColour(float[] c) {
      colour = Colours.blend(c, Colours.randomColour(),0.3f);

   }

   /** Swaps the last two vertices when the triangle faces away from +z. */
   public void alignWinding() {
      javax.vecmath.Vector3f p1 = vertices[0];
      javax.vecmath.Vector3f p2 = vertices[1];
      javax.vecmath.Vector3f p3 = vertices[2];
      javax.vecmath.Vector3f v1 = new javax.vecmath.Vector3f();
      v1.sub(p2,p1);
      javax.vecmath.Vector3f v2 = new javax.vecmath.Vector3f();
      v2.sub(p3,p1);
      javax.vecmath.Vector3f up = new javax.vecmath.Vector3f();
      up.cross(v1,v2);
      if (up.z < 0) {
         javax.vecmath.Vector3f temp = vertices[1];
         vertices[1] = vertices[2];
         vertices[2] = temp;
      }
   }
}
