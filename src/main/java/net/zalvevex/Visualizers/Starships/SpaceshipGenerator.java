/*
 * Builds a random, mirror-symmetric ship from triangles and draws it. generate seeds the shared
 * triangle list with one thin triangle and calls subdivide on a randomly picked triangle 100
 * times. It then measures the bounds, including each vertex mirrored in x, and derives a scale and
 * centre that fit the shape into a 2-unit box. Finally it records the lowest scaled vertices in
 * the ship's buckets. The draw methods read the same list and draw every triangle twice, once as
 * stored and once with x negated.
 */
package net.zalvevex.Visualizers.Starships;

import java.util.ArrayList;
import java.util.Random;

import javax.vecmath.Vector3f;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.specificProgram.GL_Wrapper;

public class SpaceshipGenerator {
    /**
     * Shared by generate, computeBounds, bucketVertices and both draw methods; generate appends to
     * it and nothing here clears it, so repeated calls build on the earlier shape.
     */
    ArrayList<Triangle> triangles = new ArrayList<>();
    /**
     * Index 0 holds the minimum corner and index 1 the maximum corner, both filled by
     * computeBounds.
     */
    public Vector3f [] bounds = new Vector3f[2];
    Random random = new Random();
    public Starship generate(float [] colour)
    {
        // create a thin triangle
        Triangle t = new Triangle();
        t.vertices[0] = new Vector3f(-0.25f,-.5f,0);
        t.vertices[1] = new Vector3f(0.25f,-.5f,0);
        // The apex height lies in [0, 5), while the base runs from x -0.25 to 0.25 at y -0.5.
        float height = random.nextFloat()*5f;
        t.vertices[2] = new Vector3f(0,height,0);
        t.colour = colour;
        t.alignWinding();
        t.updateNormal();
        // A fourth root, so a height of 1.6 gives a scale of about 1.125 and a height of 0 gives
        // 0.
        t.scale = (float) Math.pow(height,0.25);
        triangles.add(t);
        for(int i = 0; i < 100; i++) {
            // The index is drawn from the list's current size on each pass, so any triangle in the
            // list can be picked.
            int which = random.nextInt(triangles.size());
            triangles.get(which).subdivide(this);
        }
        computeBounds();
        Starship starship = new Starship();
        // a and b map the x and y extents onto 2 units, and the smaller one is kept so both axes
        // fit; an x extent of 0.5 and a y extent of 4 give a = 4, b = 0.5 and a scale of 0.5.
        float a = 2.0f/(bounds[1].x-bounds[0].x);
        float b = 2.0f/(bounds[1].y-bounds[0].y);
        starship.scale = a;
        if (a > b) starship.scale = b;
        starship.inverseScale = 1.0f/starship.scale;
        // Because computeBounds mirrors x, the minimum x is the negated maximum and this centre
        // works out to 0.
        starship.centerX = (bounds[0].x + bounds[1].x)/2.0f;
        starship.centerY = (bounds[0].y + bounds[1].y)/2.0f;
        bucketVertices(starship);
        return starship;

    }

    public void computeBounds()
    {
        // Starting from infinities lets the first vertex set every component; with no triangles
        // the bounds stay infinite.
        bounds[0] = new Vector3f(Float.POSITIVE_INFINITY,Float.POSITIVE_INFINITY,Float.POSITIVE_INFINITY );
        bounds[1] = new Vector3f(Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY,Float.NEGATIVE_INFINITY );
        for(Triangle t : triangles)
        {
            for(Vector3f v : t.vertices)
            {
                if (v.x < bounds[0].x) bounds[0].x = v.x;
                if (v.y < bounds[0].y) bounds[0].y = v.y;
                if (v.z < bounds[0].z) bounds[0].z = v.z;

                if (v.x > bounds[1].x) bounds[1].x = v.x;
                if (v.y > bounds[1].y) bounds[1].y = v.y;
                if (v.z > bounds[1].z) bounds[1].z = v.z;

                // the ship is drawn mirrored in x, so include the mirrored vertex too
                if (-v.x < bounds[0].x) bounds[0].x = -v.x;
                if (-v.x > bounds[1].x) bounds[1].x = -v.x;

            }
        }

    }

    public void bucketVertices(Starship starship)
    {
        // Truncating inverseScale + 1 gives the bucket count, so an inverseScale of 2.5 yields 3
        // buckets.
        int buckets = (int)(starship.inverseScale+1);
        starship.buckets = new Vector3f[buckets];

        for(Triangle t : triangles)
        {
           for(Vector3f v : t.vertices)
           {
               // Each vertex fills the first empty bucket, or else replaces the first bucket whose
               // stored y is above the vertex's centred, scaled y. With buckets at y 0.3 and -0.1,
               // a vertex at 0.0 replaces the first; a vertex that beats none is dropped.
               for(int i = 0; i < buckets; i++) {
                   if (starship.buckets[i] == null) {
                       starship.buckets[i] = new Vector3f(v);
                       starship.buckets[i].x -= starship.centerX;
                       starship.buckets[i].y -= starship.centerY;
                       // Vector3f.scale multiplies all three components, so z is scaled along with
                       // x and y.
                       starship.buckets[i].scale(starship.scale);
                       break;
                   } else {
                       if ((v.y-starship.centerY)*starship.scale < starship.buckets[i].y) {
                           starship.buckets[i] = new Vector3f(v);
                           starship.buckets[i].x -= starship.centerX;
                           starship.buckets[i].y -= starship.centerY;
                           starship.buckets[i].scale(starship.scale);
                           break;
                       }
                   }
               }

           }
        }
    }

    public void drawTriangles(GL_Wrapper wrapper, AudioLab_Scene scene, Starships starships, float[] modelMatrix)
    {
        GL_Matrix.multiply(starships.viewProjectionMatrix, modelMatrix);
        GL_Matrix.multiply(starships.viewMatrix, modelMatrix);
        wrapper.enable(GL_Wrapper.DEPTH_TEST);
        for(Triangle t : triangles)
        {
            // Vector3f.get copies into these fresh arrays, so negating x below never alters the
            // stored vertices.
            float[] p1 = new float[3];
            float[] p2 = new float[3];
            float[] p3 = new float[3];
            float[] normal = new float[3];
            t.vertices[0].get(p1);
            t.vertices[1].get(p2);
            t.vertices[2].get(p3);
            t.normal.get(normal);
            float[] lightDirectionWorldSpace = new float[3];
            lightDirectionWorldSpace[0] = (float) (1000f*Math.sin(scene.elapsedMillis/1000f));
            lightDirectionWorldSpace[1] = (float) (1000f*Math.cos((scene.elapsedMillis/1000f)));
            lightDirectionWorldSpace[2] = -100.0f;
            lightDirectionWorldSpace[1] = 1000.0f;
            starships.triangleShape.draw(wrapper,p1, p2, p3, t.colour, modelMatrix);
            // draw the mirrored half
            p1[0] = -p1[0];
            p2[0] = -p2[0];
            p3[0] = -p3[0];
            normal[0] = -normal[0];
            starships.triangleShape.draw(wrapper,p1, p2, p3, t.colour, modelMatrix);
        }
    }

    public void drawTrianglesNormal(GL_Wrapper wrapper, AudioLab_Scene scene, Starships starships, float[] modelMatrix)
    {
        GL_Matrix.multiply(starships.viewProjectionMatrix, modelMatrix);
        GL_Matrix.multiply(starships.viewMatrix, modelMatrix);
        wrapper.enable(GL_Wrapper.DEPTH_TEST);
        for(Triangle t : triangles)
        {
            float[] p1 = new float[3];
            float[] p2 = new float[3];
            float[] p3 = new float[3];
            float[] normal = new float[3];
            t.vertices[0].get(p1);
            t.vertices[1].get(p2);
            t.vertices[2].get(p3);
            t.normal.get(normal);
            float[] lightDirectionWorldSpace = new float[3];
            lightDirectionWorldSpace[0] = (float) (1000f*Math.sin(scene.elapsedMillis/1000f));
            lightDirectionWorldSpace[1] = (float) (1000f*Math.cos((scene.elapsedMillis/1000f)));
            lightDirectionWorldSpace[2] = -100.0f;
            lightDirectionWorldSpace[1] = 1000.0f;
            // Unlike drawTriangles, this passes the face normal, whose x is negated for the
            // mirrored half so the normal matches the flipped triangle.
            starships.triangleNormalShape.draw(wrapper,p1, p2, p3, normal, t.colour, modelMatrix);
            // draw the mirrored half
            p1[0] = -p1[0];
            p2[0] = -p2[0];
            p3[0] = -p3[0];
            normal[0] = -normal[0];
            starships.triangleNormalShape.draw(wrapper,p1, p2, p3, normal, t.colour, modelMatrix);
        }
    }





    /**
     * Holds the fit scale and its inverse, the centre the vertices are shifted by, and the
     * bucketed vertices.
     */
    public static class Starship
    {
        public float scale;
        public float inverseScale;
        float centerX;
        float centerY;
        /**
         * Stays null until bucketVertices allocates it.
         */
        public Vector3f []buckets = null;

    }

}
