/*
 * Draws the current photo through a particle renderer, scaled to the viewport and fed a beat value
 * from the audio. On each render it updates the audio analysis. When 10 seconds have passed, or
 * when PhotoListing.syncSelectedDirectory returns true, it loads the next photo into sourceTexture
 * and copies it into photoTexture through photoFramebuffer. It then runs the compute pass from
 * photoTexture into the 128×128 smallTexture, and EdgeShape from smallTexture into edgeTexture
 * through edgeFramebuffer. init must create the textures, framebuffers and colour table before
 * render runs.
 */
package net.zalvevex.Visualizers.Explode;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import net.zalvevex.Visualizers.Visualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.PhotoListing;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_LoadBitmap;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Explode extends Visualizer {


    GL_LoadBitmap.TextureData bitmap;
    GL_Enviroment.TextureData envTexture = new GL_Enviroment.TextureData();



    Explode_Compute compute = new Explode_Compute();
    Explode_Particles particles = new Explode_Particles();
    public EdgeShape edgeShape = new EdgeShape();
    RecorderAnalysis analysis = new RecorderAnalysis();
    Random random = new Random();
    /**
     * Holds the elapsed scene seconds of the last load attempt. Starting at -1000 makes the first
     * render load at once, since any elapsed time exceeds -1000 + 10.
     */
    float lastCaptureTime    = -1000;


    int[] sourceTexture     = new int[1];
    int[] photoTexture      = new int[1];
    int[] photoFramebuffer  = new int[1];
    int[] smallTexture      = new int[1];
    int[] edgeTexture       = new int[1];
    int[] edgeFramebuffer   = new int[1];

    int spareSize = 32;
    /**
     * Sets the edge length of smallTexture and edgeTexture and the compute dispatch size on both
     * axes: 128 gives 128 × 128 texels and 128 × 128 work groups.
     */
    int textureSize = 128;

    long frameCounter = 0;

    /**
     * Twelve RGBA colours packed four floats each (48 floats) plus twelve per-colour values.
     * EdgeShape uploads them as 12 vec4s and 12 floats, so the lengths must stay 48 and 12.
     */
    float candidateMatrices[] = new float[48];
    float candidateOffsets[] = new float[12];

    @Override
    public void release(GL_Wrapper wrapper) {
        super.release(wrapper);

        compute.release(wrapper);



        wrapper.deleteTextures(1, edgeTexture, 0);
        wrapper.deleteFramebuffers(1, edgeFramebuffer, 0);
        wrapper.deleteTextures(1, sourceTexture, 0);
        wrapper.deleteTextures(1, envTexture.textureId, 0);
        wrapper.deleteTextures(1, photoTexture, 0);
        // The ids are cleared so that render's non-zero checks do not delete these names a second
        // time.
        photoTexture[0] = 0;
        wrapper.deleteTextures(1, smallTexture, 0);
        smallTexture[0] = 0;
        wrapper.deleteFramebuffers(1, photoFramebuffer, 0);
    }



    @Override
    public void render(GL_Wrapper wrapper, AudioLab_Scene scene)
    {
        super.render(wrapper, scene);

        Recorder recorder = scene.recorder;
        analysis.update(scene.elapsedMillis / 1000f, scene.recorder);


        // Setting the time back to -1000 forces a load on this same frame.
        if (PhotoListing.syncSelectedDirectory()) {
            lastCaptureTime = -1000;
        }

        // Load the next photo every 10 seconds
        if ((scene.elapsedMillis / 1000f)> lastCaptureTime + 10) {

            // lastCaptureTime is updated below even when no photo is returned, so an empty listing
            // is retried only after another 10 seconds. For example, at 25.3 s with a last attempt
            // at 15.0 s, 25.3 > 25.0, so it loads and the last attempt becomes 25.3.
            File photoFile = PhotoListing.nextPhoto();

                if (photoFile != null) {


                    // GL_TEXTURE_2D: linear filtering, clamp to edge
                    wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, sourceTexture[0]);
                    // Parameters are set on sourceTexture while it is bound, before loadTexture
                    // runs; sourceTexture is the image drawn into photoTexture afterwards.
                    wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
                    wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
                    wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
                    wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);

                    bitmap = GL_LoadBitmap.loadTexture(wrapper, photoFile.getAbsolutePath());

                    // texStorage2D gives photoTexture immutable storage that cannot be resized.
                    // Each photo, with its own width and height, therefore needs a freshly
                    // generated texture, and the old one is deleted first.
                    if (photoTexture[0] != 0) {
                        wrapper.deleteTextures(1, photoTexture, 0);
                    }

                    // Render the photo into an RGBA8 texture through the photo framebuffer
                    wrapper.genTexturesInto(1, photoTexture, 0);
                    wrapper.activeTexture(GL_Wrapper.TEXTURE_UNIT_0);
                    wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, photoTexture[0]);
                    wrapper.texStorage2D(GL_Wrapper.GL_TEXTURE_2D, 1, GL_Wrapper.GL_RGBA8, bitmap.width, bitmap.height);
                    // Attaching photoTexture to photoFramebuffer and setting the viewport to the
                    // bitmap size lets the identity-matrix draw fill the whole texture with
                    // sourceTexture.
                    wrapper.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, photoFramebuffer[0]);
                    wrapper.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_COLOR_ATTACHMENT0, GL_Wrapper.GL_TEXTURE_2D, photoTexture[0], 0);
                    wrapper.checkFramebufferStatus();
                    wrapper.setViewport(0, 0, bitmap.width, bitmap.height);
                    scene.squareTexture.draw(wrapper, GL_Matrix.identity(), sourceTexture[0]);


                    // smallTexture is likewise replaced with new immutable 128×128 RGBA8 storage
                    // on every load.
                    if (smallTexture[0] != 0) {
                        wrapper.deleteTextures(1, smallTexture, 0);
                    }

                    wrapper.genTexturesInto(1, smallTexture, 0);
                    wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, smallTexture[0]);
                    wrapper.texStorage2D(GL_Wrapper.GL_TEXTURE_2D, 1, GL_Wrapper.GL_RGBA8, textureSize, textureSize);

                    // Reads photoTexture and writes smallTexture over textureSize × textureSize
                    // groups. Explode_Compute.draw calls finish, so smallTexture is complete
                    // before the edge pass reads it.
                    compute.draw(wrapper, photoTexture[0], smallTexture[0], textureSize);


                    wrapper.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, edgeFramebuffer[0]);
                    wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, edgeTexture[0]);
                    // A null data pointer reallocates edgeTexture as 128×128 RGBA bytes with no
                    // contents, before it is attached as the edge pass target.
                    wrapper.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_RGBA, textureSize, textureSize, 0, GL_Wrapper.GL_RGBA, GL_Wrapper.GL_UNSIGNED_BYTE, null);
                    wrapper.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_COLOR_ATTACHMENT0, GL_Wrapper.GL_TEXTURE_2D, edgeTexture[0], 0);
                    wrapper.checkFramebufferStatus();
                    wrapper.setViewport(0, 0, textureSize, textureSize);


                    textureSize = 128;
                    edgeShape.draw(wrapper, GL_Matrix.identity(), smallTexture[0], candidateMatrices, candidateOffsets, textureSize, textureSize);
                    wrapper.checkError("RoundedSquareShape.draw");

                }

        lastCaptureTime = scene.elapsedMillis / 1000f;

        }

            if (bitmap != null) {


                if (textureSize == 0) {
                    textureSize = 1;
                }



            }



        // Returns to the default framebuffer and the full viewport; without this, the frame would
        // draw into edgeFramebuffer at 128×128.
        wrapper.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
        wrapper.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);

        if (bitmap != null) {
            float viewAspect = scene.viewportWidth / (float) scene.viewportHeight;
            float imageAspect = bitmap.width / (float) bitmap.height;



            float modelWidth;
            float modelHeight;


            // Fits the image inside the viewport. With a 1920×1080 view (1.778) and a 4:3 photo
            // (1.333), width scales to 1.333 / 1.778 = 0.75 and height stays 1. A 2:1 photo in the
            // same view instead keeps width 1 and scales height to 1.778 / 2 = 0.889.
            if (viewAspect >= imageAspect) {
                modelWidth = imageAspect / viewAspect;
                modelHeight = 1;
            } else {
                modelHeight = viewAspect / imageAspect;
                modelWidth = 1;
            }


            float[] modelMatrix = GL_Matrix.scale(GL_Matrix.identity(), modelWidth, modelHeight, 1);

            float[] viewMatrix = wrapper.lookAtMatrix(0f, 0f, 4f, 0f, 0f, 0f, 0f, 1f, 0f);
            float[] projectionMatrix = wrapper.frustumMatrix(-1f, 1f, -1f, 1f, 1f, 20f);


            float modelViewMatrix[] = GL_Matrix.multiply(viewMatrix, modelMatrix);
            GL_Matrix.multiply(projectionMatrix, modelViewMatrix);

            // Projection × view × model, with the camera at z = 4 looking at the origin and Y up.
            float MVPMatrix[] = GL_Matrix.multiply(projectionMatrix, GL_Matrix.multiply(viewMatrix, modelMatrix));

            float beat = 0;

            // beat stays 0 when no beat is detected or while the window level is at or below the
            // silence level. Otherwise it is sin(phase), between -1 and 1; for example, it is 1 at
            // phase π/2.
            if (((recorder.beatDetector).beat != null) && (analysis.windowLevel > analysis.silenceLevel)) {
                beat = (float) (Math.sin((recorder.beatDetector).beat.phase));
            }

            particles.draw(wrapper, MVPMatrix, modelViewMatrix, modelMatrix, beat, sourceTexture[0], smallTexture[0], edgeTexture[0], 1);
        }


        wrapper.enable(GL_Wrapper.BLEND);
        wrapper.checkError("RoundedSquareShape.draw");

    }

    @Override
    public void init(GL_Wrapper wrapper, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        super.init(wrapper, scene, width, height);


        compute.init(wrapper);
        particles.init(wrapper);
        edgeShape.init(wrapper);
        analysis.resetHistory();


        wrapper.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
        wrapper.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);

        //Init Photo Texture (GL_TEXTURE_2D: linear filtering, clamp to edge)
        wrapper.genTexturesInto(1, sourceTexture, 0);
        // Only parameters are set here; the image in sourceTexture is supplied when render loads a
        // photo.
        wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, sourceTexture[0]);
        wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);

        wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);

        //Init Explode Texture
        wrapper.genTexturesInto(1, edgeTexture, 0);
        // edgeTexture gets its storage in render, each time the edge pass is set up.
        wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, edgeTexture[0]);
        wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);

        wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);

        //Init Small Texture
        wrapper.genTexturesInto(1, smallTexture, 0);
        wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, smallTexture[0]);
        wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);

        wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
        // smallTexture gets mutable 128×128 storage now, which render later deletes and replaces.
        wrapper.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_RGBA, textureSize, textureSize, 0, GL_Wrapper.GL_RGBA, GL_Wrapper.GL_UNSIGNED_BYTE, null);

        //Init Framebuffers
        wrapper.genFramebuffers(1, edgeFramebuffer, 0);
        wrapper.genFramebuffers(1, photoFramebuffer, 0);

        // Entries 0 to 10 take Candidate.noteColour(i) as RGBA at floats i*4 to i*4+3; for
        // example, entry 2 fills floats 8 to 11. Entry 11 is set to opaque black below, and all
        // twelve offsets stay 0.
        for (int i = 0; i < 11; i++) {
            float noteColours[] = Candidate.noteColour(i);
            candidateMatrices[i * 4 + 0] = noteColours[0];
            candidateMatrices[i * 4 + 1] = noteColours[1];
            candidateMatrices[i * 4 + 2] = noteColours[2];
            candidateMatrices[i * 4 + 3] = noteColours[3];
            candidateOffsets[i] = 0;

        }

        candidateMatrices[11 * 4 + 0] = 0;
        candidateMatrices[11 * 4 + 1] = 0;
        candidateMatrices[11 * 4 + 2] = 0;
        candidateMatrices[11 * 4 + 3] = 1;

        // Set only after every GL object above has been created.
        initialised = true;
    }

}
