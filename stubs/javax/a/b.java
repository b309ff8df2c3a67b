// Small stand-in for a renamed vector-math library (javax.a.b = a 3x3 rotation matrix, row-major).
// Only the members the project calls, written from its callers.
package javax.a;

public class b {
    final float[] m = new float[9];

    /** Rotation of the axis (normalised here) by the angle; identity when the axis is zero. */
    public void a(a_2 r) {
        float len = (float) Math.sqrt(r.x * r.x + r.y * r.y + r.z * r.z);
        if (len < 1e-6f) { set(1, 0, 0, 0, 1, 0, 0, 0, 1); return; }
        float x = r.x / len, y = r.y / len, z = r.z / len;
        float s = (float) Math.sin(r.angle), c = (float) Math.cos(r.angle), t = 1 - c;
        set(t * x * x + c, t * x * y - s * z, t * x * z + s * y,
            t * x * y + s * z, t * y * y + c, t * y * z - s * x,
            t * x * z - s * y, t * y * z + s * x, t * z * z + c);
    }

    /** Transforms v in place: v = M v. */
    public void a(f v) {
        v.a(m[0] * v.a + m[1] * v.b + m[2] * v.c, m[3] * v.a + m[4] * v.b + m[5] * v.c, m[6] * v.a + m[7] * v.b + m[8] * v.c);
    }

    void set(float... v) { System.arraycopy(v, 0, m, 0, 9); }
}
