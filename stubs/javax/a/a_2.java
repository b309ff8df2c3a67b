// Small stand-in for a renamed vector-math library (javax.a.a_2 = an axis and an angle in
// radians). Only the members the project calls, written from its callers.
package javax.a;

public class a_2 {
    float x, y, z = 1, angle;

    public a_2() {}
    public a_2(float x, float y, float z, float angle) { a(x, y, z, angle); }
    public a_2(j axis, float angle) { a(axis.a, axis.b, axis.c, angle); }

    /** set(x, y, z, angle) */
    public void a(float x, float y, float z, float angle) { this.x = x; this.y = y; this.z = z; this.angle = angle; }
}
