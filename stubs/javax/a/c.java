// Small stand-in for a renamed vector-math library (javax.a.c = a 4x4 matrix holding a rotation).
// Only the members the project calls, written from its callers.
package javax.a;

public class c {
    final b r = new b();

    /** Rotation from the (unit) quaternion q; no translation. */
    public void a(d q) {
        float x = q.x, y = q.y, z = q.z, w = q.w;
        r.set(1 - 2 * (y * y + z * z), 2 * (x * y - w * z), 2 * (x * z + w * y),
              2 * (x * y + w * z), 1 - 2 * (x * x + z * z), 2 * (y * z - w * x),
              2 * (x * z - w * y), 2 * (y * z + w * x), 1 - 2 * (x * x + y * y));
    }

    /** Copies the matrix out into out[16], column-major as GL_Matrix and android.opengl.Matrix use. */
    public void a(float[] out) {
        java.util.Arrays.fill(out, 0, 16, 0f);
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++) out[col * 4 + row] = r.m[row * 3 + col];
        out[15] = 1;
    }
}
