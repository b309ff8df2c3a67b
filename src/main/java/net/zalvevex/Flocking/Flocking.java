/*
 * Renders one frame of a flocking visualisation and handles mouse picking of particles. Each frame
 * first draws the flock, tiled nine times, into an offscreen framebuffer that picking later reads
 * from. It then maps the particle and slot buffers so that clicks and drags can edit particle
 * records and exploding particles can become short-lived events. The edited buffers are uploaded
 * back, and the offscreen blur and scene textures are composited onto the default framebuffer,
 * followed by circle, line and explosion effects that each last one second. init creates every
 * shape and framebuffer and must succeed before render; release deletes them.
 */
package net.zalvevex.Flocking;

import java.io.IOException;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import net.zalvevex.Visualizers.Visualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.BackgroundCircleShape;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.ExplosionShape;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.graph.Graph;
import net.zalvevex.graph.LineGradientShape;
import net.zalvevex.commonProgram.MainFbo;
import net.zalvevex.commonProgram.Profile;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.FontShape;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.SelectionBuffer;

public class Flocking extends Visualizer {
    public float[] randomValues;

    FontShape fontShape = new FontShape();

    LineGradientShape lineGradientShape = new LineGradientShape();

    ExplosionShape explosionShape = new ExplosionShape();

    Graph graphShape = new Graph();

    public int state = 0;

    FlockingGame_MainShaders mainShaders = new FlockingGame_MainShaders();
    FlockingGame_CircleShape flockingCircleShape = new FlockingGame_CircleShape();
    CircleShape circleShape = new CircleShape();

    BackgroundCircleShape backgroundCircleShape = new BackgroundCircleShape();

    SelectionBuffer selectionBuffer = new SelectionBuffer(); // Selction buffer
    /**
     * One framebuffer name; render draws the flock into it and picking reads from it.
     */
    public int[] selectionFramebuffers = new int[1];
    /**
     * Three texture names: index 0 is bound as colour attachment 0 of the selection framebuffer
     * and index 2 as its depth attachment.
     */
    public int[] sceneTextures = new int[3];

    public MainFbo mainFbo = new MainFbo();

    /**
     * A 128 by 128 target; exploding particles are drawn into it, and its texture is later drawn
     * full-screen beneath the scene.
     */
    public int[] blurFramebuffer = new int[1];
    public int[] blurTexture = new int[1];

    /**
     * Effect queues filled by input and explosions; each event is drawn while less than one second
     * has passed since its time, then removed during iteration.
     */
    ArrayList<CircleEvent> circleEvents = new ArrayList<CircleEvent>();
    ArrayList<LineEvent> lineEvents = new ArrayList<LineEvent>();
    ArrayList<ExplosionEvent> explosionEvents = new ArrayList<ExplosionEvent>();

    /**
     * A gradient line from start to end in the flock's world units, timestamped in seconds.
     */
    class LineEvent {
        public float[] start;
        public float[] end;
        public float[] startColour;
        public float[] endColour;
        public float time;
    }

    /**
     * A pulse at a pixel position, with y measured from the top as the mouse reports it.
     */
    class CircleEvent {
        public float x;
        public float y;
        public float time;
        float[] colour;

    }

    /**
     * An explosion at a world position that drifts with a velocity, timestamped in seconds.
     */
    class ExplosionEvent {
        public float[] position;
        public float[] colour;
        public float[] velocity;
        public float time;
    }

    Random random = new Random();

    RecorderAnalysis recorderAnalysis = new RecorderAnalysis();

    /**
     * Releases each shape's GL resources first, then the framebuffers and textures created in
     * init.
     */
    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
        lineGradientShape.dispose(gl);
        explosionShape.release(gl);
        graphShape.release(gl);
        circleShape.release(gl);
        backgroundCircleShape.dispose(gl);
        mainShaders.release(gl);
        flockingCircleShape.dispose(gl);


        gl.deleteTextures(1, selectionBuffer.framebuffer, 0);
        gl.deleteFramebuffers(1, selectionFramebuffers, 0);
        gl.deleteTextures(3, sceneTextures, 0);

        mainFbo.dispose(gl);

        gl.deleteFramebuffers(1, blurFramebuffer, 0);
        gl.deleteTextures(1, blurTexture, 0);


        gl.checkGlError("display().3");

    }


    /**
     * The frame follows a fixed order: flock into the selection framebuffer, picking reads from
     * that same framebuffer, exploding particles into the blur framebuffer, then compositing and
     * effects on the default framebuffer. Edits to the mapped particle data happen in between and
     * must be uploaded before the input is reset.
     */
    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene audioLab_scene) {
        super.render(gl, audioLab_scene);
        Recorder recorder = audioLab_scene.recorder;
        gl.checkGlError("display().3");

        gl.enable(GL_Wrapper.DEPTH_TEST);


        // Seconds come from dividing the millisecond clock by 1000; every event timestamp below
        // uses the same conversion.
        recorderAnalysis.update(audioLab_scene.elapsedMillis / 1000f, audioLab_scene.recorder);


        // The flock is drawn offscreen so that the picking reads further down see this frame's
        // output.
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, selectionFramebuffers[0]);
        gl.checkGlError("display().3");


        gl.viewport(0, 0, audioLab_scene.viewportWidth, audioLab_scene.viewportHeight);
        gl.checkGlError("display().3");

        // With a count of 2, only the first two array entries become draw targets, so the clear
        // below reaches both; the later count of 1 limits the flock pass to the first entry.
        gl.drawBuffers(2, new int[]{36064, 36065, 36096}, 0);
        gl.checkGlError("display().3");


        gl.clearColor(Colours.black);


        Profile.start(8, "Init");
        gl.clear(17664);
        //Clear color and depth buffer

        gl.drawBuffers(1, new int[]{36064, 36096}, 0);
        gl.checkGlError("display().4");

        Profile.stop(8, "Init");


        Profile.start(1, "Flock");
        mainShaders.drawFrame(gl, audioLab_scene.elapsedMillis / 1000f, GL_Enviroment.settings, audioLab_scene.deltaMillis / 1000f, audioLab_scene.elapsedMillis / 1000f,
                recorder);
        gl.flush();
        Profile.stop(1, "Flock");

        float[] uMVP;
        float[] frustumMatrix;
        // Camera on the z axis at distance 200, looking at the origin with y up.
        float[] m = gl.lookAt(0, 0, 200f, 0, 0, 0, 0, 1, 0);

        // A near plane at 1 with half-width 1 gives a 90 degree view, so at the camera distance of
        // 200 the z=0 plane is visible from -200 to 200; the factor of 200 in the mouse
        // conversions below matches this.
        frustumMatrix = gl.frustum(-1, 1, -1, 1, 1, 400);
        GL_Matrix.multiply(frustumMatrix, m);

        float[] redColour = new float[]{1f, 1f, 0f};
        Profile.stop(7, "Flock A");


        Profile.start(2, "Circle");
        // Restores two draw targets, so the tiled flock pass writes to both.
        gl.drawBuffers(2, new int[]{36064, 36065, 36096}, 0);
        gl.checkGlError("display().5");

        float[] circleViewMatrix = gl.lookAt(0, 0, 200f, 0, 0, 0, 0, 1, 0);

        // Draw the flock at each of the nine tile offsets
        for (int i = -1; i < 2; i++) {
            for (int j = -1; j < 2; j++) {
                // Offsets of -400, 0 and 400 equal the 400-unit visible width, so the copies fill
                // the neighbouring tiles; with i=1 and j=-1 the copy is shifted to (400, -400).
                float[] modelMatrix = GL_Matrix.translate(GL_Matrix.identity(), i * 400f, j * 400f, 0);
                uMVP = GL_Matrix.multiply(GL_Matrix.multiply(frustumMatrix, circleViewMatrix), modelMatrix);
                this.flockingCircleShape.draw(gl, uMVP, audioLab_scene.elapsedMillis / 1000f);
                gl.checkGlError("glUseProgram");
            }
        }


        gl.checkGlError("glUseProgram");


        gl.flush();


        gl.checkGlError("glUseProgram");

        gl.checkGlError("glUseProgram");

        Profile.stop(2, "Circle");


        Profile.stop(0, "Complete Frame");


        // Captured before input.reset() further down, so the white pulse near the end of the frame
        // still sees this frame's click or press.
        boolean click = AudioLab_Scene.input.clicked || AudioLab_Scene.input.pressed;

// Get the slot information from the mapped buffer
        FlockingGame_BufferInfo gslot = mainShaders.groupIntInfo;
        FlockingGame_GroupBuffer gbuffer = mainShaders.groupBuffer;
        // Mapping gives CPU views of the slot ints and particle floats; the picking and explosion
        // code below reads and writes these views, and the changes reach GL only through the
        // uploads after the particle loop.
        gslot.mapBuffer(gl, gbuffer.slotBufferIds[0], gbuffer.particleCount);
        // Get the particle information from the mapped buffer
        gbuffer.mapBuffer(gl);


        if (recorderAnalysis.windowLevel > -72)
            for (int i = 0; i < 12; i++) {

            }


        // The window y is flipped as viewportHeight - y, because the mouse measures from the top
        // while the framebuffer read measures from the bottom.
        if (AudioLab_Scene.input.clicked) {
            gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, selectionFramebuffers[0]);
            // Selection ids 16 to 31 map to particles 0 to 15; for id 20, the int at index
            // 8*(20-16) = 32 is set to 77.
            int flock = this.selectionBuffer.readSelection(gl, (int) AudioLab_Scene.input.x,
                    (int) (audioLab_scene.viewportHeight - AudioLab_Scene.input.y));
            // Uses the mouse position to ask the selection buffer which particle is in that spot on screen.
            //If the mouse is on a location representing a sheep particle...
            if (flock >= 16 && flock < 32)
                ((IntBuffer) gslot.dataView).put(8 * (flock - 16), 77);
            //Mark the sheep with an arbitrary value to indicate a mouse click occurred and that they're selected.
        }
        // A drag on a picked particle writes the release point into that particle's record,
        // converting pixels to world units by mapping to -1..1 and scaling by 200.
        if (AudioLab_Scene.input.dragged) {
            gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, selectionFramebuffers[0]);
            int flock = this.selectionBuffer.readSelection(gl, (int) AudioLab_Scene.input.x,
                    (int) (audioLab_scene.viewportHeight - AudioLab_Scene.input.y));
            float x1 = AudioLab_Scene.input.x;
            float y1 = AudioLab_Scene.input.previousX;
            // With an 800-pixel-wide viewport, a releaseX of 600 becomes 600*2/800-1 = 0.5, which
            // is 100 world units.
            float x2 = AudioLab_Scene.input.releaseX * 2f / audioLab_scene.viewportWidth - 1f;
            x2 *= 200f;

            x1 = AudioLab_Scene.input.y;
            y1 = AudioLab_Scene.input.previousY;
            // y is flipped before mapping, so with a height of 600 a releaseY of 150 gives
            // (450*2/600-1)*200 = 100.
            float y2 = (audioLab_scene.viewportHeight - AudioLab_Scene.input.releaseY) * 2f / audioLab_scene.viewportHeight - 1f;
            y2 *= 200f;
            // Uses the mouse position to ask the selection buffer which particle is in that spot on screen.
            //If the mouse is on a location representing a sheep particle...
            if (flock >= 16 && flock < 32) {
                // The particle's float record starts at particleStride*(id-16)/4; offsets 20 to 22
                // receive the target point and offset 23 the time in seconds. With a stride of 128
                // and id 18, gIndex is 128*2/4+20 = 84.
                int gIndex = gbuffer.particleStride * (flock - 16) / 4 + 20;
                mainShaders.groupBuffer.particleData.put(gIndex, x2);
                mainShaders.groupBuffer.particleData.put(gIndex + 1, y2);
                mainShaders.groupBuffer.particleData.put(gIndex + 2, 0);
                gIndex = gbuffer.particleStride * (flock - 16) / 4 + 23;
                System.out.println(flock + " " + gIndex);
                mainShaders.groupBuffer.particleData.put(gIndex, audioLab_scene.elapsedMillis / 1000f);

                CircleEvent te = new CircleEvent();
                te.x = AudioLab_Scene.input.x;
                te.y = AudioLab_Scene.input.y;
                te.time = audioLab_scene.elapsedMillis / 1000f;
                te.colour = Colours.red;
                te = new CircleEvent();
                te.x = AudioLab_Scene.input.releaseX;
                te.y = AudioLab_Scene.input.releaseY;
                te.time = audioLab_scene.elapsedMillis / 1000f;
                te.colour = Colours.blue;


                // The line runs from the press position, converted to world units the same way as
                // the release point, to the release point, shaded red to blue for one second.
                LineEvent le = new LineEvent();
                le.start = new float[]{
                        ((AudioLab_Scene.input.x * 2f / audioLab_scene.viewportWidth) - 1f) * 200f,
                        (((audioLab_scene.viewportHeight - AudioLab_Scene.input.y) * 2f / audioLab_scene.viewportHeight) - 1f) * 200f,
                        0,
                };
                le.end = new float[]{x2,
                        y2,
                        0,
                };
                le.startColour = Colours.red;
                le.endColour = Colours.blue;
                le.time = audioLab_scene.elapsedMillis / 1000f;

                lineEvents.add(le);
                System.out.println(flock);
                System.out.println(AudioLab_Scene.input.x + " " + AudioLab_Scene.input.releaseX + " " + AudioLab_Scene.input.previousX + " " + AudioLab_Scene.input.previousY);

            }
        }


        // Exploding particles are drawn into the 128 by 128 blur target, so the viewport is shrunk
        // to match.
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, blurFramebuffer[0]);
        gl.viewport(0, 0, 128, 128);

        // Slot ints for particle i start at slotStride*i/4, with offset 4 as the exploding flag
        // and offset 3 as the type. Its floats hold colour at offsets 4 to 6, velocity at 12 to 14
        // and position at 16 to 18.
        for (int i = 0; i < gbuffer.particleCount; i++) {
            //For the particles whose flocking state is 1 (exploding)
            int iex = ((IntBuffer) gslot.dataView).get(gbuffer.slotStride * i / 4 + 4);
            int pType = ((IntBuffer) gslot.dataView).get(gbuffer.slotStride * i / 4 + 3);


            float[] particleColour = new float[]{
                    mainShaders.groupBuffer.particleData.get(gbuffer.particleStride * i / 4 + 4),
                    mainShaders.groupBuffer.particleData.get(gbuffer.particleStride * i / 4 + 5),
                    mainShaders.groupBuffer.particleData.get(gbuffer.particleStride * i / 4 + 6)
            };

            float[] particleVelocity = new float[]{
                    mainShaders.groupBuffer.particleData.get(gbuffer.particleStride * i / 4 + 12),
                    mainShaders.groupBuffer.particleData.get(gbuffer.particleStride * i / 4 + 13),
                    mainShaders.groupBuffer.particleData.get(gbuffer.particleStride * i / 4 + 14)
            };
            // The flag is written back to 0 so each explosion is handled only once; the event
            // keeps the colour and velocity arrays built for this particle.
            if (iex == 1) {
                System.out.println(String.format("%d is exploding", i));


                ((IntBuffer) mainShaders.groupIntInfo.dataView).put(gbuffer.slotStride * i / 4 + 4, 0);

                ExplosionEvent ee = new ExplosionEvent();
                ee.position = new float[]{
                        mainShaders.groupBuffer.particleData.get(gbuffer.particleStride * i / 4 + 16),
                        mainShaders.groupBuffer.particleData.get(gbuffer.particleStride * i / 4 + 17),
                        mainShaders.groupBuffer.particleData.get(gbuffer.particleStride * i / 4 + 18)
                };
                ee.time = audioLab_scene.elapsedMillis / 1000f;
                ee.colour = particleColour;
                ee.velocity = particleVelocity;

                explosionEvents.add(ee);

                // Drawn at the same nine tile offsets as the flock, scaled by pType*2, so a type 3
                // particle is scaled by 6.
                for (int j = -1; j < 2; j++)
                    for (int k = -1; k < 2; k++) {
                        float[] modelMatrix = GL_Matrix.translate(GL_Matrix.identity(), j * 400 + ee.position[0], k * 400 + ee.position[1], 0);
                        float particleSize = pType * 2f;
                        modelMatrix = GL_Matrix.scale(modelMatrix, particleSize, particleSize, 0);
                        uMVP = GL_Matrix.multiply(GL_Matrix.multiply(frustumMatrix, circleViewMatrix), modelMatrix);
                        this.backgroundCircleShape.draw(gl, uMVP, 0, particleColour);
                    }


            }
        }
        ((IntBuffer) gslot.dataView).position(0);
        // The slot view's position was reset to 0 just before, so the upload starts at the first
        // slot; both buffers are written back so the GPU sees the selection marks, drag targets
        // and cleared flags.
        gslot.uploadData(gl, gbuffer.slotBufferIds[0], gbuffer.particleCount, gbuffer.slotStride);
        gbuffer.updateBuffer(gl, gbuffer.particleBufferIds[0], gbuffer.particleCount, gbuffer.particleStride);
        // Clears the input flags so that a click or drag is acted on in only one frame.
        AudioLab_Scene.input.reset();

        // Compositing happens on the default framebuffer at the full viewport size.
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);


        gl.viewport(0, 0, audioLab_scene.viewportWidth, audioLab_scene.viewportHeight);
        gl.checkGlError("display().3");

        gl.clearColor(Colours.black);
        gl.clear(17664);
        gl.disable(GL_Wrapper.GL_BLEND);
        gl.disable(GL_Wrapper.GL_DEPTH_TEST);

        // The blur texture is drawn first with blending off; the scene texture is then blended
        // over it by its alpha.
        mainFbo.draw(gl, blurTexture[0]);


        gl.enable(GL_Wrapper.GL_BLEND);
        gl.blendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
        gl.disable(GL_Wrapper.GL_DEPTH_TEST);

        mainFbo.draw(gl, sceneTextures[0]);


        // Adds a white pulse at the mouse position on each frame with a click or press.
        if (click) {

            CircleEvent te = new CircleEvent();
            te.x = AudioLab_Scene.input.x;
            te.y = AudioLab_Scene.input.y;
            te.time = audioLab_scene.elapsedMillis / 1000f;
            te.colour = Colours.white;
            circleEvents.add(te);
        }


        // Each event lives one second: one created at 5.0 s is drawn until the clock reaches 6.0
        // s, then removed through the iterator so the list is not changed behind it.
        for (Iterator<CircleEvent> iter = circleEvents.listIterator(); iter.hasNext(); ) {
            CircleEvent event = iter.next();
            if (event.time + 1 > audioLab_scene.elapsedMillis / 1000f) {
                float rx = event.x;

                // The pixel position becomes -1..1 device coordinates and is used as the whole
                // transform, without the camera. With a width of 800, x = 400 centres the square
                // at 0, and y is negated because pixel y grows downward; the square is then scaled
                // to 0.3.
                float[] modelMatrix = GL_Matrix.translate(GL_Matrix.identity(), (((rx / audioLab_scene.viewportWidth * 2) - 1)), (((event.y / audioLab_scene.viewportHeight * -2) + 1)), 0);
                modelMatrix = GL_Matrix.scale(modelMatrix, .3f, .3f, 1);
                float[] cColour = Colours.white;
                // The event's age in seconds is passed as the time uniform.
                this.circleShape.draw(gl, modelMatrix, audioLab_scene.elapsedMillis / 1000f - event.time, event.colour);

            } else {
                iter.remove();
            }
        }


        for (Iterator<LineEvent> iter = lineEvents.listIterator(); iter.hasNext(); ) {
            LineEvent event = iter.next();
            if (event.time + 1 > audioLab_scene.elapsedMillis / 1000f) {

                float[] modelMatrix = GL_Matrix.identity();


                // Line endpoints are already in world units, so only the shared camera and
                // projection are applied.
                modelMatrix = GL_Matrix.multiply(GL_Matrix.multiply(frustumMatrix, circleViewMatrix), modelMatrix);
                float[] cColour = Colours.white;
                this.lineGradientShape.draw(gl, event.start, event.end, event.startColour, event.endColour, modelMatrix);

            } else {
                iter.remove();
            }
        }


        for (Iterator<ExplosionEvent> iter = explosionEvents.listIterator(); iter.hasNext(); ) {
            ExplosionEvent event = iter.next();
            if (event.time + 1 > audioLab_scene.elapsedMillis / 1000f) {

                float[] globalMatrix = GL_Matrix.identity();

                for (int j = -1; j < 2; j++)
                    for (int k = -1; k < 2; k++) {
                        float[] modelMatrix = GL_Matrix.identity();
                        // The explosion drifts by velocity*age*100, so a velocity x of 0.5 after
                        // 0.4 s moves it 20 units.
                        float explosionTime = audioLab_scene.elapsedMillis / 1000f - event.time;
                        modelMatrix = GL_Matrix.translate(modelMatrix,
                                j * 400 + (event.position[0] + event.velocity[0] * explosionTime * 100),
                                k * 400 + (event.position[1] + event.velocity[1] * explosionTime * 100),
                                0);
                        float particleScale = 1 * 1;
                        modelMatrix = GL_Matrix.scale(modelMatrix, particleScale, particleScale, particleScale);
                        uMVP = GL_Matrix.multiply(GL_Matrix.multiply(frustumMatrix, circleViewMatrix), modelMatrix);


                        float[] dColour = event.colour;
                        this.explosionShape.draw(gl, uMVP, audioLab_scene.elapsedMillis / 1000f - event.time, dColour);
                    }

            } else {
                iter.remove();
            }
        }

        if (recorder.beatDetector.lastBeat != null) {
            float[] modelMatrix = GL_Matrix.translate(GL_Matrix.identity(), 0f, .8f, 0);

            float particleSize = 1;
            modelMatrix = GL_Matrix.scale(modelMatrix, particleSize, particleSize, particleSize);

        }


        gl.checkGlError("display().3");

    }


    /**
     * Creates every shape, then the selection framebuffer with texture 0 as colour and texture 2
     * as depth at viewport size, then the 128 by 128 blur framebuffer, checking each for
     * completeness. Any exception is printed and swallowed, which leaves initialised false,
     * because it is set only at the end of the try block.
     */
    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene audioLab_scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, audioLab_scene, width, height);
        gl.enable(GL_Wrapper.GL_DEPTH_TEST);


        try {

            fontShape.init(gl);
            lineGradientShape.init(gl);
            mainShaders.init(gl);
            flockingCircleShape.init(gl);
            graphShape.init(gl);

            // 1024 values in [-10000, 10000): nextFloat gives [0, 1), which is multiplied by 20000
            // and shifted down by 10000.
            randomValues = new float[1024];
            for (int i = 0; i < randomValues.length; i++)
                randomValues[i] = random.nextFloat() * 20000 - 10000;

            backgroundCircleShape.init(gl);
            circleShape.initialise(gl);
            explosionShape.init(gl);


            // Starts from the default framebuffer so the new framebuffer is the only one bound
            // while its attachments are added.
            gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);

            gl.genFramebuffers(1, selectionFramebuffers, 0);

            gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, selectionFramebuffers[0]);
            gl.genTextures(3, sceneTextures, 0);


            gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, sceneTextures[0]);
            gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_NEAREST);
            gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_NEAREST);
            gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
            gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);


            // Null data allocates storage without filling it; the size matches the viewport that
            // render uses when drawing into this framebuffer.
            gl.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_RGBA, audioLab_scene.viewportWidth, audioLab_scene.viewportHeight, 0, GL_Wrapper.GL_RGBA, GL_Wrapper.GL_UNSIGNED_BYTE, null);

            gl.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_COLOR_ATTACHMENT0, GL_Wrapper.GL_TEXTURE_2D, sceneTextures[0], 0);
            gl.checkGlError("init 6");
            selectionBuffer.initFramebuffer(gl, audioLab_scene.viewportWidth, audioLab_scene.viewportHeight);


            gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, sceneTextures[2]);
            gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_NEAREST);
            gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_NEAREST);
            gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
            gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);


            // 16-bit depth storage for depth testing in the offscreen pass.
            gl.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_DEPTH_COMPONENT16, audioLab_scene.viewportWidth, audioLab_scene.viewportHeight, 0, GL_Wrapper.GL_DEPTH_COMPONENT, GL_Wrapper.GL_UNSIGNED_SHORT, null);

            gl.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_DEPTH_ATTACHMENT, GL_Wrapper.GL_TEXTURE_2D, sceneTextures[2], 0);
            gl.checkGlError("init 6");

            gl.checkFramebufferStatus();


            gl.genFramebuffers(1, blurFramebuffer, 0);
            gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, blurFramebuffer[0]);
            gl.genTextures(1, blurTexture, 0);

            gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, blurTexture[0]);
            gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_NEAREST);
            gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_NEAREST);
            gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
            gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);


            gl.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_RGBA, 128, 128, 0, GL_Wrapper.GL_RGBA, GL_Wrapper.GL_UNSIGNED_BYTE, null);

            gl.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_COLOR_ATTACHMENT0, GL_Wrapper.GL_TEXTURE_2D, blurTexture[0], 0);
            gl.checkGlError("init 6");


            // The blur target is cleared once here, at its own 128 by 128 size.
            gl.viewport(0, 0, 128, 128);

            gl.clearColor(0, 0, 0, 0);
            gl.clear(17664);

            gl.checkFramebufferStatus();


            this.mainFbo.init(gl);

            gl.viewport(0, 0, audioLab_scene.viewportWidth, audioLab_scene.viewportHeight);
            gl.checkGlError("init 6");
            System.out.println("Framebuffer OK");
            // Leaves the default framebuffer bound when init finishes.
            gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);

            gl.viewport(0, 0, audioLab_scene.viewportWidth, audioLab_scene.viewportHeight);
            gl.checkGlError("TestSphereScene - init");
            this.initialised = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
