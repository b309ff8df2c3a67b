/*
 * Runs a 2D flocking scene on the GPU and composites it with short-lived input effects. init
 * builds the shaders, shapes and two offscreen framebuffers, so it must run before update. Each
 * frame, update runs the simulation, draws the flock nine times into the offscreen colour and
 * depth target, and copies the group state to the CPU. It then handles picking, drag targets and
 * explosions on that copy and writes it back. Circle, line and explosion effects sit in three
 * lists, each entry living one second and drawn over the composited scene, and Profile slots time
 * parts of the frame for an optional text display.
 */
package net.zalvevex.Flocking;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import net.zalvevex.commonProgram.BackgroundCircleShape;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.ExplosionShape;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.InputEvents;
import net.zalvevex.graph.LineGradientShape;
import net.zalvevex.commonProgram.MainFbo;
import net.zalvevex.commonProgram.Profile;
import net.zalvevex.commonProgram.Scene;
import net.zalvevex.commonProgram.Settings;
import net.zalvevex.specificProgram.FontShape;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.SelectionBuffer;

public class Flocking2D_Scene extends Scene {
    /**
     * Static, so every instance shares it; init stores the settings it is given here, and update
     * reads the display mode from it.
     */
    public static Settings settings;

    FontShape fontShape = new FontShape();
    LineGradientShape lineGradientShape = new LineGradientShape();
    ExplosionShape explosionShape = new ExplosionShape();

    public int frameCount2 = 0;
    Flocking2D_MainShaders mainShaders = new Flocking2D_MainShaders();
    Flocking2D_CircleShape flockCircleShape = new Flocking2D_CircleShape();
    net.zalvevex.commonProgram.CircleShape circleShape = new net.zalvevex.commonProgram.CircleShape();
    BackgroundCircleShape backgroundCircleShape = new BackgroundCircleShape();

    SelectionBuffer selectionBuffer = new SelectionBuffer();

    /**
     * frameBuffers[0] is the offscreen target for the simulation and flock passes. In
     * sceneTextures, init attaches index 0 as colour and index 2 as depth.
     */
    public int[] frameBuffers = new int[1];
    public int[] sceneTextures = new int[3];
    public MainFbo mainFbo = new MainFbo();

    /**
     * A fixed 128x128 target that explosion background circles are drawn into; its texture is
     * composited to the screen before the scene texture.
     */
    public int[] smallFrameBuffers = new int[1];
    public int[] smallTextures = new int[1];

    /**
     * Effect lists filled during update; an entry is removed on the first frame where one second
     * has passed since its startTime.
     */
    ArrayList<CircleEvent> circleEvents = new ArrayList<>();
    ArrayList<LineEvent> lineEvents = new ArrayList<>();
    ArrayList<ExplosionEvent> explosionEvents = new ArrayList<>();

    @Override
    public void init(GL_Wrapper gl, InputEvents inpE, Settings settings) {
        super.init(gl, inpE, settings);
        this.settings = settings;
        // The offscreen colour texture is allocated at the viewport size here; nothing in this
        // class reallocates it later.
        gl.enable(GL_Wrapper.GL_DEPTH_TEST);

        try {
            fontShape.init(gl);
            lineGradientShape.init(gl);

            mainShaders.init(gl);
            flockCircleShape.init(gl);
            backgroundCircleShape.init(gl);
            circleShape.init(gl);
            explosionShape.init(gl);

            // Starts from the default framebuffer, then creates and binds the offscreen one so the
            // attachments below go to it.
            gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
            gl.genFramebuffers(1, frameBuffers, 0);
            gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, frameBuffers[0]);

            // Colour texture: nearest filtering, clamped at the edges
            gl.genTexturesInto(3, sceneTextures, 0);
            gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, sceneTextures[0]);
            gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_NEAREST);
            gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_NEAREST);
            gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
            gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
            gl.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_RGBA, viewportWidth, viewportHeight, 0, GL_Wrapper.GL_RGBA, GL_Wrapper.GL_UNSIGNED_BYTE, null);
            gl.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_COLOR_ATTACHMENT0, GL_Wrapper.GL_TEXTURE_2D, sceneTextures[0], 0);
            gl.checkError("init 6");

            // Runs while frameBuffers[0] is still bound, between the colour and depth attachments;
            // update binds the same framebuffer before calling readSelection.
            selectionBuffer.initFramebuffer(gl, viewportWidth, viewportHeight);
            // Depth texture
            gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, sceneTextures[2]);
            gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_NEAREST);
            gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_NEAREST);
            gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
            gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
            // A 16-bit depth format, so the data type passed is unsigned short to match.
            gl.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_DEPTH_COMPONENT16, viewportWidth, viewportHeight, 0, GL_Wrapper.GL_DEPTH_COMPONENT, GL_Wrapper.GL_UNSIGNED_SHORT, null);
            gl.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_DEPTH_ATTACHMENT, GL_Wrapper.GL_TEXTURE_2D, sceneTextures[2], 0);
            gl.checkError("init 6");

            // Checked only after both the colour and depth attachments exist, so completeness is
            // tested with depth included.
            gl.checkFramebufferStatus();


            // Small buffer for processing
            gl.genFramebuffers(1, smallFrameBuffers, 0);
            gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, smallFrameBuffers[0]);

            gl.genTexturesInto(1, smallTextures, 0);
            gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, smallTextures[0]);
            gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_NEAREST);
            gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_NEAREST);
            gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
            gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
            // Its size does not follow the viewport, so update must set a 128x128 viewport before
            // drawing into it.
            gl.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_RGBA, 128, 128, 0, GL_Wrapper.GL_RGBA, GL_Wrapper.GL_UNSIGNED_BYTE, null);
            gl.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_COLOR_ATTACHMENT0, GL_Wrapper.GL_TEXTURE_2D, smallTextures[0], 0);

            gl.checkError("init 6");


            gl.checkFramebufferStatus();

            // mainFbo is used in update to draw smallTextures[0] and sceneTextures[0] to the
            // default framebuffer.
            mainFbo.init(gl);
            gl.checkError("init 6");


            System.out.println("Framebuffer OK");
        } catch (Exception exc) {
            // Any failure above is only printed; init still unbinds and returns, so objects after
            // the failing call are left uncreated.
            exc.printStackTrace();
        }
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
        gl.checkError("TestSphereScene - init");
        System.out.println("INIT OK");
    }

    /**
     * Draws one text line per profile slot, from 0 up to activeSlots, which is one past the
     * highest slot started, each 1/11 of a unit below the last.
     */
    private void drawProfile() {
        ArrayList<String> details = new ArrayList<>();
        float t = 0;
        for (int i = 0; i < Profile.activeSlots; i++) {
            String entity = Profile.describe(i);
            String propDetails = entity.toUpperCase();

            float[] matrix = GL_Matrix.identity();
            fontShape.colour = Colours.white;
            // All lines start from (-0.8, 0.8) at scale 0.7, and drawText moves each down by t,
            // which grows by 1/11 per slot. Slot 3, for example, is drawn at y offset -3/11, about
            // -0.27.
            float a = -0.8f;
            float b = +0.8f;
            float[] trans = GL_Matrix.translate(matrix, a, b, 0);
            float scale = 0.7f;
            float[] scaleM = GL_Matrix.scale(trans, scale, scale, 1);
            fontShape.drawText(gl, scaleM, propDetails, 0, -t);
            t += 1f / 11f;
        }
    }


    /**
     * Frame order: simulate into the offscreen target, draw the tiled flock, read group state
     * back, then apply picking, drag targets and explosions to the CPU copies and upload them.
     * Finally it composites the two textures to the screen and draws the effects and the optional
     * profile text. Everything runs inside one try, so an exception skips the rest of the frame.
     */
    @Override
    public void update() {
        super.update();
        // Applies the touches the view queued since the last frame.
        inputEvents.processEvents();
        try {
            // Start and stop must use the same slot number. Slot 0 stops after the flock drawing,
            // so readback and effects fall outside its timing.
            Profile.start(0, "Complete Frame");

            Profile.start(7, "Flock A");

            gl.enable(gl.DEPTH_TEST);

            gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, frameBuffers[0]);
            // Colour attachments 0 and 1, depth attachment
            int[] dBuffs = {36064, 36065, 36096};
            // With a count of 2, only the first two entries are read, so both colour attachments
            // receive output.
            gl.drawBuffers(2, dBuffs, 0);
            gl.checkError("display().3");

            gl.setClearColorArray(Colours.black);

            Profile.start(8, "Init");
            // Clear colour and depth
            gl.clear(17664);
            int[] dBuffs2 = {36064, 36096};
            gl.drawBuffers(1, dBuffs2, 0);
            gl.checkError("display().4");
            Profile.stop(8, "Init");


            Profile.start(1, "Flock");
            // Millisecond counters are turned into seconds, so a 16 ms frame passes a delta of
            // 0.016.
            mainShaders.simulateFrame(gl, elapsedMillis / 1000f, settings, deltaMillis / 1000f, elapsedMillis / 1000f);
            gl.flush();
            Profile.stop(1, "Flock");


            // The camera sits 200 units from the origin, and the frustum spans -1 to 1 at near
            // distance 1. By similar triangles, the plane z = 0 therefore shows -200 to 200 on
            // each axis. This 400-unit width matches the tile offset distance * 2 and the
            // pixel-to-world mapping used for drags.
            float distance = 200;

            float[] vMatrix = gl.lookAtMatrix(0, 0, distance, 0, 0, 0, 0, 1, 0);
            float[] pMatrix = gl.frustumMatrix(-1, 1, -1, 1, 1, distance * 2);

            GL_Matrix.multiply(pMatrix, vMatrix);
            float[] eye = {1f, 1f, 0f};

            Profile.stop(7, "Flock A");
            Profile.start(2, "Circle");
            int[] dBuffs3 = {36064, 36065, 36096};
            // Both colour attachments are enabled again so the flock pass writes to each.
            gl.drawBuffers(2, dBuffs3, 0);
            gl.checkError("display().5");


            // Draw the 3x3 tiling so the wrapped world is seamless
            float[] vMatrix2 = gl.lookAtMatrix(0, 0, distance, 0, 0, 0, 0, 1, 0);
            // Nine copies, offset by -400, 0 or +400 on each axis. A circle at x = 190 with radius
            // 20 pokes past the right edge at 210, and its copy at x = -210 fills the matching
            // sliver at the left edge.
            for (int i = -1; i < 2; i++) {
                for (int j = -1; j < 2; j++) {

                    float[] cMatrix = GL_Matrix.translate(GL_Matrix.identity(), i * distance * 2, j * distance * 2, 0);
                    float[] mvpMatrix = GL_Matrix.multiply(GL_Matrix.multiply(pMatrix, vMatrix2), cMatrix);

                    flockCircleShape.draw(gl, mvpMatrix, elapsedMillis / 1000f);
                    gl.checkError("glUseProgram");
                }
            }
            gl.checkError("glUseProgram");
            gl.flush();
            gl.checkError("glUseProgram");
            gl.checkError("glUseProgram");

            Profile.stop(2, "Circle");

            Profile.stop(0, "Complete Frame");

            // Read here, before inputEvents.endFrame() is called further down, and used at the end
            // of the frame to spawn the white press circle.
            boolean mouseDown = (inputEvents.leftDown || inputEvents.rightDown);
            // Copies the slot buffer and the particle data to the CPU. The picking, drag and
            // explosion code below reads and edits these copies, and the uploads after the
            // explosion loop write them back.
            mainShaders.groupInOutInfo.mapBuffer(gl, mainShaders.groupBuffer.slotBufferIds.get(0),
                    mainShaders.groupBuffer.particleCount);

            mainShaders.groupBuffer.mapParticles(gl);
            if (inputEvents.leftDown) {
                gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, frameBuffers[0]);
                // Window y grows downward while framebuffer y grows upward, so y is flipped: with
                // a height of 600, startY = 100 reads row 500.
                int ret = selectionBuffer.readSelection(gl, (int) inputEvents.startX, (int) (viewportHeight - inputEvents.startY));

                // Values 16 to 31 are taken as a group index plus 16. A result of 20, for example,
                // writes 77 at int 32, the start of group 4 at 8 ints per slot.
                if (ret >= 16 && ret < 32) {
                    // Flag the selected group's slot
                    ((IntBuffer) mainShaders.groupInOutInfo.mappedBuffer).put((ret - 16) * 8, 77);
                }
            }

            // When a drag ends, the group under the drag start is given the drag end point as a
            // target, and a red-to-blue line is spawned.
            if (inputEvents.dragEnded) {
                gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, frameBuffers[0]);
                int ret = selectionBuffer.readSelection(gl, (int) inputEvents.startX, (int) (viewportHeight - inputEvents.startY));

                // Pixels are mapped to world units. With width 800, endX = 600 gives (1200/800 -
                // 1) * 200 = 100; with height 600, endY = 150 gives ((450 * 2 / 600) - 1) * 200 =
                // 100.
                float ex2 = (inputEvents.endX * 2f / viewportWidth - 1) * distance;
                float ey2 = ((viewportHeight - inputEvents.endY) * 2f / viewportHeight - 1) * distance;

                if (ret >= 16 && ret < 32) {
                    // particleStride is in bytes, so dividing by 4 gives a float index. With a
                    // stride of 128 and ret = 18, offset is 64, so floats 84 to 86 take the end
                    // point and float 87 the current time in seconds.
                    int offset = mainShaders.groupBuffer.particleStride * (ret - 16) / 4;

                    mainShaders.groupBuffer.particleData.put(offset + 20 + 0, ex2);
                    mainShaders.groupBuffer.particleData.put(offset + 20 + 1, ey2);
                    mainShaders.groupBuffer.particleData.put(offset + 20 + 2, 0);
                    System.out.println(ret + " " + (offset + 23));
                    mainShaders.groupBuffer.particleData.put(offset + 23, elapsedMillis / 1000f);


                    CircleEvent circEvent = new CircleEvent();
                    circEvent.x = inputEvents.startX;
                    circEvent.y = inputEvents.startY;
                    circEvent.startTime = elapsedMillis / 1000f;
                    circEvent.colour = Colours.red;

                    CircleEvent circEvent2 = new CircleEvent();
                    circEvent2.x = inputEvents.endX;
                    circEvent2.y = inputEvents.endY;
                    circEvent2.startTime = elapsedMillis / 1000f;
                    circEvent2.colour = Colours.blue;

                    // The line runs from the drag start to the drag end, both mapped to world
                    // units as above, so it can be drawn with the projection and view matrices
                    // alone.
                    LineEvent lineEvent = new LineEvent();
                    lineEvent.from = new float[]{(inputEvents.startX * 2f / viewportWidth - 1) * distance,
                            ((viewportHeight - inputEvents.startY) * 2f / viewportHeight - 1) * distance, 0};
                    lineEvent.to = new float[]{ex2, ey2, 0};

                    lineEvent.startColour = Colours.red;
                    lineEvent.endColour = Colours.blue;
                    lineEvent.startTime = elapsedMillis / 1000f;

                    lineEvents.add(lineEvent);

                    System.out.println(ret);
                    System.out.println(inputEvents.startX + " " + inputEvents.endX + " " + inputEvents.lastX + " " + inputEvents.lastY);
                }
            }

            // The explosion background circles below are drawn into the small target, so the
            // viewport is set to its size.
            gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, smallFrameBuffers[0]);
            gl.setViewport(0, 0, 128, 128);

            /* Check for explosions */
            for (int i = 0; i < mainShaders.groupBuffer.particleCount; i++) {
                // Int 4 of each slot record is the explode flag and int 3 the explode size. In
                // each particle record, floats 4 to 6, 12 to 14 and 16 to 18 are read as position,
                // velocity and center.
                int slotIndx = mainShaders.groupBuffer.slotStride * i / 4;
                int explode = ((IntBuffer) mainShaders.groupInOutInfo.mappedBuffer).get(slotIndx + 4);
                int explodeSize = ((IntBuffer) mainShaders.groupInOutInfo.mappedBuffer).get(slotIndx + 3);


                int indx = mainShaders.groupBuffer.particleStride * i / 4;
                float[] position = {
                        mainShaders.groupBuffer.particleData.get(indx + 4),
                        mainShaders.groupBuffer.particleData.get(indx + 4 + 1),
                        mainShaders.groupBuffer.particleData.get(indx + 4 + 2),
                };
                float[] velocity = {
                        mainShaders.groupBuffer.particleData.get(indx + 12),
                        mainShaders.groupBuffer.particleData.get(indx + 12 + 1),
                        mainShaders.groupBuffer.particleData.get(indx + 12 + 2),
                };

                // Resetting the flag in the CPU copy before the upload below means each raised
                // flag starts one explosion. The background circle is tiled nine times like the
                // flock and scaled to twice the size, so a size of 50 gives a scale of 100.
                if (explode == 1) {
                    System.out.println(String.format("%d is exploding", i));
                    ((IntBuffer) mainShaders.groupInOutInfo.mappedBuffer).put(slotIndx + 4, 0);

                    indx = mainShaders.groupBuffer.particleStride * i / 4;
                    float[] center = {
                            mainShaders.groupBuffer.particleData.get(indx + 16),
                            mainShaders.groupBuffer.particleData.get(indx + 16 + 1),
                            mainShaders.groupBuffer.particleData.get(indx + 16 + 2),
                    };

                    ExplosionEvent explEvent = new ExplosionEvent();
                    explEvent.center = center;
                    explEvent.startTime = elapsedMillis / 1000f;
                    explEvent.position = position;
                    explEvent.velocity = velocity;
                    explosionEvents.add(explEvent);

                    for (int j = -1; j < 2; j++) {
                        for (int k = -1; k < 2; k++) {
                            float[] cMatrix = GL_Matrix.translate(GL_Matrix.identity(), j * distance * 2 + center[0], k * distance * 2 + center[1], 0);
                            float[] sMatrix = GL_Matrix.scale(cMatrix, explodeSize * 2f, explodeSize * 2f, 1);
                            float[] mvpMatrix = GL_Matrix.multiply(GL_Matrix.multiply(pMatrix, vMatrix2), sMatrix);
                            backgroundCircleShape.draw(gl, mvpMatrix, 0f, position);
                        }
                    }
                }
            }

            mainShaders.groupInOutInfo.mappedBuffer.position(0);
            // The edited slot and particle copies reach buffer 0 of each only through these two
            // uploads.
            mainShaders.groupInOutInfo.uploadData(gl, mainShaders.groupBuffer.slotBufferIds.get(0),
                    mainShaders.groupBuffer.particleCount, mainShaders.groupBuffer.slotStride);

            mainShaders.groupBuffer.uploadData(gl, mainShaders.groupBuffer.particleBufferIds.get(0),
                    mainShaders.groupBuffer.particleCount, mainShaders.groupBuffer.particleStride);

            // Called only after every input read this frame, including the drag and press checks.
            inputEvents.endFrame();

            // Compositing happens on the default framebuffer at full viewport. The small texture
            // is drawn opaque with blending off, then the scene texture is alpha-blended over it,
            // so the order of the two draws sets which is on top.
            gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
            gl.setViewport(0, 0, viewportWidth, viewportHeight);
            gl.checkError("display().3");
            gl.setClearColorArray(Colours.black);
            gl.clear(17664);
            gl.disable(GL_Wrapper.GL_BLEND);
            gl.disable(GL_Wrapper.GL_DEPTH_TEST);

            mainFbo.draw(gl, smallTextures[0]);
            gl.enable(GL_Wrapper.GL_BLEND);
            gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
            gl.disable(GL_Wrapper.GL_DEPTH_TEST);
            mainFbo.draw(gl, sceneTextures[0]);

            // A new circle is queued on every frame the button is held, and each lasts one second.
            if (mouseDown) {
                CircleEvent circEvent = new CircleEvent();
                circEvent.x = inputEvents.startX;
                circEvent.y = inputEvents.startY;
                circEvent.startTime = elapsedMillis / 1000f;
                circEvent.colour = Colours.white;
                circleEvents.add(circEvent);
            }

            Iterator<CircleEvent> iterator = circleEvents.listIterator();
            while (iterator.hasNext()) {
                CircleEvent event = iterator.next();
                if (event.startTime + 1 > elapsedMillis / 1000f) {
                    float[] cMatrix = GL_Matrix.identity();
                    // Pixels are turned into normalized device coordinates. With width 800 and
                    // height 600, (400, 150) maps to (0, 0.5), and the circle's age in seconds is
                    // passed as its time.
                    cMatrix = GL_Matrix.translate(cMatrix, ((event.x / viewportWidth * 2f) - 1), ((event.y / viewportHeight * -2f) + 1), 0);
                    cMatrix = GL_Matrix.scale(cMatrix, 0.3f, 0.3f, 1);
                    float[] startCol = Colours.white;
                    gl.enable(GL_Wrapper.GL_BLEND);
                    gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
                    circleShape.draw(gl, cMatrix, elapsedMillis / 1000f - event.startTime, event.colour);
                } else {
                    iterator.remove();
                }
            }

            Iterator<LineEvent> iterator2 = lineEvents.listIterator();
            while (iterator2.hasNext()) {
                LineEvent event = iterator2.next();
                if (event.startTime + 1 > elapsedMillis / 1000f) {
                    float[] identity = GL_Matrix.identity();
                    // The line endpoints are already in world units, so an identity model matrix
                    // is enough.
                    float[] cMatrix = GL_Matrix.multiply(GL_Matrix.multiply(pMatrix, vMatrix2), identity);

                    float[] startCol = Colours.white;
                    lineGradientShape.draw(gl, event.from, event.to, event.startColour, event.endColour, cMatrix);
                } else {
                    iterator2.remove();
                }
            }

            Iterator<ExplosionEvent> iterator3 = explosionEvents.listIterator();
            while (iterator3.hasNext()) {
                ExplosionEvent event = iterator3.next();
                if (event.startTime + 1 > elapsedMillis / 1000f) {

                    float[] cMatrix = GL_Matrix.identity();
                    for (int i = -1; i < 2; i++) {
                        for (int j = -1; j < 2; j++) {

                            cMatrix = GL_Matrix.identity();
                            float t = (elapsedMillis / 1000f) - event.startTime;
                            // The explosion drifts by velocity * t * 100 and is tiled nine times
                            // like the flock. A velocity of (0.5, 0) at t = 0.4 shifts it 20 units
                            // in x.
                            cMatrix = GL_Matrix.translate(cMatrix,
                                    event.center[0] + event.velocity[0] * t * 100 + i * distance * 2,
                                    event.center[1] + event.velocity[1] * t * 100 + j * distance * 2, 0);

                            cMatrix = GL_Matrix.scale(cMatrix, 1f, 1f, 1);
                            float[] mvpMatrix = GL_Matrix.multiply(GL_Matrix.multiply(pMatrix, vMatrix2), cMatrix);
                            float[] eye1 = event.position;
                            explosionShape.draw(gl, mvpMatrix, elapsedMillis / 1000f - event.startTime, eye1);
                        }
                    }
                } else {
                    iterator3.remove();
                }
            }

            // The value is matched as an exact string against the options registered in the
            // settings. Only "Profile" draws anything, and it does so with blending and depth
            // testing turned off.
            if (!settings.settingsByName.get("display").value.equals("None")) {
                if (settings.settingsByName.get("display").value.equals("Profile")) {
                    gl.disable(GL_Wrapper.GL_BLEND);
                    gl.disable(gl.DEPTH_TEST);
                    drawProfile();
                } else if (settings.settingsByName.get("display").value.equals("Display Strings")) {
                    // Nothing is drawn for this mode
                }
            }

            gl.checkError("glUseProgram");
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Screen-space press marker: x and y are window pixels as reported by inputEvents, and
     * startTime is in seconds of elapsed time.
     */
    class CircleEvent {
        public float x;
        public float y;
        public float startTime;
        float[] colour;
    }

    /**
     * Drag line in world units, faded between the two colours and kept for one second.
     */
    class LineEvent {
        public float[] from;
        public float[] to;
        public float[] startColour;
        public float[] endColour;
        public float startTime;
    }

    /**
     * Explosion effect: center, position and velocity are copied from the group's particle record
     * when its flag is seen.
     */
    class ExplosionEvent {
        public float[] center;
        public float[] position;
        public float[] velocity;
        public float startTime;
    }
}
