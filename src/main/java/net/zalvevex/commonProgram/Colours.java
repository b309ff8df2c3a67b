package net.zalvevex.commonProgram;

import java.util.Random;

public class Colours {
    /**
     * Black has alpha 0, so it is fully transparent when blended, unlike the other colours.
     */
    public static float[] black = {0,0,0,0};
    public static float[] white = {1, 1,1,1};
    public static float[] red = {1,0,0,1};
    public static float[] green = {0,1,0,1};
    public static float[] paleGreen = {0.6f,1,0.6f,1};
    public static float[] forestGreen = {0.2f,0.6f,0.2f,1};
    public static float[] mossGreen = {0.1f,0.4f,0.1f,1};
    public static float[] darkGreen = {0,0.3f,0,1};
    public static float[] navy = {0,0,0.3f,1};
    public static float[] blue = {0,0,1,1};
    public static float[] paleBlue = {0.6f,0.6f,1, 1};
    public static float[] grey = {0.5f,0.5f,0.5f,1};
    public static float[] lightGrey = {0.9f,0.9f,0.9f,1};
    public static float[] magenta = {0.9f,0.3f,0.9f, 1};
    public static float[] paleYellow =  {1f,1f,0.7f,1};
    public static float[] pink = {1,0.8f,0.8f,1};
    public static float[] orange = {0.9f,0.5f,0.1f,1};
    public static float[] brown = {0.6f,0.3f,0.0f,1};
    /**
     * These arrays are shared and mutable; writing into one changes it for every user.
     */
    public static float[] skyBlue = {0.529f, 0.808f, 0.922f, 1};
    public static float[] jumperColour = {1, 1, 0, 1};

    /* Return a random colour (with alpha channel set to 1) */
    static Random random = new Random();
    public static float[] randomColour(){
        // Each channel falls in 0 inclusive to 1 exclusive.
        return new float[]{random.nextFloat(), random.nextFloat(), random.nextFloat(), 1f};
    }

    /* Converts an HSV colour (h, s, v in the range 0-1) to an RGBA colour.
     * Returns a four-element array with alpha set to 1. */
    public static float[] fromHsv(float h, float s, float v) {
        float[] out = new float[4];
        out[3] = 1;
        // Zero saturation is grey, so all channels take the value directly.
        if (s == 0) {
            out[0] = out[1] = out[2] = v;
            return out;
        }
        // Keeps only the fractional hue, so 1.25 and -0.75 both act as 0.25.
        h -= (float)Math.floor(h);
        h *= 6;
        // Hue sector 0..5; for example h = 0.5 gives 3.0, sector 3, a blue-leaning cyan.
        int i = (int)h;

        float f = h - (float)Math.floor(h);
        float p = v * (1 - s);
        float q = v * (1 - s * f);
        float t = v * (1 - s * (1 - f));
        // An out-of-range sector, such as from a NaN hue, leaves the RGB channels at zero.
        switch (i) {
            case 0:
                out[0] = v; out[1] = t; out[2] = p;
                break;
            case 1:
                out[0] = q; out[1] = v; out[2] = p;
                break;
            case 2:
                out[0] = p; out[1] = v; out[2] = t;
                break;
            case 3:
                out[0] = p; out[1] = q; out[2] = v;
                break;
            case 4:
                out[0] = t; out[1] = p; out[2] = v;
                break;
            case 5:
                out[0] = v; out[1] = p; out[2] = q;
                break;
        }
        return out;
    }

    /* Return a copy of the input float[] in new float[]. */
    public static float[] copyOf(float[] source){
        // Always copies exactly four elements; shorter input throws and longer input is truncated.
        float[] result = new float[4];
        result[0] = source[0];
        result[1] = source[1];
        result[2] = source[2];
        result[3] = source[3];
        return result;
    }

    /* Return a new float[] contining a linear interpolation between 'from' and 'to', moving a proportion (mix) of the way. Alpha is set to 1. */
    public static float[] blend(float[] from, float[] to, float mix){
        float[] result = new float[4];
        // A mix of 0 returns from, 1 returns to; for 0.25 each channel moves a quarter of the way.
        result[0] = from[0] * (1f - mix) + to[0] * mix;
        result[1] = from[1] * (1f - mix) + to[1] * mix;
        result[2] = from[2] * (1f - mix) + to[2] * mix;
        result[3] = 1f;
        return result;
    }

    /* Lighten an RGB value by raising every channel by half of (1 - its current value); alpha is set to 1 */
    public static float[] lighten(float[] from){
        // Moves each channel halfway to 1; for example 0.4 becomes 0.7.
        return new float[]{
                from[0] + (1f - from[0])/2f,
                from[1] + (1f - from[1])/2f,
                from[2] + (1f - from[2])/2f,
                1f
        };
    }

    /* Return a new float[] contining a linear interpolation between 'from' and 'to', including alpha */
    public static float[] blendWithAlpha(float[] from, float[] to, float mix){
        float[] result = new float[4];
        result[0] = from[0] * (1f - mix) + to[0] * mix;
        result[1] = from[1] * (1f - mix) + to[1] * mix;
        result[2] = from[2] * (1f - mix) + to[2] * mix;
        // Unlike blend, alpha is interpolated too rather than forced to 1.
        result[3] = from[3] * (1f - mix) + to[3] * mix;
        return result;
    }


}
