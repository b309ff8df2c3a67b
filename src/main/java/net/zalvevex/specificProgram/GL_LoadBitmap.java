/*
 * Loads a photo from a file path into an OpenGL ES texture. decodeScaled reads the EXIF
 * orientation, decodes the image at a reduced size and rotates it upright; the caller then flips
 * its rows and uploads it to the currently bound GL_TEXTURE_2D. TextureData_Factory splits this
 * into a decoding step that only stores a bitmap and a later upload step, while loadTexture does
 * both in one call. A failed decode leaves a null bitmap, which yields a TextureData with zero
 * size and no upload.
 */
package net.zalvevex.specificProgram;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.InputStream;
import java.util.Arrays;

public class GL_LoadBitmap {

    /**
     * Size of the uploaded image; textureId is left for the caller to fill.
     */
    public static class TextureData {
        public int width, height;
        public int[] textureId = new int[1];
    }


    /**
     * Target limit for the larger side when choosing the decode sample size.
     */
    static int maxDimension = 1024;

    /**
     * Maps the EXIF rotate values to degrees; every other value, including normal and the mirrored
     * orientations, gives 0.
     */
    private static int exifRotationDegrees(int exifOrientation) {

        int degrees = 0;
        if       (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { degrees = 90; }
        else  if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) { degrees = 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) { degrees = 270;  }

        return degrees;
    }



    /**
     * Returns a mutable, upright, downscaled bitmap, or null when the file cannot be opened or
     * decoded; failures are logged, not thrown.
     */
    public static Bitmap decodeScaled(String data) {

        InputStream is =  GL_Enviroment.openFile(data);

        // Stays 0 when EXIF cannot be read, and exifRotationDegrees maps that to no rotation.
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(data);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

        } catch (Exception e) {

        }

        Bitmap bitmap = null;

        try {

            int rotation = exifRotationDegrees(orientation);
            Rect rect= new Rect(-1,-1,-1,-1);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the dimensions; the stream is then closed and the file
            // reopened, because this decode consumes it.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, rect, options);
            int h = options.outHeight;
            int w = options.outWidth;
            String imageType = options.outMimeType;
            int inSampleSize = 1;
            // The sample size is the larger of height/1024 and width/1024, rounded down by integer
            // division. For a 4000x3000 image it is 3; a side of 2047 pixels gives 1, so that
            // image is decoded at full size.
            if (h > maxDimension)
                inSampleSize = h/maxDimension;
            if (w > maxDimension) {
                int inSampleSize2 = w/maxDimension;
                if (inSampleSize2 > inSampleSize)
                    inSampleSize = inSampleSize2;
            }


            is.close();

            is =  GL_Enviroment.openFile(data);
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = inSampleSize;
            options2.outWidth = w*inSampleSize;
            options2.outHeight = h*inSampleSize;
            options2.inPremultiplied = false;
            Bitmap unrotated = BitmapFactory.decodeStream(is, new Rect(-1,-1,-1,-1), options2);

            // The rotation works on the decoded bitmap's size, so a 90 or 270 degree turn swaps
            // width and height.
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.preRotate(rotation);
                unrotated = Bitmap.createBitmap(unrotated, 0, 0, unrotated.getWidth(), unrotated.getHeight(), matrix, false);
            }

            // Copies into a mutable bitmap, then closes the stream and recycles the decoded one.
            bitmap = unrotated.copy(unrotated.getConfig(),true);
            is.close();
            unrotated.recycle();
            return bitmap;
        } catch (Exception e) {
            GL_Enviroment.logError(e);
        }
        return bitmap;
    }

    /**
     * Two-step loader: loadBitmap decodes and flips into the bitmap field, and toTextureData
     * uploads and recycles it. Calling toTextureData without a successful loadBitmap gives a
     * zero-size TextureData.
     */
    public static class TextureData_Factory {
        public void loadBitmap(String textureString) {

            Bitmap bitmap = decodeScaled(textureString);

            if (bitmap != null) {
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                // Same row flip as GL_Enviroment.loadFlippedTexture, putting the bottom row first
                // for upload.
                for (int y = 0; y < bitmap.getHeight() / 2; y++) {
                    int a = y * bitmap.getWidth();
                    int b = (y + 1) * bitmap.getWidth();
                    int c = (bitmap.getHeight() - y - 1) * bitmap.getWidth();
                    int[] rowBuffer = Arrays.copyOfRange(pixels, a, b);

                    for (int x = 0; x < bitmap.getWidth(); x++) {
                        pixels[a + x] = pixels[c + x];
                        pixels[c + x] = rowBuffer[x];
                    }
                }

                Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap2.setPremultiplied(false);
                bitmap2.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                bitmap.recycle();
                this.bitmap = bitmap2;
            }
        }


        /**
         * Uploads to the texture bound to GL_TEXTURE_2D (gl is unused) and recycles the stored
         * bitmap afterwards.
         */
        public TextureData toTextureData(GL_Wrapper gl) {

            TextureData tg;
            tg = new TextureData();
            if (bitmap != null) {
                tg.width = bitmap.getWidth();
                tg.height = bitmap.getHeight();
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                // free bitmap
                bitmap.recycle();
            }

            return tg;
        }


        Bitmap bitmap;
    }

    /**
     * Single-call form of TextureData_Factory: decode, flip and upload to the bound GL_TEXTURE_2D.
     * A null decode returns zero width and height without touching GL.
     */
    public static TextureData loadTexture(GL_Wrapper gl, String textureString) {

        Bitmap bitmap = GL_LoadBitmap.decodeScaled(textureString);

        TextureData tg = new TextureData();

        if (bitmap != null) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            for (int y = 0; y < bitmap.getHeight() / 2; y++) {
                int a = y * bitmap.getWidth();
                int b = (y + 1) * bitmap.getWidth();
                int c = (bitmap.getHeight() - y - 1) * bitmap.getWidth();
                int[] rowBuffer = Arrays.copyOfRange(pixels, a, b);

                for (int x = 0; x < bitmap.getWidth(); x++) {
                    pixels[a + x] = pixels[c + x];
                    pixels[c + x] = rowBuffer[x];
                }
            }

            Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap2.setPremultiplied(false);
            bitmap2.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            tg.width = bitmap2.getWidth();
            tg.height = bitmap2.getHeight();
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap2, 0);
            // free bitmaps
            bitmap.recycle();
            bitmap2.recycle();

        }
        return tg;
    }
}
