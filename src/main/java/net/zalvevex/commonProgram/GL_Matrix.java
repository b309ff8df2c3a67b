package net.zalvevex.commonProgram;

import android.opengl.Matrix;

import javax.vecmath.Matrix4f;

/**
 * Column-major 4x4 float matrices laid out like android.opengl.Matrix. Every method returns a new
 * array and leaves its inputs untouched.
 */
public class GL_Matrix {

    public static float[] identity() {
        float[] r = new float[16];
        Matrix.setIdentityM(r, 0);
        return r;
    }

    // m·T
    public static float[] translate(float[] m, float x, float y, float z) {
        float[] r = new float[16];
        // r = m·T, so the translation acts on a point before m's own transforms do.
        Matrix.translateM(r, 0, m, 0, x, y, z);
        return r;
    }

    // m·S
    public static float[] scale(float[] m, float x, float y, float z) {
        float[] r = new float[16];
        Matrix.scaleM(r, 0, m, 0, x, y, z);
        return r;
    }

    // m·R, the angle in radians about the axis (x,y,z)
    public static float[] rotate(float[] m, float angle, float x, float y, float z) {
        float[] r = new float[16];
        // rotateM takes degrees, so the radians are converted first; π/2 becomes 90.
        Matrix.rotateM(r, 0, m, 0, (float) Math.toDegrees(angle), x, y, z);
        return r;
    }

    // a·b
    public static float[] multiply(float[] a, float[] b) {
        float[] r = new float[16];
        Matrix.multiplyMM(r, 0, a, 0, b, 0);
        return r;
    }

    public static void invert(float[] src, float[] dst) {
        // Unlike the other methods, this fills the caller's dst instead of returning a new array.
        Matrix.invertM(dst, 0, src, 0);
    }

    // The vecmath matrix m, copied out column by column
    public static float[] fromMatrix4f(Matrix4f m) {
        float[] r = new float[16];
        float[] column = new float[4];
        for (int col = 0; col < 4; col++) {
            // Column-major, so column col lands in r[col*4 .. col*4+3]; a translation column 3
            // ends up in r[12..15].
            m.getColumn(col, column);
            System.arraycopy(column, 0, r, col * 4, 4);
        }
        return r;
    }

    // m·v for a 4-element vector, without the perspective divide
    public static float[] multiplyVector(float[] m, float[] v) {
        float[] r = new float[4];
        // The w of the result is kept as computed; callers divide by it themselves if they need
        // to.
        Matrix.multiplyMV(r, 0, m, 0, v, 0);
        return r;
    }
}
