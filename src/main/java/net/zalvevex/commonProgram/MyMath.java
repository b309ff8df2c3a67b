/*
 * Float and integer helpers whose divisions round toward negative infinity; for example
 * floorMod(-7, 3) uses floor(-2.33) = -3 and returns -7 + 9 = 2. clamp takes min and max before
 * value.
 */
package net.zalvevex.commonProgram;

public class MyMath {


    public static float clamp(float min, float max, float value) {
        return Math.max(min, Math.min(max, value));
    }

    public static int floatModulo(float a, int b) {
        int floorDiv = floorDivFloat(a, b);
        return (int) (a - (floorDiv * b));
    }

    public static int floorMod(int a, int b) {
        int floorDiv = floorDiv(a, b);
        return a - (floorDiv * b);
    }

    public static boolean isFinite(float f) {
        return !Float.isNaN(f) && Math.abs(f) != Float.POSITIVE_INFINITY;
    }

    public static int floorDivFloat(float a, int b) {
        return (int) Math.floor(a / b);
    }

    public static int floorDiv(int a, int b) {
        return (int) Math.floor((float) a / (float) b);
    }
}
