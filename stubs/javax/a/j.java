// Small stand-in for a renamed vector-math library (javax.a.j = a 3D vector, fields a, b, c read
// as x, y, z). Only the members the project calls, written from its callers.
package javax.a;

public class j extends f {
    public j() {}
    public j(float x, float y, float z) { a(x, y, z); }
    public j(j v) { a(v); }

    /** this = v1 x v2 (cross product) */
    public void a(j v1, j v2) { a(v1.b * v2.c - v1.c * v2.b, v1.c * v2.a - v1.a * v2.c, v1.a * v2.b - v1.b * v2.a); }
    /** dot product */
    public float a(j v) { return a * v.a + b * v.b + c * v.c; }
    /** length */
    public float a() { return (float) Math.sqrt(a(this)); }
    /** normalise in place */
    public void b() { a(1f / a()); }
}
