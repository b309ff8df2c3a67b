// Small stand-in for a renamed vector-math library (javax.a.i = a 2D vector, fields a, b read as
// x, y). Only the members the project calls, written from its callers.
package javax.a;

public class i {
    public float a, b;

    public i() {}
    public i(float x, float y) { a = x; b = y; }

    /** normalise in place */
    public void a() { a(1f / (float) Math.sqrt(a * a + b * b)); }
    /** this *= s */
    public void a(float s) { a *= s; b *= s; }
}
