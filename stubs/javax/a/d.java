// Small stand-in for a renamed vector-math library (javax.a.d = a quaternion x, y, z, w). Only the
// members the project calls, written from its callers.
package javax.a;

public class d {
    float x, y, z, w;

    /** set(x, y, z, w) */
    public void a(float x, float y, float z, float w) { this.x = x; this.y = y; this.z = z; this.w = w; }

    /** Rotation of the axis (normalised here) by the angle; zero when the axis is zero. */
    public void a(a_2 r) {
        float len = (float) Math.sqrt(r.x * r.x + r.y * r.y + r.z * r.z);
        if (len < 1e-6f) { a(0, 0, 0, 0); return; }
        float s = (float) Math.sin(r.angle / 2) / len;
        a(r.x * s, r.y * s, r.z * s, (float) Math.cos(r.angle / 2));
    }

    /** this = this * q */
    public void a(d q) {
        a(w * q.x + x * q.w + y * q.z - z * q.y,
          w * q.y + y * q.w + z * q.x - x * q.z,
          w * q.z + z * q.w + x * q.y - y * q.x,
          w * q.w - x * q.x - y * q.y - z * q.z);
    }

    /** normalise in place; a zero quaternion stays zero */
    public void a() {
        float n = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        if (n > 0) a(x / n, y / n, z / n, w / n);
    }
}
