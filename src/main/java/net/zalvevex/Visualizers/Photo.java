/*
 * Shows a slideshow of photos from the selected directory, fitted to the viewport and tinted by
 * note activity. Each render updates a RecorderAnalysis and sets each of the 12 band fades to 1
 * while its band has counts; otherwise the fade falls to 0 over one second. A new photo loads
 * every 10 seconds, or at once when the selected directory changes, and is drawn with per-note
 * colours and fades. init must run first, because it creates the photo texture, fills the 12 RGBA
 * note colours and zeroes the fades.
 */
package net.zalvevex.Visualizers;

import java.io.File;
import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.commonProgram.PhotoListing;
import net.zalvevex.commonProgram.PhotoShape;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_LoadBitmap;
import net.zalvevex.specificProgram.GL_Wrapper;

/**
 * displays photos from a selected directory
 */
public class Photo extends Visualizer {
    public PhotoShape photoShape = new PhotoShape();
    GL_LoadBitmap.TextureData photoTexture;
    int[] textureIds = new int[1];
    RecorderAnalysis analysis = new RecorderAnalysis();

    /**
     * Twelve RGBA note colours packed four floats per note, filled once in init.
     */
    float[] colours = new float[12 * 4];
    /**
     * Per-note fade in the range 0..1, set to 1 while the note's band has counts and decaying
     * otherwise.
     */
    float[] levelFades = new float[12];

    /**
     * Starts far in the past so the first render loads a photo immediately.
     */
    float lastPhotoTime = -100f;

    public Photo() {

    }

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
        gl.deleteTextures(1, textureIds, 0);
        photoShape.release(gl);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        analysis.update(scene.elapsedMillis / 1000f, scene.recorder);

        //calculate fade for each channel
        for (int i = 0; i < 12; i++) {
            if (analysis.bandCounts[i] > 0) {
                levelFades[i] = 1f;
            } else {
                // Falls by the frame's elapsed seconds, so a silent band fades from 1 to 0 in one
                // second; the clamp stops it going negative.
                levelFades[i] -= scene.deltaMillis / 1000f;
                levelFades[i] = MyMath.clamp(0, 1, levelFades[i]);
            }
        }

        // A directory change resets the timer, so the new directory's first photo loads on this
        // same frame.
        if (PhotoListing.syncSelectedDirectory()) lastPhotoTime = -100f;
        //if time to change photo - select new photo and load

        //every 10 seconds load new
        if (scene.elapsedMillis / 1000f > lastPhotoTime + 10f) {
            File photo = PhotoListing.nextPhoto();
            if (photo != null) {
                // GL_TEXTURE_2D: linear filtering, clamp to edge
                gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIds[0]);
                gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
                gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
                gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
                gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);

                // photoTexture supplies the width and height used for aspect fitting; the draw
                // call below uses textureIds[0].
                photoTexture = GL_LoadBitmap.loadTexture(gl, photo.getAbsolutePath());

            }
            // Updated even when nextPhoto returns null, so the next attempt waits another 10
            // seconds.
            lastPhotoTime = scene.elapsedMillis / 1000f;
        }

        //render photo
        if (photoTexture != null) {
            // r and pr are the viewport and photo aspect ratios; whichever is wider decides which
            // axis shrinks.
            float r = (float) scene.viewportWidth/scene.viewportHeight;
            float pr = (float) photoTexture.width/photoTexture.height;
            //fit to viewport
            float sx, sy;
            // E.g. a 16:9 viewport (1.78) with a 4:3 photo (1.33) gives sx = 0.75 and sy = 1,
            // leaving bars at the sides.
            if (r >= pr) {
                // scale y to 1, scale x by pr / r
                sx = (pr)/r;
                sy = 1f;
            } else {
                sx = 1f;
                sy = (r)/pr;
            }
            float[] matrix = GL_Matrix.identity();
            matrix = GL_Matrix.scale(matrix, sx, sy, 1f);

            //pass in note colours and level fades
            photoShape.draw(gl, matrix, textureIds[0], colours, levelFades);
        }

    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);

        photoShape.init(gl);

        //texture for the photo
        gl.genTexturesInto(1, textureIds, 0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIds[0]);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);

        // Each note colour from Candidate.noteColour is copied as RGBA into the packed array.
        for (int i = 0; i < 12; i++) {
            float[] colour = Candidate.noteColour(i);
            colours[i * 4 + 0] = colour[0];
            colours[i * 4 + 1] = colour[1];
            colours[i * 4 + 2] = colour[2];
            colours[i * 4 + 3] = colour[3];

            levelFades[i] = 0f;
        }

        analysis.resetHistory();
        initialised = true;
    }
}
