package net.zalvevex.commonProgram;

import java.util.Random;

/**
 * 3-D simplex noise: space is split into tetrahedra by skewing the cube grid, and each of the
 * four corners round a point adds a radially fading ramp along its own gradient. Smooth, about
 * zero on average, and always within -1..1.
 */
public class SimplexNoise {
    static final double SKEW = 1.0 / 3.0, UNSKEW = 1.0 / 6.0;
    /** The twelve directions from a cube's centre to the middles of its edges. */
    static final int[][] GRADIENTS = {{1, 1, 0}, {-1, 1, 0}, {1, -1, 0}, {-1, -1, 0}, {1, 0, 1}, {-1, 0, 1},
            {1, 0, -1}, {-1, 0, -1}, {0, 1, 1}, {0, -1, 1}, {0, 1, -1}, {0, -1, -1}};
    /** A fixed shuffle of 0..255, twice over, hashing lattice points to gradients. */
    static final int[] PERMUTATION = new int[512];

    static {
        int[] p = new int[256];
        for (int i = 0; i < 256; i++) p[i] = i;
        // A fixed seed means the same shuffle, and so the same noise, on every run.
        Random random = new Random(1);
        // A Fisher–Yates shuffle: each slot swaps with a random slot at or below it.
        for (int i = 255; i > 0; i--) {
            int k = random.nextInt(i + 1), swap = p[i];
            p[i] = p[k];
            p[k] = swap;
        }
        // Doubled so that a + PERMUTATION[b], with both at most 255, stays within index 510.
        for (int i = 0; i < 512; i++) PERMUTATION[i] = p[i & 255];
    }

    public static double noise(double x, double y, double z) {
        // The lattice cell of the skewed point, and the point's offset from the cell's origin.
        double s = (x + y + z) * SKEW;
        // floor rather than a cast, so negative values round down: -0.5 gives -1, not 0.
        int i = (int) Math.floor(x + s), j = (int) Math.floor(y + s), k = (int) Math.floor(z + s);
        double t = (i + j + k) * UNSKEW;
        // The cell origin is unskewed back into real space before taking the offset.
        double[] d = {x - (i - t), y - (j - t), z - (k - t)};
        // The tetrahedron holding the point is reached by stepping along the axes from the
        // largest offset to the smallest.
        int[] order = {0, 1, 2};
        // A three-entry bubble sort, ordering axes by offset from largest to smallest.
        for (int a = 0; a < 2; a++)
            for (int b = 0; b < 2 - a; b++)
                if (d[order[b]] < d[order[b + 1]]) {
                    int swap = order[b];
                    order[b] = order[b + 1];
                    order[b + 1] = swap;
                }
        int[] corner = {0, 0, 0};
        double sum = 0;
        for (int c = 0; c < 4; c++) {
            // Each step sets one more axis: (0,0,0), then the largest axis, then two axes, and
            // finally (1,1,1).
            if (c > 0) corner[order[c - 1]] = 1;
            // The unskew grows with each corner; for c = 3 the total shift is 0.5.
            double dx = d[0] - corner[0] + c * UNSKEW, dy = d[1] - corner[1] + c * UNSKEW, dz = d[2] - corner[2] + c * UNSKEW;
            double fade = 0.6 - dx * dx - dy * dy - dz * dz;
            // Corners farther away than √0.6 add nothing.
            if (fade <= 0) continue;
            // The & 255 wraps lattice coordinates, so the noise repeats every 256 units along each
            // axis.
            int hash = PERMUTATION[((i + corner[0]) & 255) + PERMUTATION[((j + corner[1]) & 255) + PERMUTATION[(k + corner[2]) & 255]]];
            int[] g = GRADIENTS[hash % 12];
            fade *= fade;
            sum += fade * fade * (g[0] * dx + g[1] * dy + g[2] * dz);
        }
        // 32 scales the summed ramps into the -1..1 range.
        return 32 * sum;
    }
}
