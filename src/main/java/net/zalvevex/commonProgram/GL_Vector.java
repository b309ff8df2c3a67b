package net.zalvevex.commonProgram;

/**
 * Small helpers on float vectors of any length.
 */
public class GL_Vector {

    public static float length(float[] v) {
        float sum = 0;
        for (float f : v) {
            sum += f * f;
        }
        return (float) Math.sqrt(sum);
    }

    // In place; a zero vector is left as it is.
    public static void normalize(float[] v) {
        float l = length(v);
        // Dividing by a zero length would fill v with NaN, so a zero vector is left alone.
        if (l > 0) {
            scale(v, v, 1 / l);
        }
    }

    // out = in·s
    public static void scale(float[] out, float[] in, float s) {
        // out may be in itself, as normalize passes it; it must hold at least in.length floats.
        for (int i = 0; i < in.length; i++) {
            out[i] = in[i] * s;
        }
    }

    public static float[] copy(float[] v) {
        return v.clone();
    }
}
