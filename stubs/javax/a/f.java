// Small stand-in for a renamed vector-math library (javax.a.f = a 3-float tuple, fields a, b, c
// read as x, y, z). Only the members the project calls, written from its callers.
package javax.a;

public class f implements Cloneable {
    public float a, b, c;

    /** set(x, y, z) */
    public void a(float x, float y, float z) { a = x; b = y; c = z; }
    /** set(t) */
    public void a(f t) { a(t.a, t.b, t.c); }
    /** this += t */
    public void b(f t) { a(a + t.a, b + t.b, c + t.c); }
    /** this -= t */
    public void c(f t) { a(a - t.a, b - t.b, c - t.c); }
    /** this = t1 + t2 */
    public void a(f t1, f t2) { a(t1.a + t2.a, t1.b + t2.b, t1.c + t2.c); }
    /** this = t1 - t2 */
    public void b(f t1, f t2) { a(t1.a - t2.a, t1.b - t2.b, t1.c - t2.c); }
    /** this *= s */
    public void a(float s) { a(a * s, b * s, c * s); }
    /** this = s * t */
    public void a(float s, f t) { a(s * t.a, s * t.b, s * t.c); }
    /** Copies x, y, z out into out[0..2]. */
    public void a(float[] out) { out[0] = a; out[1] = b; out[2] = c; }

    public Object clone() {
        try { return super.clone(); } catch (CloneNotSupportedException e) { throw new InternalError(e); }
    }
}
