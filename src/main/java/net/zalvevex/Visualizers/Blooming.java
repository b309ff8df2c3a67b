/*
 * Shows one photo at a time from the photo listing, fitted to the viewport without distortion, and
 * swaps it after 10 seconds. It overlays 16 progressively larger copies drawn by a blooming shape.
 * Every draw receives a 12-entry RGBA note colour table and per-note intensities. An intensity
 * jumps to 1 when the analysis reports a detection in that band and then fades. The strength of
 * the first beat candidate sets how strongly the copies are drawn.
 */
package net.zalvevex.Visualizers;

import java.io.File;
import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.BloomingShape;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.commonProgram.PhotoListing;
import net.zalvevex.commonProgram.PhotoShape;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_LoadBitmap;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Blooming extends Visualizer {
    GL_LoadBitmap.TextureData textureData;
    public PhotoShape photoShape = new PhotoShape();
    public BloomingShape bloomingShape = new BloomingShape();
    int[] textureHandle = new int[1];
    RecorderAnalysis recorderAnalysis = new RecorderAnalysis();
    /**
     * Holds 12 notes times 4 RGBA floats, filled once in `init`.
     */
    float[] colourTable = new float[48];
    float[] intensities = new float[12];
    /**
     * Starting at -100 makes the first render load a photo straight away, and the directory-change
     * check reuses this value to force a reload.
     */
    float lastPhotoTime = -100;

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
        gl.deleteTextures(1,textureHandle,0);
        photoShape.release(gl);
        bloomingShape.dispose(gl);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        Recorder recorder = scene.recorder;

        recorderAnalysis.update(scene.elapsedMillis/1000.0f,scene.recorder);
        for(int i = 0;i<12;i++) {
            if (recorderAnalysis.bandCounts[i] > 0) {
                intensities[i] = 1.0f;
            } else {
                // Fades linearly at one unit per second, so a full intensity reaches 0 one second
                // after the last detection. A 16 ms frame removes 0.016.
                intensities[i] -= scene.deltaMillis / 1000.0f;
                intensities[i] = MyMath.clamp(0.0f,1.0f, intensities[i]);
            }
        }

        if (PhotoListing.syncSelectedDirectory()) {
            lastPhotoTime = -100;
        }

        // current photo is 10 seconds old, next one
        if (scene.elapsedMillis/1000.0f > (lastPhotoTime + 10.0f)) {
            // If no photo is returned, the current texture stays in place. The timer still resets,
            // so the next attempt comes 10 seconds later.
            File photoFile = PhotoListing.nextPhoto();
            if (photoFile != null) {
                gl.bindTexture(GL_Wrapper.TEXTURE_2D, textureHandle[0]);
                gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MAG_FILTER, GL_Wrapper.LINEAR);
                gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MIN_FILTER, GL_Wrapper.LINEAR);
                gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_S, GL_Wrapper.CLAMP_TO_EDGE);
                gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_T, GL_Wrapper.CLAMP_TO_EDGE);
                textureData = GL_LoadBitmap.loadTexture(gl, photoFile.getAbsolutePath());
            }
            lastPhotoTime = scene.elapsedMillis/1000.0f;
        }

        float beatStrength = 0;
        if(recorder.beatDetector.firstCandidate != null) {
            beatStrength = recorder.beatDetector.firstCandidate.strength;
        }

        if (textureData != null) {
            // Photo scaling
            float scaleX = 1.0f;
            float scaleY = 1.0f;

            // use our numbers to figure out the scaling needed to make an image fit
            // our viewport
            float viewportRatio = (float) scene.viewportWidth / (float) scene.viewportHeight;
            float photoRatio = (float) textureData.width / (float) textureData.height;

            // Example: a 16:9 viewport (about 1.778) and a 4:3 photo (about 1.333) give scaleX =
            // 0.75 and scaleY = 1, which narrows the photo horizontally. A photo wider than the
            // viewport instead shrinks scaleY.
            if (viewportRatio >= photoRatio) { // scale to fit horizontally
                scaleX = photoRatio / viewportRatio;
                scaleY = 1.0f;
            } else {  // scale to letter box
                scaleY = viewportRatio / photoRatio;
                scaleX = 1.0f;
            }

            float[] mvpShape = GL_Matrix.scale(GL_Matrix.identity(), scaleX, scaleY, 1);
            photoShape.draw(gl, mvpShape, textureHandle[0], colourTable, intensities);

            // Maps the sine of the strength from [-1, 1] into [0, 1].
            beatStrength = (float)((Math.sin(beatStrength)+1)/2);

            float xVariant = (float)Math.sin(scene.elapsedMillis/1000.0f);
            float yVariant = (float)Math.cos(scene.elapsedMillis/1000.0f);

            // Copies i = 1..16 are scaled from 1.02 up to 1.32. The last argument falls as
            // beatStrength / i, so the outer copies get smaller values.
            for(int i = 1;i<17;i++) {
                float[] mvpShape2 = GL_Matrix.scale(GL_Matrix.identity(), scaleX, scaleY, 1);
                mvpShape2 = GL_Matrix.scale(mvpShape2,1.0f+0.02f*(float)i,1.0f+0.02f*(float)i, 1);
                bloomingShape.draw(gl, mvpShape2, textureHandle[0], colourTable, intensities, beatStrength/(float)i);
            }
        }
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);

        Recorder recorder = scene.recorder;

        photoShape.init(gl);
        bloomingShape.init(gl);

        gl.genTexturesInto(1, textureHandle,0);
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, textureHandle[0]);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MAG_FILTER, GL_Wrapper.LINEAR);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MIN_FILTER, GL_Wrapper.LINEAR);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_S, GL_Wrapper.CLAMP_TO_EDGE);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_T, GL_Wrapper.CLAMP_TO_EDGE);

        // Each note's colour is copied into slots i*4 .. i*4+3, and each intensity starts at 0 so
        // nothing is highlighted before the first detection.
        for(int i = 0;i<12;i++) {
            float[] color = Candidate.noteColour(i);
            colourTable[(i*4)+0]=color[0];
            colourTable[(i*4)+1]=color[1];
            colourTable[(i*4)+2]=color[2];
            colourTable[(i*4)+3]=color[3];
            intensities[i] = 0;
        }

        recorderAnalysis.resetHistory();

        initialised = true;
    }
}
