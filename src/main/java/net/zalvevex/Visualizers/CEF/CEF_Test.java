/*
 * Shows a photo slideshow in screen quadrants and runs one GPU pass over each new photo. init
 * compiles the shader shapes and creates the photo texture and the framebuffers. Every ten seconds
 * of scene time, render fetches a photo from PhotoListing and sends it through uploadPhoto and
 * renderPass, which draws the scharr shape into a fresh integer texture attached to the shared
 * framebuffer by renderToTexture. render then rebinds the screen and draws the photo and that
 * result, each fitted to the screen's aspect ratio.
 */
package net.zalvevex.Visualizers.CEF;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import net.zalvevex.Visualizers.Visualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.PhotoListing;
import net.zalvevex.specificProgram.GL_LoadBitmap;
import net.zalvevex.specificProgram.GL_Wrapper;

public class CEF_Test extends Visualizer {
    /**
     * Loaded photo from GL_LoadBitmap; null until the first photo arrives, which stops render from
     * drawing, and its width and height drive the aspect fit.
     */
    GL_LoadBitmap.TextureData photoTexture;
    TextureData scratchTexture = new TextureData();
    scharrShape scharr = new scharrShape();
    relaxShape relax = new relaxShape();
    restrictShape restrict = new restrictShape();
    interpolateShape interpolate = new interpolateShape();
    gauss3Shape gauss3 = new gauss3Shape();
    stShape structureTensor = new stShape();
    mergeShape merge = new mergeShape();
    gaussFilterXYShape gaussFilterXY = new gaussFilterXYShape();
    rgb2grayShape rgb2gray = new rgb2grayShape();
    flogShape flog = new flogShape();
    shockShape shock = new shockShape();

    Random random = new Random();
    /**
     * Scene time in seconds of the last photo fetch; -1000 makes the first frame's check (0 >
     * -990) pass, so a photo loads at once.
     */
    float lastPhotoTime = -1000;
    int photoTextureName[] = new int[1];
    TextureData tempTexture1 = new TextureData();
    TextureData tempTexture2 = new TextureData();
    int sTextureName[] = new int[1];
    int stTextureName[] = new int[1];
    /**
     * Holds a framebuffer name, not a texture: init fills it with genFramebuffers and
     * renderToTexture binds it as the target of every pass.
     */
    int shockTextureName[] = new int[1];
    /**
     * Output of the latest renderPass, shown in the upper-right quadrant; its ID is 0 until the
     * first photo, and render deletes it before replacing it.
     */
    TextureData photoResultTexture = new TextureData();
    int interpolateTextureName[] = new int[1];
    TextureData outputTexture = new TextureData();

    TextureData bufferTexture = null;
    TextureData sourceTexture = null;
    TextureData gaussTexture = null;
    TextureData shockResultTexture = null;

    public int iterations = 10;
    public float scale = 1;
    public float sigma = 0.002f;
    public int radius = 5;
    public float threshold = 6;
    public float strength = 1;
    public boolean adaptive = true;
    public boolean enabled = true;
    public float offset = 0;
    public float gamma = 1.5f;


    /**
     * A texture's size plus a one-element ID array, so genTexturesInto can write the generated
     * name in place.
     */
    public static class TextureData {
        public int width;
        public int height;
        public int textureIds[] = new int[1];

        /**
         * Leaves the new texture bound to GL_TEXTURE_2D. Integer textures are incomplete under
         * linear filtering in GL, so the NEAREST filters are also required for sampling to work.
         */
        public void allocate(GL_Wrapper gl, int width, int height) {
            this.width = width;
            this.height = height;
            gl.genTexturesInto(1, textureIds, 0);
            gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIds[0]);
            // Set the scaling to nearest since we do not wish to interpolate values.
            gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_NEAREST);
            gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_NEAREST);

            // clamp to edge in S and T
            gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
            gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
            // empty GL_RGBA32I storage (GL_RGBA_INTEGER, GL_INT): scharr writes integers, as in CEF
            gl.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_RGBA32I, width, height, 0, GL_Wrapper.GL_RGBA_INTEGER, GL_Wrapper.GL_INT, null);
            gl.checkError("glDisableVertexAttribArray");

        }
    }

    /**
     * The result must be attached before the draw so output lands in it; each call makes a new
     * texture owned by the caller, and the offscreen framebuffer and a viewport sized to source
     * stay set afterwards.
     */
    public TextureData renderPass(GL_Wrapper gl, TextureData source) {
        TextureData result = new TextureData();
        result.allocate(gl, source.width, source.height);
        renderToTexture(gl, result);

        gl.checkError("glDisableVertexAttribArray");

        scharr.draw(gl, GL_Matrix.identity(), source.textureIds[0], null, null, source.width, source.height);
        return result;

    }

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
        scharr.release(gl);
        gl.deleteTextures(1, stTextureName, 0);
        gl.deleteFramebuffers(1, shockTextureName, 0);
        gl.deleteTextures(1, photoTextureName, 0);
        gl.deleteTextures(1, scratchTexture.textureIds, 0);
        gl.deleteTextures(1, photoResultTexture.textureIds, 0);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        if (PhotoListing.syncSelectedDirectory()) {
            lastPhotoTime = -1000;
        }
        // Example: at elapsedMillis 25000 the time is 25 s, so a photo is fetched only if
        // lastPhotoTime is below 15.
        if (scene.elapsedMillis / 1000f > lastPhotoTime + 10) {
            File newPhoto = PhotoListing.nextPhoto();
            if (newPhoto != null) {
                if (photoTextureName[0] != 0) {
                    gl.deleteTextures(1, photoTextureName, 0);
                }

                // GL_TEXTURE_2D, linear filtering, clamp to edge
                gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, photoTextureName[0]);
                gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,
                        GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
                gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,
                        GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);

                gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
                gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
                if (photoResultTexture.textureIds[0] != 0) {
                    gl.deleteTextures(1, photoResultTexture.textureIds, 0);
                }
                // uploadPhoto reads photoTexture's size and photoTextureName[0], so the photo must
                // be loaded first.
                photoTexture = GL_LoadBitmap.loadTexture(gl, newPhoto.getAbsolutePath());
                photoResultTexture = uploadPhoto(gl);

            }
            // Updated even when nextPhoto returns null, so an empty listing is retried ten seconds
            // later rather than every frame.
            lastPhotoTime = scene.elapsedMillis / 1000f;

        }

        if (photoTexture != null) {
            float screenRatio = (float) scene.viewportWidth / (float) scene.viewportHeight;
            float photoRatio = (float) photoTexture.width / (float) photoTexture.height;

            int orientation = screenRatio > photoRatio ? 1 : screenRatio == photoRatio ? 0 : -1;
        }

        // Restores the screen as target, since renderPass may have left the offscreen framebuffer
        // bound with a photo-sized viewport.
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
        gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);

        if (photoTexture != null) {
            float screenRatio = (float) scene.viewportWidth / (float) scene.viewportHeight;
            float photoRatio = (float) photoTexture.width / (float) photoTexture.height;
            float xScale;
            float yScale;
            // Fit without distortion: a 16:9 screen (1.778) and a 4:3 photo (1.333) give yScale 1
            // and xScale 0.75; a photo wider than the screen shrinks its height instead.
            if (screenRatio >= photoRatio) {
                yScale = 1;
                xScale = photoRatio / screenRatio;
            } else {
                xScale = 1;
                yScale = screenRatio / photoRatio;
            }
            // Each quadrant matrix combines the fit scale, a 0.5 offset toward that quadrant and a
            // 0.5 scale, so an image covers at most a quarter of the viewport.
            float drawMat[] = GL_Matrix.identity();
            drawMat = GL_Matrix.scale(drawMat, xScale, yScale, 1);

            // upper left
            drawMat = GL_Matrix.translate(drawMat, -0.5f, 0.5f, 0);
            drawMat = GL_Matrix.scale(drawMat, 0.5f, 0.5f, 1);
            scene.blendSquare.draw(gl, drawMat, photoTextureName[0], 1.0f);

            // upper right
            drawMat = GL_Matrix.identity();
            drawMat = GL_Matrix.scale(drawMat, xScale, yScale, 1);
            drawMat = GL_Matrix.translate(drawMat, 0.5f, 0.5f, 0);
            drawMat = GL_Matrix.scale(drawMat, 0.5f, 0.5f, 1);
            // Reads the pass output rather than the photo, so this quadrant changes only when a
            // new photo is processed.
            structureTensor.draw(gl, drawMat, photoResultTexture.textureIds[0], photoResultTexture.width, photoResultTexture.height);

            // lower left
            drawMat = GL_Matrix.identity();
            drawMat = GL_Matrix.scale(drawMat, xScale, yScale, 1);
            drawMat = GL_Matrix.translate(drawMat, -0.5f, -0.5f, 0);
            drawMat = GL_Matrix.scale(drawMat, 0.5f, 0.5f, 1);

            // lower right
            drawMat = GL_Matrix.identity();
            drawMat = GL_Matrix.scale(drawMat, xScale, yScale, 1);
            drawMat = GL_Matrix.translate(drawMat, 0.5f, -0.5f, 0);
            drawMat = GL_Matrix.scale(drawMat, 0.5f, 0.5f, 1);


        }

        gl.checkError("RoundedSquareShape.draw");

    }


    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);
        scharr.load(gl);
        merge.load(gl);
        relax.load(gl);
        restrict.load(gl);
        interpolate.init(gl);
        gauss3.init(gl);
        structureTensor.init(gl);
        gaussFilterXY.init(gl);
        rgb2gray.load(gl);
        flog.init(gl);
        shock.init(gl);

        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
        gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);

        // GL_TEXTURE_2D, linear filtering
        gl.genTexturesInto(1, photoTextureName, 0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, photoTextureName[0]);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,
                GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,
                GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S,
                GL_Wrapper.GL_CLAMP_TO_EDGE);
        // Set the wrapping to clamp to edge.
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T,
                GL_Wrapper.GL_CLAMP_TO_EDGE);

        gl.genFramebuffers(1, interpolateTextureName, 0);

        gl.genTexturesInto(1, stTextureName, 0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, stTextureName[0]);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,
                GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,
                GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S,
                GL_Wrapper.GL_CLAMP_TO_EDGE);
        // Set the wrapping to clamp to edge.
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T,
                GL_Wrapper.GL_CLAMP_TO_EDGE);
        gl.genFramebuffers(1, shockTextureName, 0);
        initialised = true;

    }

    /**
     * Wraps the existing photo texture without allocating storage; the returned value is
     * renderPass's new integer texture, not the wrapper. photoTexture must be non-null.
     */
    public TextureData uploadPhoto(GL_Wrapper gl) {
        TextureData result = new TextureData();
        result.height = photoTexture.height;
        result.width = photoTexture.width;
        result.textureIds = new int[1];
        result.textureIds[0] = photoTextureName[0];
        result = renderPass(gl, result);
        return result;
    }

    /**
     * The viewport matches the texture so a full-screen quad covers each texel once; the status
     * check comes after attaching and before any draw.
     */
    public void renderToTexture(GL_Wrapper gl, TextureData textureData) {
        // attach the texture as colour attachment 0 of the framebuffer
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, shockTextureName[0]);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureData.textureIds[0]);
        gl.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_COLOR_ATTACHMENT0, GL_Wrapper.GL_TEXTURE_2D, textureData.textureIds[0], 0);
        gl.checkFramebufferStatus();
        gl.setViewport(0, 0, textureData.width, textureData.height);
    }

}
