package net.zalvevex.Visualizers.Starships;

import net.zalvevex.commonProgram.ArrayBuffer;

public class NebulaeShape {
    /**
     * Shader program for the nebulae
     */

    public String shaderPath = "/common/shaders/starships/nebulae.glsl";


    private float[] trianglePositions = {
            -1.0f, 1.0f, 0.0f,
            3.0f, 1.0f, 0.0f,
            -1.0f, -3.0f, 0.0f
    };

    private float[] quadPositions = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };
    ArrayBuffer quadBuffer = new ArrayBuffer();

    /**
     * Holds depth and colour for one nebula and sorts the deepest first.
     */
    public static class Nebulae implements Comparable {
        /**
         * Class to hold and manage bodies
         */
        public float depth;
        public float[] colour = new float[3];

        /**
         * Returns 0 for equal depths, so the ordering is symmetric for ties.
         */
        public int compareByDepth(Nebulae otherBody) {
            //Sorts largest depth first
            return Float.compare(otherBody.depth, this.depth);
        }

        @Override
        public int compareTo(Object other) {
            return this.compareByDepth((Nebulae) other);
        }
    }
}
