/*
 * Holds process-wide Android state (context, asset manager, settings) in static fields and builds
 * OpenGL ES textures from assets or from random noise. Each texture loader decodes a bitmap
 * without premultiplied alpha, flips image rows where it loads from a file, and uploads the result
 * to whatever texture is currently bound, so callers must create and bind the texture name first;
 * the returned TextureData carries only the size. startCycle schedules cycleTask on a Handler that
 * reruns every second, reads the cycle settings and advances the "display" entry when the
 * configured interval has passed. assets, settings and context must be assigned before the methods
 * that use them run.
 */
package net.zalvevex.specificProgram;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.Set;

import net.zalvevex.commonProgram.Settings;
import net.zalvevex.commonProgram.Visualizer;

public class GL_Enviroment {

    // GL constants callers read through this class; compile-time constants, so GLES20 (whose
    // static init is native) is never loaded by using GL_Enviroment.
    public static final int GL_TEXTURE_2D = GLES20.GL_TEXTURE_2D, GL_LINEAR = GLES20.GL_LINEAR, GL_REPEAT = GLES20.GL_REPEAT,
            GL_TEXTURE_MAG_FILTER = GLES20.GL_TEXTURE_MAG_FILTER, GL_TEXTURE_MIN_FILTER = GLES20.GL_TEXTURE_MIN_FILTER,
            GL_TEXTURE_WRAP_S = GLES20.GL_TEXTURE_WRAP_S, GL_TEXTURE_WRAP_T = GLES20.GL_TEXTURE_WRAP_T,
            GL_TEXTURE0 = GLES20.GL_TEXTURE0, GL_TRIANGLES = GLES20.GL_TRIANGLES;


    public static String platform = "Android";

    /**
     * Size of an uploaded texture plus a one-element id array; ids refers to the same array as
     * textureId, so a write through either is seen through both. The loaders here fill only width
     * and height.
     */
    public static class TextureData {
        public int width, height;
        public int[] textureId = new int[1];
        public int[] ids = textureId;
    }

    public static int counter;

    /**
     * Returns its argument unchanged; getResource passes names through this, so a resource name is
     * used exactly as given.
     */
    public static String identity(String a) { return a; };
    public static String getResource(String a) { return identity(a); }


    public static int[] textureIds = new int[1];

    public static AssetManager assets;

    /**
     * Prints the stack trace and reports the exception to Crashlytics; callers that use this keep
     * running and usually return null afterwards.
     */
    public static void logError(Exception e) {
        e.printStackTrace();
        Crashlytics.logException(e);
        return;
    }

    public static Context context;

    public static boolean enabled;
    public static Settings settings;
    public static File storageDir;


    /**
     * Opens a path on the file system; a missing file is logged as a critical error and null is
     * returned instead of an exception, so callers must check for null.
     */
    public static InputStream openFile(String file) {

        InputStream is;
        // try to find on disk
        try {
            is = new FileInputStream(file);
            return is;
        } catch (FileNotFoundException e) {
            logError(new Exception(String.format("CRITICAL ERROR - GL_Enviroment.GetFile (file not found) %s ", file)));
        }
        return null;
    }

    static Random random = new Random();

    /**
     * Unlike openAssetOrNull, lets the IOException propagate; assets must already be set or the
     * call fails with a NullPointerException.
     */
    public static InputStream openAsset(String file) throws IOException {
        return assets.open(file);
    }


    public static InputStream open(String file) { return openAssetOrNull(file); }

    /**
     * Logs and returns null when the asset cannot be opened; open delegates here.
     */
    public static InputStream openAssetOrNull(String file) {
        try {
            return assets.open(file);
        } catch (IOException e) {
            logError(e);
        }
        return null;
    }


    /**
     * The gl argument is not used; all the work happens in loadFlippedTexture.
     */
    public static TextureData loadTexture(GL_Wrapper gl, String text) throws IOException {
        TextureData tg;
        tg = loadFlippedTexture(gl, text);
        return tg;
    }

    /**
     * First pass fills each pixel with independent random bytes in red (bits 16-23) and blue (bits
     * 0-7), leaving alpha and green zero.
     */
    public static TextureData createNoiseTexture(GL_Wrapper gl, String name, int g_width, int g_height) {
        int[] buffer = new int[g_width*g_height];
        for (int y=0; y<g_height; y++) {
            int a = y*g_width;
            for (int x=0; x<g_width; x++) {
                buffer[a+x] = (random.nextInt(256) << 16) | random.nextInt(256);
            }
        }
        // Second pass keeps red and blue and copies in channels from the pixel 37 columns left and
        // 17 rows up, wrapping at the edges. For a 64x32 texture, pixel (0,0) takes its alpha and
        // green from pixel (27,15).
        int[] buffer2 = new int[g_width*g_height];
        for (int y=0; y<g_height; y++) {
            int a = y*g_width;
            int b = (y-17);
            if (b < 0) b += g_height;
            if (b >= g_height) b -= g_height;
            b *= g_width;
            for (int x=0; x<g_width; x++) {
                int c = (x-37);
                if (c < 0) c += g_width;
                if (c >= g_width) c -= g_width;
                // Masking with 0xFF and shifting left 24 moves the neighbour's blue into alpha;
                // masking 0x00FF0000 and shifting right 8 moves its red into green.
                buffer2[a+x] = (buffer[a+x] & 0x00FF00FF) | ((buffer[b+c] & 0x000000FF) << 24) | ((buffer[b+c] & 0x00FF0000) >> 8);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(g_width, g_height, Bitmap.Config.ARGB_8888);
        // With premultiplication off, the RGB bytes stay exactly as written even where alpha is
        // low, so the upload sees the raw noise values.
        bitmap.setPremultiplied(false);
        bitmap.setPixels(buffer2, 0, g_width, 0, 0, g_width, g_height);

        TextureData tg;
        tg = new TextureData();
        tg.width = g_width;
        tg.height = g_height;
        // Uploads level 0 to the texture currently bound to GL_TEXTURE_2D; no texture name is
        // generated here.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // free bitmap
        bitmap.recycle();
        return tg;
    }


    static Handler handler;
    /**
     * Runs at most once, because a non-null handler means cycleTask is already scheduled. new
     * Handler() attaches to the calling thread's Looper, so cycleTask runs on that thread.
     */
    public static void startCycle() {

        if (handler != null)
            return;
        handler = new Handler();
        handler.postDelayed(cycleTask, 1000);
    }


        /**
         * Cycle mode seen on the previous tick; a change restarts the interval timing.
         */
        static String lastMode = "";
    /**
     * Seconds since startTime at which the display last switched or the mode last changed.
     */
    public static float lastSwitchTime;


    public static long startTime = System.currentTimeMillis();

    /**
     * Runs once per second. An unrecognised cycle_time string leaves cycleTime at 0, so in a
     * switching mode the display advances on every tick.
     */
    static Runnable cycleTask = new Runnable() { public void run() {

        final String cycle = (String) settings.entries.get("cycle").value;
        Object shown = settings.entries.get("display").value;
        String cycleTimeS  = (String) settings.entries.get("cycle_time").value;
        float cycleTime = 0;

        float currentTimeSeconds = (System.currentTimeMillis() - startTime) / 1000.0f;

        if (cycleTimeS.equals("10s")) cycleTime = 10;
        if (cycleTimeS.equals("30s")) cycleTime = 30;
        if (cycleTimeS.equals("90s")) cycleTime = 90;
        if (cycleTimeS.equals("3m")) cycleTime = 60*3;

        // Example: the mode changes to "all" at 5.0 s with cycle_time "30s"; the first tick at or
        // after 35.0 s advances display once and resets the timer to that tick's time.
        if (!cycle.equals(lastMode)) {
            lastSwitchTime = currentTimeSeconds;
            lastMode = cycle;
        }

        if (cycle.equals("visualizers")) {
            if (currentTimeSeconds >= lastSwitchTime + cycleTime) {
                // Advances display until the option string at the selected index equals
                // "visualizer", passing over other entries.
                do {
                    settings.entries.get("display").cycle();
                } while (!settings.entries.get("display").stringOptions[settings.entries.get("display").getSelectedIndex()].equals("visualizer"));

                lastSwitchTime = currentTimeSeconds;
            }
        }
        if (cycle.equals("tools")) {
            if (currentTimeSeconds >= lastSwitchTime + cycleTime) {
                // Same as the visualizers case, but stops on an option equal to "tool".
                do {
                    settings.entries.get("display").cycle();
                } while (!settings.entries.get("display").stringOptions[settings.entries.get("display").getSelectedIndex()].equals("tool"));

                lastSwitchTime = currentTimeSeconds;
            }
        }
        if (cycle.equals("all")) {
            if (currentTimeSeconds >= lastSwitchTime + cycleTime) {
                settings.entries.get("display").cycle();
                lastSwitchTime = currentTimeSeconds;
            }
        }
        if (cycle.equals("favourites")) {
            final Set<String> enabled = Visualizer.enabled;
            if (currentTimeSeconds >= lastSwitchTime + cycleTime) {
                // An empty favourites set skips switching and leaves lastSwitchTime unchanged, so
                // the check repeats every tick.
                if (!enabled.isEmpty()) {
                    // Advances until the Visualizer at the selected index is named in the
                    // favourites set; this relies on the display option indices matching
                    // Visualizer.all.
                    while (true) {
                        settings.entries.get("display").cycle();
                        int display = settings.entries.get("display").getSelectedIndex();
                        Visualizer v = Visualizer.all.get(display);
                        if (enabled.contains(v.name))
                            break;
                    }

                    lastSwitchTime = currentTimeSeconds;
                }
            }
        }

        // Compares value references, so showDisplay runs only when the display entry now holds a
        // different object than at the start of this tick, and only when context is a
        // MainActivity.
        if (shown != settings.entries.get("display").value && context instanceof MainActivity) ((MainActivity) context).showDisplay();
        // Reposting itself keeps the one-second loop alive.
        handler.postDelayed(this, 1000);
    } };

    /**
     * Decodes an asset without premultiplied alpha, reverses the row order, and uploads the result
     * at level 0 to the bound GL_TEXTURE_2D. The flip puts the image's bottom row first in memory,
     * where GL places texture coordinate t=0.
     */
    public static GL_Enviroment.TextureData loadFlippedTexture(GL_Wrapper gl, String f) throws IOException {

        GL_Enviroment.TextureData tg;
        InputStream is = openAsset(f);


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPremultiplied = false;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);


        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Swaps row y with row height-1-y across the top half; for height 5, rows 0 and 4 swap,
        // rows 1 and 3 swap, and row 2 stays. rowBuffer holds the top row while it is overwritten.
        for (int y=0; y<bitmap.getHeight()/2; y++) {
            int a = y * bitmap.getWidth();
            int b = (y+1) * bitmap.getWidth();
            int c = (bitmap.getHeight() - y - 1) * bitmap.getWidth();
            int[] rowBuffer = Arrays.copyOfRange(pixels, a, b);

            for (int x=0; x<bitmap.getWidth(); x++) {
                pixels[a+x] = pixels[c+x];
                pixels[c+x] = rowBuffer[x];
            }
        }

        Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap2.setPremultiplied(false);
        bitmap2.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        tg = new GL_Enviroment.TextureData();
        tg.width = bitmap.getWidth();
        tg.height = bitmap.getHeight();
        // Both bitmaps are recycled after texImage2D has copied the pixels, so neither may be used
        // afterwards.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap2, 0);
        // free bitmaps
        bitmap.recycle();
        bitmap2.recycle();
        return tg;

    }

    /**
     * Same decode and flip as loadFlippedTexture, then uploads the one image to every face of the
     * cube map currently bound, so the caller must bind a GL_TEXTURE_CUBE_MAP first.
     */
    public static GL_Enviroment.TextureData loadCubeTexture(GL_Wrapper gl, String f) throws IOException {

        GL_Enviroment.TextureData tg;
        InputStream is = assets.open(f);


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPremultiplied = false;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);


        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        for (int y=0; y<bitmap.getHeight()/2; y++) {
            int a = y * bitmap.getWidth();
            int b = (y+1) * bitmap.getWidth();
            int c = (bitmap.getHeight() - y - 1) * bitmap.getWidth();
            int[] rowBuffer = Arrays.copyOfRange(pixels, a, b);

            for (int x=0; x<bitmap.getWidth(); x++) {
                pixels[a+x] = pixels[c+x];
                pixels[c+x] = rowBuffer[x];
            }
        }

        Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap2.setPremultiplied(false);
        bitmap2.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        tg = new GL_Enviroment.TextureData();
        // The six face targets are consecutive GL enum values from POSITIVE_X to NEGATIVE_Z, so
        // this loop covers each face once; checkError runs after each upload.
        for (int i=GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X; i<=GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z; i++) {
            GLUtils.texImage2D(i, 0, bitmap2, 0);
            gl.checkError("TextureArrayTerrain.init");
        }

        tg.width = bitmap.getWidth();
        tg.height = bitmap.getHeight();
        // free bitmaps
        bitmap.recycle();
        bitmap2.recycle();

        return tg;

    }



}
