/*
 * Renders a music-driven fireworks scene. Twelve flames, one per note, circle an ellipse, and each
 * launches a firework from its position when the recorder analysis reports a busy band for that
 * note. render draws the floor and fireworks into a three-texture framebuffer. It then hands those
 * textures and 32 light slots (flames, firework shells, then firework draw objects) to
 * RendererShape, draws the flames back to front, copies finalFbo's texture to the screen, and lets
 * FireworkShape render its own pass. init must run before render, because flames is filled only in
 * init.
 */
package net.zalvevex.Visualizers.FireworksDR;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

import net.zalvevex.Visualizers.Visualizer;
import net.zalvevex.WorldExplorer.World;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.commonProgram.Profile;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Wrapper;

public class FireworksDR extends Visualizer {
    Random random = new Random();
    FireworkShape fireworks = new FireworkShape();
    BackgroundShape background = new BackgroundShape();
    BackgroundShape backgroundOverlay = new BackgroundShape();
    FireShape fire = new FireShape();
    RendererShape renderer = new RendererShape();
    RecorderAnalysis recorderAnalysis = new RecorderAnalysis();
    Fbo fbo = new Fbo();
    FinalFbo finalFbo = new FinalFbo();
    Fbo.TextureData textureA = new Fbo.TextureData();
    Fbo.TextureData textureB = new Fbo.TextureData();
    Fbo.TextureData textureC = new Fbo.TextureData();
    /**
     * Must stay 32: RendererShape.draw uploads exactly 32 entries from positions, colours, active
     * and sizes, so these arrays must hold that many. Slots 0 to 11 are reserved for the flames.
     */
    int particleCount = 32;
    float[] positions = new float[particleCount * 3]; // x, y, z
    float[] colours = new float[particleCount * 3]; // r, g, b
    int[] active = new int[particleCount]; // active flag
    float[] sizes = new float[particleCount]; // size
    public float[] viewProjMatrix = new float[16];
    /**
     * Reset to (0, 5, 12) on every render; Flame.compareDepth measures from it.
     */
    public float[] cameraPos = new float[3];
    /**
     * Indexed by note 0 to 11; flames[i] is both the launch point for note i's fireworks and light
     * slot i.
     */
    public Flame[] flames = new Flame[12];
    public int width;
    public int height;

    /**
     * Per-note flame; render rewrites position each frame from phase, basePosition[1], speed and
     * the beat phase.
     */
    public class Flame implements Comparable {
        float[] position = new float[3];
        float[] basePosition = new float[3];
        float[] seed = new float[3];
        float phase;
        /**
         * Random in [-0.5, 0.5); added to the beat phase when computing height.
         */
        float speed;
        float[] colour;

        /**
         * Farther flames sort first: this returns -1 when this flame is farther from cameraPos, so
         * an ascending Arrays.sort gives back-to-front order. Equal distances return 0 and keep
         * their order, because object sorting is stable.
         */
        public int compareDepth(Flame other) {
            float distA = World.distance(position, cameraPos);
            float distB = World.distance(other.position, cameraPos);
            if (distA == distB) {
                return 0;
            }
            if (distA > distB) {
                return -1;
            } else {
                return 1;
            }
        }

        @Override
        public int compareTo(Object o1) {
            return compareDepth((Flame) o1);
        }
    }

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
        fireworks.release(gl);
        background.release(gl);
        backgroundOverlay.release(gl);
        fire.release(gl);
        textureC.release(gl);
        fbo.release(gl);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene world) {
        super.render(gl, world);
        Profile.start(4, "Viz");
        Profile.start(5, "Viz 1");
        Recorder recorder = world.recorder;
        gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, 0);
        gl.setClearColorArray(net.zalvevex.commonProgram.Colours.navy);
        gl.clear(17664); // colour and depth buffers
        gl.setViewport(0, 0, world.viewportWidth, world.viewportHeight);
        // Band counts must be updated before the launch test below reads them.
        recorderAnalysis.update(world.elapsedMillis / 1000f, world.recorder);
        // View matrix
        cameraPos = new float[]{0, 5, 12};
        // Eye at height 5, looking straight down -z at (0, 5, 7), with y up.
        float[] view = gl.lookAtMatrix(cameraPos[0], cameraPos[1], cameraPos[2], 0f, cameraPos[1],cameraPos[2]-5, 0f, 1f, 0f);
        // Square frustum with near 1 and half-width 1, so about 90 degrees both ways, with no
        // correction for viewport aspect.
        float[] projection = gl.frustumMatrix(-1, 1, -1, 1, 1, 50);

        // Beat phase, or 0 when no beat is current; it shifts every flame's bob below.
        float b = ((recorder.beatDetector.currentBeat != null) ? recorder.beatDetector.currentBeat.phase : 0);
        for (int i = 0; i < 12; i++) {
            // A band with 3 or more counts launches from its flame, and a launch is skipped while
            // 10 or more fireworks are alive. The launch position is the one computed in the
            // previous frame, or the origin on the first frame after init.
            if (recorderAnalysis.bandCounts[i] >= 3) {
                if (fireworks.fireworks.size() < 10) {
                    fireworks.addFirework(world, net.zalvevex.commonProgram.Colours.lighten(Candidate.noteColour(i)),
                            flames[i].position);
                }
            }
        }
        // update flame positions
        for (int i = 0; i < 12; i++) {
            Flame flame = flames[i];
            // Ellipse 7 wide on x and 2 deep on z, one lap every 10 pi seconds (about 31.4 s). At
            // time 0, flame 3 (phase pi/2) is at x 7, z 0.
            flame.position[0] = (float) Math.sin(flame.phase + (world.elapsedMillis / 5000f)) * 7;
            // Height is cos((speed + beat phase) * pi/4) above base 0. Speed 0 with phase 0 gives
            // 1; speed 0.5 with phase 1.5 gives cos(pi/2) = 0.
            flame.position[1] = (float) (flame.basePosition[1] + Math.cos((flame.speed + b) * Math.PI / 4));
            flame.position[2] = (float) Math.cos(flame.phase + (world.elapsedMillis / 5000f)) * 2;

        }

        // ___________________Background Pass___________________
        //create backdrop
        float[] bgMatrix = GL_Matrix.identity();
        // Floor quad: moved 3.5 below the origin, turned a quarter turn about x, and stretched 50
        // by 30.
        bgMatrix = GL_Matrix.translate(bgMatrix, 0, -3.5f, 0);
        bgMatrix = GL_Matrix.rotate(bgMatrix, (float) (-Math.PI / 2), 1, 0, 0);
        bgMatrix = GL_Matrix.scale(bgMatrix, 50, 30, 1);
        //draw background
        // PRECALCULATE ALL MATRICES
        float[] viewMatrix = view;
        float[] modelViewMatrix = GL_Matrix.multiply(viewMatrix, bgMatrix);
        float[] mvpMatrix = GL_Matrix.multiply(projection, modelViewMatrix);
        float[] bgMvpMatrix = mvpMatrix;  // Can reuse this

        viewProjMatrix = GL_Matrix.multiply(projection, view);
        // Opaque geometry pass without blending or culling; RendererShape.draw turns both back on.
        gl.disable(GL_Wrapper.BLEND);
        gl.disable(GL_Wrapper.CULL_FACE);
        gl.enable(GL_Wrapper.DEPTH_TEST);

        Profile.start(7, "Viz 3");
        // ___________________Pass 1___________________
        fbo.attachTextures(gl, textureA, textureB, textureC);

        // The framebuffer just attached is cleared here. The renderer later samples
        // fbo.textures[0], [1] and [2] as colour, normal and depth.
        gl.setClearColorArray(Colours.blue);
        gl.clear(17664); // colour and depth buffers


        // Draw background
        gl.enable(GL_Wrapper.GL_DEPTH_TEST);
        background.draw(gl, bgMvpMatrix, bgMatrix, world.elapsedMillis / 1000f);
        Profile.stop(7, "Viz");
        Profile.start(8, "Viz 4");
        fireworks.draw(gl, world);
        Profile.stop(8, "Viz");

        Profile.start(9, "Viz 5");
        // The lighting and flame draws below go to finalFbo, whose texture is copied to the screen
        // at the end.
        finalFbo.attach(gl, null, null, null);
        Profile.stop(9, "Viz 5");
        Profile.stop(5, "Viz");

        Profile.start(6, "Viz 2");

        // Slots 0 to 11 hold the flames as small lights of power 0.025 in their note colours.
        for (int i = 0, particleIndex = 0; i < 12 && particleIndex < particleCount; i++, particleIndex++) {
            Flame flame = flames[i];
            positions[particleIndex * 3 + 0] = flame.position[0];
            positions[particleIndex * 3 + 1] = flame.position[1];
            positions[particleIndex * 3 + 2] = flame.position[2];
            colours[particleIndex * 3 + 0] = flame.colour[0];
            colours[particleIndex * 3 + 1] = flame.colour[1];
            colours[particleIndex * 3 + 2] = flame.colour[2];
            sizes[particleIndex] = 0.025f;
            active[particleIndex] = 1;
        }

        Iterator<FireworkShape.Firework> fireworkIterator = fireworks.fireworks.iterator();
        // Shells take slots from 12 upward until all 32 are used; any further fireworks get no
        // light this frame.
        int particleIndex = 12;
        while (fireworkIterator.hasNext() && particleIndex < particleCount) {
            FireworkShape.Firework fireWork = fireworkIterator.next();
            float age = (world.elapsedMillis / 1000f) - fireWork.launchTime;
            // Update particle properties based on firework state
            // travel from start to end during the first second
            float progress = MyMath.clamp(0f, 1f, age);

            positions[particleIndex * 3 + 0] = fireWork.path.start[0] * (1 - progress) + progress * fireWork.path.end[0];
            positions[particleIndex * 3 + 1] = fireWork.path.start[1] * (1 - progress) + progress * fireWork.path.end[1];
            positions[particleIndex * 3 + 2] = fireWork.path.start[2] * (1 - progress) + progress * fireWork.path.end[2];

            colours[particleIndex * 3 + 0] = fireWork.path.colour[0];
            colours[particleIndex * 3 + 1] = fireWork.path.colour[1];
            colours[particleIndex * 3 + 2] = fireWork.path.colour[2];
            sizes[particleIndex] = 1;

            // Power by age: grows as 0.25 * age (0.125 at 0.5 s), holds at 2 from 0.9 to 1.1 s
            // around arrival at the end point, falls as 1 - age/2 (0.25 at 1.5 s), and is 0 from 2
            // s.
            if (age < 0.9f) {
                sizes[particleIndex] = MyMath.clamp(0f, 1f, 0.25f * age);
            } else if (age < 1.1f) {
                sizes[particleIndex] = MyMath.clamp(0f, 4f, 2f);
            } else if (age < 2.0f) {
                sizes[particleIndex] = MyMath.clamp(0f, .5f, 1f - (age / 2));
            } else {
                sizes[particleIndex] = MyMath.clamp(0, 0.5f, 0);
            }

            active[particleIndex] = 1;
            particleIndex++;
        }
        // Leftover slots go to the draw objects, at a tenth of their size.
        for (FireworkShape.DrawObject drawObject : fireworks.drawList) {
            if (particleIndex >= particleCount) {
                break;
            }
            positions[particleIndex * 3 + 0] = drawObject.position[0];
            positions[particleIndex * 3 + 1] = drawObject.position[1];
            positions[particleIndex * 3 + 2] = drawObject.position[2];
            colours[particleIndex * 3 + 0] = drawObject.colour[0];
            colours[particleIndex * 3 + 1] = drawObject.colour[1];
            colours[particleIndex * 3 + 2] = drawObject.colour[2];
            sizes[particleIndex] = drawObject.size * 0.1f;
            active[particleIndex] = 1;
            particleIndex++;
        }
        // Flags off slots left over from a busier frame.
        for (; particleIndex < particleCount; particleIndex++) {
            active[particleIndex] = 0;
        }
        // Fixed texel size of 1/512 on both axes, whatever the viewport size.
        float[] pixelSize = {1.0f / 512f, 1.0f / 512f};

        // The identity MVP makes the renderer's quad cover the viewport. The light arrays go in as
        // positions, colours, active flags and powers.
        renderer.draw(
                gl, GL_Matrix.identity(),
                viewProjMatrix, projection, view,
                fbo.textures[0].textureIds[0], fbo.textures[1].textureIds[0],
                fbo.textures[2].textureIds[0],
                world.elapsedMillis / 1000f, pixelSize, positions, colours, active, sizes
        );

        // A sorted copy, so flames[i] stays note i's flame for the launches.
        Flame[] sorted = flames.clone();
        // Depth testing is off for the flames, so drawing the farthest first lets nearer flames
        // cover them.
        Arrays.sort(sorted);
        gl.disable(GL_Wrapper.GL_DEPTH_TEST);
        //draw flames
        for (int i = 0; i < 12; i++) {
            Flame flame = sorted[i];
            float[] model = GL_Matrix.identity();
            // Each flame is a 2 by 3 quad at its position; the index passed to fire.draw is its
            // rank in the sorted order, not its note.
            model = net.zalvevex.commonProgram.GL_Matrix.translate(model, flame.position[0], flame.position[1], flame.position[2]);
            model = net.zalvevex.commonProgram.GL_Matrix.scale(model, 2, 3, 1);
            modelViewMatrix = GL_Matrix.multiply(view, model);
            mvpMatrix = GL_Matrix.multiply(projection, modelViewMatrix);
            float[] flameMatrix = mvpMatrix;  // Can reuse this
            fire.draw(gl, world, flameMatrix, i, flame);

        }

        int[] id = new int[1];
        id[0] = GL_Wrapper.COLOR_ATTACHMENT0;
        // Limits output to the first colour attachment before switching back to the default
        // framebuffer.
        gl.drawBuffers(1, id, 0);
        gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, 0);  // Explicitly render to screen
        gl.setViewport(0, 0, world.viewportWidth, world.viewportHeight);
        world.squareTexture.draw(gl, net.zalvevex.commonProgram.GL_Matrix.identity(), finalFbo.textures[0].ids[0]);
        // ___________________Pass 2___________________

        fireworks.render(gl, world, view, projection);
        Profile.stop(6, "Viz 2");

        Profile.stop(4, "Viz");
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene world, int width, int height) throws IOException {
        recorderAnalysis.resetHistory();
        fireworks.init(gl, world, width, height);
        background.init(gl);
        backgroundOverlay.init(gl);
        fire.init(gl);
        renderer.init(gl);
        fbo.create(gl, true);
        finalFbo.create(gl, false);
        // Four overlay colours, each a random colour blended with navy at 0.7, stored as RGBA with
        // alpha 1.
        for (int i = 0; i < 4; i++) {
            //set random colours
            float[] newColour = net.zalvevex.commonProgram.Colours.blend(net.zalvevex.commonProgram.Colours.randomColour(), net.zalvevex.commonProgram.Colours.navy, 0.7f);
            backgroundOverlay.colours[(i * 4) + 0] = newColour[0];
            backgroundOverlay.colours[(i * 4) + 1] = newColour[1];
            backgroundOverlay.colours[(i * 4) + 2] = newColour[2];
            backgroundOverlay.colours[(i * 4) + 3] = 1;
        }

        this.width = width;
        this.height = height;
        //set random flame positions
        for (int i = 0; i < 12; i++) {
            // Flames are 30 degrees apart on the same 7 by 2 ellipse that render follows. phase
            // equals that angle, so at time 0 render puts each flame on its base point in x and z.
            Flame flame = new Flame();
            flame.basePosition[0] = (float) Math.sin(i * Math.PI * 2 / 12) * 7;
            flame.basePosition[1] = 0;
            flame.basePosition[2] = (float) Math.cos(i * Math.PI * 2 / 12) * 2;
            flame.phase = (float) (i * Math.PI * 2 / 12);
            flame.colour = net.zalvevex.commonProgram.Candidate.noteColour(i);
            flame.seed[0] = random.nextFloat();
            flame.seed[1] = random.nextFloat();
            flame.speed = (random.nextFloat() * 1) - 0.5f;
            flames[i] = flame;
        }
        gl.checkError("RoundedSquareShape.init");
        // Set only after flames is fully populated.
        initialised = true;
    }
}
