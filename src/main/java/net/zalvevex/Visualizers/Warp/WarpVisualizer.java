/*
 * Renders a music visualizer into a pair of accumulation textures. Each frame it samples the
 * previous frame through a warped grid, which makes the image flow, then draws audio-driven
 * overlays on top and shows the result on screen. init must run before render. It loads a
 * WarpState subclass by reflection from the "display" setting, builds the grid vertex arrays,
 * loads four textures and binds grid positions into the warp shapes. The state object then drives
 * the per-frame warp, the choice of feedback mode and the overlay options. release disposes the
 * shapes, the accumulation buffers, the relief and the four textures that init loaded.
 */
package net.zalvevex.Visualizers.Warp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import net.zalvevex.Visualizers.Shapes.BlurryShape;
import net.zalvevex.Visualizers.Shapes.CompShape;
import net.zalvevex.Visualizers.Shapes.FlowerTextureShape;
import net.zalvevex.Visualizers.Shapes.OilShape;
import net.zalvevex.Visualizers.Shapes.PainterlyShape;
import net.zalvevex.Visualizers.Visualizer;
import net.zalvevex.Visualizers.Visualizer_Accumulation2;
import net.zalvevex.Visualizers.Warp.Shapes.BoxOutlineShape;
import net.zalvevex.Visualizers.Warp.Shapes.CanvasShape;
import net.zalvevex.Visualizers.Warp.Shapes.CircleShape;
import net.zalvevex.Visualizers.Warp.Shapes.CircleTextureShape;
import net.zalvevex.Visualizers.Warp.Shapes.GofLShape;
import net.zalvevex.Visualizers.Warp.Shapes.PerlinTextureShape;
import net.zalvevex.Visualizers.Warp.Shapes.ReliefShape;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.graph.LineGradientShape;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

/**
 * Each shape field is loaded in init and disposed in release, so a new shape needs an entry in
 * both methods.
 */
public class WarpVisualizer extends Visualizer {
    CircleShape circleShape = new CircleShape();
    public FlowerTextureShape flowerShape = new FlowerTextureShape();
    WarpShape warpShape = new WarpShape();
    PainterlyShape painterlyShape = new PainterlyShape();
    BlurryShape blurryShape = new BlurryShape();
    CanvasShape canvasShape = new CanvasShape();
    CompShape compShape = new CompShape();
    public OilShape oilShape = new OilShape();
    public CircleShape circleOutlineShape = new CircleShape();
    public PerlinTextureShape perlinTextureShape = new PerlinTextureShape();
    public CircleTextureShape circleTextureShape = new CircleTextureShape();
    public BoxOutlineShape boxOutlineShape = new BoxOutlineShape();
    ReliefShape reliefShape = new ReliefShape();
    GofLShape gofLShape = new GofLShape();
    public LineGradientShape lineGradientShape = new LineGradientShape();
    /**
     * Created in init only when state.mode is 7 at load time. Feedback mode 7 in render draws
     * through it.
     */
    Relief relief = null;

    /**
     * Holds a pair of textures selected by flip. render samples textures[flip] as the previous
     * frame, shows textures[flip ^ 1] on screen, then calls swap().
     */
    Visualizer_Accumulation2 accumulation = new Visualizer_Accumulation2();

    Random random = new Random();

    /**
     * init creates twelve of these, one per note colour, placed on a circle with small random
     * velocities.
     */
    public class Particle {
        float[] colour;
        float[] position;
        float[] velocity;
        float angle;
        float size;
    }

    /**
     * The grid vertices are stored row by row with a stride of columns + 1. Each vertex has
     * unwarped x, y and warped outX, outY, and warpFrame updates the warped pair every frame.
     */
    Warp warp = new Warp();

    ArrayList<Particle> particles = new ArrayList<Particle>();
    /**
     * render updates and draws every shape in this list after state.render, so they appear over
     * the state's own output.
     */
    public ArrayList<Shape> shapes = new ArrayList<Shape>();

    public RecorderAnalysis recorderAnalysis = new RecorderAnalysis();

    WarpState state = null;

    /**
     * Size of the waveform buffer passed to the graph shape. render's local sampleCount shadows
     * this field, so those loops read it as this.sampleCount.
     */
    int sampleCount = 512;
    float[] samples = new float[sampleCount];

    /**
     * Smoothed overlay colour that render blends toward the current note colour. lastColours keeps
     * the last note colour for frames with no peak band.
     */
    public float[] colours = new float[4];

    float[] lineVertices = null;
    /**
     * Six vertices per grid cell (two triangles). quadVertices holds warped x, y pairs rebuilt
     * each frame, and lineVertices holds unwarped x, y, z triples built once in init.
     */
    float[] quadVertices = null;

    public float[] lastColours = new float[4];

    /**
     * Slot 0 is set each render to the previous accumulated frame. Slots 1 to 4 hold the flower,
     * star, note and treble clef textures.
     */
    public int[] textureIds = new int[5];

    /**
     * Recomputed every render. A band of -1 means no band count was above zero.
     */
    public int peakBand = -1;
    public int peakValue = 0;

    public boolean hasPeak = false;

    /**
     * Generates a texture name and sets linear filtering and edge clamping on it. It then loads
     * the file and overwrites the returned ids with the generated name, so release deletes that
     * name.
     */
    public GL_Enviroment.TextureData loadTexture(GL_Wrapper gl, String filePath) throws IOException {
        int[] textureId = new int[1];
        gl.genTextures(1, textureId, 0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureId[0]);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);

        GL_Enviroment.TextureData textureData = GL_Enviroment.loadTexture(gl, filePath);
        textureData.ids = textureId;

        gl.checkError("FontShape - initTexture");

        return textureData;
    }

    /**
     * Precondition: init has loaded the four textures, since their ids arrays are read
     * unconditionally at the end.
     */
    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);

        accumulation.release(gl);

        warpShape.release(gl);
        circleShape.dispose(gl);
        flowerShape.dispose(gl);
        painterlyShape.dispose(gl);
        blurryShape.dispose(gl);
        compShape.dispose(gl);
        oilShape.dispose(gl);
        circleOutlineShape.dispose(gl);
        canvasShape.dispose(gl);
        perlinTextureShape.dispose(gl);
        circleTextureShape.dispose(gl);
        boxOutlineShape.dispose(gl);
        reliefShape.release(gl);
        gofLShape.dispose(gl);
        lineGradientShape.dispose(gl);
        if (relief != null) {
            relief.dispose(gl);
            // Cleared so a later release does not dispose the relief twice.
            relief = null;
        }
        gl.deleteTextures(1, flowerTexture.ids, 0);
        gl.deleteTextures(1, starTexture.ids, 0);
        gl.deleteTextures(1, noteTexture.ids, 0);
        gl.deleteTextures(1, trebleClefTexture.ids, 0);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        // Taken before swap() at the end of this method, so shapes drawn this frame receive the
        // same source texture that the feedback pass samples.
        textureIds[0] = accumulation.textures[accumulation.flip];

        // Converts milliseconds to seconds, e.g. 2500 becomes 2.5. The same value drives the
        // analysis, the warp and the time-based shaders.
        float time = scene.elapsedMillis / 1000f;
        recorderAnalysis.update(time, scene.recorder);

        gl.reset();

        accumulation.bindWrite(gl);

        GL_Matrix.identity();

        float level = 0f;

        // The local shadows the field of the same name. Here it counts the band totals that were
        // averaged.
        int sampleCount = 0;

        Recorder recorder = scene.recorder;

        // Averages fftSize - 1 band totals, starting at sampleOffset and wrapping. For example,
        // fftSize 4 with offset 3 reads indices 3, 0 and 1.
        for (int i=0; i<recorder.fftSize - 1; i++) {
            int index = (recorder.sampleOffset + i) % recorder.fftSize;
            level += recorder.bandTotals[index];
            sampleCount += 1;
        }

        level /= sampleCount;

        float maxLevel = 0f;

        // Java's % keeps the sign, so writeIndex 0 gives -1. That case is mapped to the last
        // frame, e.g. frameCount 8 gives frame 7.
        int frame = (recorder.writeIndex - 1) % recorder.frameCount;
        if (frame == -1) {
            frame = recorder.frameCount - 1;
        }
        int frameOffset = frame * 4096 / 4;

        // On the state's first frame the raw recorder samples are copied. Later frames copy the
        // window from index 20, so window must hold at least this.sampleCount + 20 values.
        // maxLevel starts at 0, so all-negative input leaves it at 0.
        if (state.frameCount == 0) {
            maxLevel = 0;
            for (int i = 0; i < this.sampleCount; i++) {
                samples[i] = recorder.samples[i];
                maxLevel = Math.max(maxLevel, samples[i]);
            }
        } else {
            maxLevel = 0;
            for (int i = 0; i < this.sampleCount; i++) {
                samples[i] = recorder.window[i + 20];
                maxLevel = Math.max(maxLevel, samples[i]);
            }
        }

        // Graph transform: translate by the state's translateX and translateY, rotate about z by
        // state.offsetX, then scale x and y uniformly by state.offsetY.
        float[] modelMatrix = GL_Matrix.identity();
        modelMatrix = GL_Matrix.translate(modelMatrix, state.translateX, state.translateY, 0f);
        modelMatrix = GL_Matrix.rotate(modelMatrix, state.offsetX, 0f, 0f, 1f);
        modelMatrix = GL_Matrix.scale(modelMatrix, state.offsetY, state.offsetY, 1f);

        float magnitude;

        float rr = level / 400f;

        if (rr > 0.1f) {
            magnitude = recorder.window[0];
        } else {
            magnitude = recorder.window[0];
        }

        // Updates the warped outX and outY of every grid vertex. It must run before the loop below
        // copies them into quadVertices.
        warp.warpFrame(scene, this, state, state, time);

        accumulation.bindRead(gl);

        gl.clearColor(new float[]{0f, 0f, 0f, 0f});

        // Clears the target selected by bindRead to transparent black before the feedback pass
        // draws into it.
        gl.clear(17664);

        gl.enable(GL_Wrapper.BLEND);

        // Two triangles per grid cell, using the warped texture coordinates
        for (int y = 0; y < warp.rows; y++) {
            for (int x = 0; x < warp.columns; x++) {
                // Each cell takes 12 floats. For example, with 10 columns the cell at y 1, x 2
                // starts at (1 * 10 + 2) * 12 = 144. The vertex order is top-left, bottom-left,
                // top-right, bottom-left, top-right, bottom-right, matching lineVertices in init
                // so UVs and positions pair up vertex by vertex.
                int offset = (y * warp.columns + x) * 12;

                quadVertices[offset + 0] = warp.verts[y * (warp.columns + 1) + x].outX;
                quadVertices[offset + 1] = warp.verts[y * (warp.columns + 1) + x].outY;
                quadVertices[offset + 2] = warp.verts[(y + 1) * (warp.columns + 1) + x].outX;
                quadVertices[offset + 3] = warp.verts[(y + 1) * (warp.columns + 1) + x].outY;
                quadVertices[offset + 4] = warp.verts[y * (warp.columns + 1) + (x + 1)].outX;
                quadVertices[offset + 5] = warp.verts[y * (warp.columns + 1) + (x + 1)].outY;
                quadVertices[offset + 6] = warp.verts[(y + 1) * (warp.columns + 1) + x].outX;
                quadVertices[offset + 7] = warp.verts[(y + 1) * (warp.columns + 1) + x].outY;
                quadVertices[offset + 8] = warp.verts[y * (warp.columns + 1) + (x + 1)].outX;
                quadVertices[offset + 9] = warp.verts[y * (warp.columns + 1) + (x + 1)].outY;
                quadVertices[offset + 10] = warp.verts[(y + 1) * (warp.columns + 1) + (x + 1)].outX;
                quadVertices[offset + 11] = warp.verts[(y + 1) * (warp.columns + 1) + (x + 1)].outY;
            }
        }

        // With blending off, the warped frame overwrites the cleared target instead of mixing with
        // it.
        gl.disable(GL_Wrapper.BLEND);
        gl.disable(GL_Wrapper.DEPTH_TEST);

        // The grid positions in lineVertices are already final, so the feedback pass needs no
        // transform.
        float[] identityMatrix = GL_Matrix.identity();

        // Each mode samples the previous accumulated frame through the warped UVs. This feedback
        // is what makes the image flow. Any mode outside 0 to 8 draws nothing here.
        if (state.mode == 0) {
            warpShape.bindUVs(gl, quadVertices);
            warpShape.draw(gl, identityMatrix, accumulation.textures[accumulation.flip], state.intensity, 1f, lineVertices, quadVertices);
        } else if (state.mode == 1) {
            painterlyShape.bindUvs(gl, quadVertices);
            painterlyShape.draw(gl, identityMatrix, accumulation.textures[accumulation.flip], state.intensity, time, lineVertices, quadVertices);
        } else if (state.mode == 2) {
            blurryShape.bindUvs(gl, quadVertices);
            blurryShape.draw(gl, identityMatrix, accumulation.textures[accumulation.flip], state.intensity, 1f, lineVertices, quadVertices);
        } else if (state.mode == 3) {
            canvasShape.bindUvs(gl, quadVertices);
            canvasShape.draw(gl, identityMatrix, accumulation.textures[accumulation.flip], state.intensity, time, lineVertices, quadVertices);
        } else if (state.mode == 4) {
            float fft = 0f;

            // fft stays 0 until the beat detector has a beat. Otherwise it is the sine of the beat
            // phase, in the range -1 to 1; a phase of pi/2 gives 1.
            if (scene.recorder.beatDetector.beat != null) {
                float v2 = scene.recorder.beatDetector.beat.phase;
                fft = (float) Math.sin(v2);
            }

            perlinTextureShape.bindUvs(gl, quadVertices);
            perlinTextureShape.draw(gl, identityMatrix, accumulation.textures[accumulation.flip], state.intensity, time, fft);
        } else if (state.mode == 5) {
            reliefShape.bindUvs(gl, quadVertices);
            reliefShape.draw(gl, identityMatrix, accumulation.textures[accumulation.flip], state.intensity, time, null, null);
        } else if (state.mode == 6) {
            gofLShape.bindUvs(gl, quadVertices);
            gofLShape.draw(gl, identityMatrix, accumulation.textures[accumulation.flip], state.intensity, time, null, null);
        } else if (state.mode == 7) {
            // Depends on relief, which init creates only when state.mode was 7 at load time.
            relief.draw(gl, scene, this);
        } else if (state.mode == 8) {
            // Copies the previous frame through the plain textured square, without the warped
            // grid.
            scene.squareTexture.draw(gl, identityMatrix, accumulation.textures[accumulation.flip]);
        }

        gl.enable(GL_Wrapper.BLEND);

        gl.flush();

        accumulation.bindRead(gl);

        // The strict comparison keeps the lowest band on ties and ignores zero counts. For
        // example, counts 0, 3, 3 give band 1 with value 3.
        peakBand = -1;
        peakValue = 0;
        hasPeak = false;

        for (int i = 0; i < recorderAnalysis.bandCounts.length; i++) {
            if (recorderAnalysis.bandCounts[i] > peakValue) {
                peakValue = recorderAnalysis.bandCounts[i];
                peakBand = i;
                hasPeak = true;
            }
        }

        // Falls back to the last note colour when no band has a count, so the overlay colour holds
        // steady between notes.
        float[] colour = lastColours;

        if (peakBand != -1) {
            colour = Candidate.noteColour(peakBand);
            lastColours = colour;
        }

        // The blend weight grows with frame time and is clamped to the range 0 to 1. A 16 ms frame
        // gives 0.512, and 31.25 ms or more jumps fully to the target.
        colours = Colours.blend(colours, colour, MyMath.clamp(0f, 1f, scene.deltaMillis * 32f / 1000f));

        if (state.useGrid) {
            // The graph's vertical range is plus or minus 8 times the largest sample, e.g.
            // maxLevel 0.25 gives -2 to 2.
            float scale = maxLevel * 8f;

            gl.lineWidth(state.lineWidth);

            scene.graphShape.draw(gl, samples, modelMatrix, -scale, scale, colours);
        }

        gl.disable(GL_Wrapper.DEPTH_TEST);

        // Runs after the feedback pass and graph, so the state draws over them. It runs before the
        // shape list, so shapes draw over the state.
        state.render(gl, scene, this, time);

        for (Shape shape : shapes) {
            shape.update(scene, this, time);
            shape.draw(gl, this, textureIds);
        }

        // When both outlines are enabled, the outer box is drawn at the sum of both widths and the
        // inner box is then drawn over it at its own width. For example, outer 4 and inner 2 draw
        // at 6, then 2.
        if (state.outerEnabled) {
            float[] boxModelMatrix = GL_Matrix.identity();

            float variance = state.outerLineWidth;

            if (state.innerEnabled) {
                variance += state.innerLineWidth;
            }

            gl.lineWidth(variance);

            boxOutlineShape.draw(gl, boxModelMatrix, state.outerColour);
        }

        if (state.innerEnabled) {
            float[] boxModelMatrix = GL_Matrix.identity();

            float variance = state.innerLineWidth;

            gl.lineWidth(state.innerLineWidth);

            boxOutlineShape.draw(gl, boxModelMatrix, state.innerColour);
        }

        gl.flush();

        // Switches to the default framebuffer and the full viewport, then shows the other texture
        // of the pair on screen.
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);

        gl.viewport(0, 0, scene.viewportWidth, scene.viewportHeight);

        float[] modelMatris2 = GL_Matrix.identity();
        scene.squareTexture.draw(gl, modelMatris2, accumulation.textures[accumulation.flip ^ 1]);

        // Called once per frame, last, so the next render samples the other texture of the pair.
        accumulation.swap();
    }

    /**
     * Loaded in init and deleted in release. Their ids also fill slots 1 to 4 of textureIds.
     */
    GL_Enviroment.TextureData flowerTexture;
    GL_Enviroment.TextureData starTexture;
    GL_Enviroment.TextureData noteTexture;
    GL_Enviroment.TextureData trebleClefTexture;

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);

        // The "display" setting must name a registered visualizer. Its droplet field names the
        // WarpState class in the Droplets package.
        String name = (String) GL_Enviroment.settings.values.get("display").value;
        net.zalvevex.commonProgram.Visualizer visualiser = net.zalvevex.commonProgram.Visualizer.byName.get(name);
        String className = "net.zalvevex.Visualizers.Warp.Droplets." + visualiser.droplet;

        accumulation.floatMode = 0;
        accumulation.init(gl, scene, width, height);
        // Both accumulation textures are switched to repeat wrapping, so warped UVs outside 0 to 1
        // wrap around instead of clamping.
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, accumulation.textures[0]);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_REPEAT);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_REPEAT);

        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, accumulation.textures[1]);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_REPEAT);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_REPEAT);

        warpShape.init(gl);
        painterlyShape.init(gl);
        blurryShape.init(gl);
        circleShape.load(gl);
        flowerShape.init(gl);
        oilShape.init(gl);
        circleOutlineShape.load(gl);
        compShape.init(gl);
        canvasShape.load(gl);
        perlinTextureShape.load(gl);
        circleTextureShape.load(gl);
        boxOutlineShape.load(gl);
        reliefShape.init(gl);
        gofLShape.load(gl);
        lineGradientShape.init(gl);

        recorderAnalysis.resetHistory();

        flowerTexture = loadTexture(gl, GL_Enviroment.identity("common/simpleflower.png"));
        starTexture = loadTexture(gl, GL_Enviroment.identity("common/star2.png"));
        noteTexture = loadTexture(gl, GL_Enviroment.identity("common/note2.png"));
        trebleClefTexture = loadTexture(gl, GL_Enviroment.identity("common/trebleclef.png"));

        // One particle per note, spaced evenly around a circle
        for (int i=0; i<12; i++) {
            Particle particle = new Particle();
            particle.colour = Candidate.noteColour(i);
            // Radius 0.5, with sine for x and cosine for y. Note 0 sits at (0, 0.5) and note 3 at
            // (0.5, 0). Each velocity component is between 0 and 0.1.
            particle.position = new float[] {(float)Math.sin(Math.PI * 2.0 * (double)i / 12.0) * .5f, (float)Math.cos(Math.PI * 2.0 * (double)i / 12.0) * .5f, 0f};
            particle.velocity = new float[] {random.nextFloat() * .1f, random.nextFloat() * .1f, 0f};
            particles.add(particle);

            particle.angle = (float)(random.nextFloat() * Math.PI * 2f);
            particle.size = .5f;
        }

        // The named class must be a WarpState subclass with a public no-argument constructor.
        // reset and attach run before initVerts, which reads the state.
        state = (WarpState) Class.forName(className).newInstance();
        state.reset();
        state.attach(this);

        warp.initVerts(state);

        // The sizes come from the grid built by initVerts, so they must follow it. For example, 32
        // columns by 24 rows give 768 cells, 13824 line floats and 9216 quad floats.
        lineVertices = new float[warp.columns * warp.rows * 18];
        quadVertices = new float[warp.columns * warp.rows * 12];

        // Two triangles per grid cell, using the unwarped vertex positions
        for (int y = 0; y < warp.rows; y++) {
            for (int x = 0; x < warp.columns; x++) {
                // The z slots (offsets 2, 5, 8 and so on) are left at 0. The vertex order matches
                // render's quad loop.
                int offset = (y * warp.columns + x) * 18;
                lineVertices[offset + 0] = warp.verts[y * (warp.columns + 1) + x].x;
                lineVertices[offset + 1] = warp.verts[y * (warp.columns + 1) + x].y;
                lineVertices[offset + 3] = warp.verts[(y + 1) * (warp.columns + 1) + x].x;
                lineVertices[offset + 4] = warp.verts[(y + 1) * (warp.columns + 1) + x].y;
                lineVertices[offset + 6] = warp.verts[y * (warp.columns + 1) + (x + 1)].x;
                lineVertices[offset + 7] = warp.verts[y * (warp.columns + 1) + (x + 1)].y;
                lineVertices[offset + 9] = warp.verts[(y + 1) * (warp.columns + 1) + x].x;
                lineVertices[offset + 10] = warp.verts[(y + 1) * (warp.columns + 1) + x].y;
                lineVertices[offset + 12] = warp.verts[y * (warp.columns + 1) + (x + 1)].x;
                lineVertices[offset + 13] = warp.verts[y * (warp.columns + 1) + (x + 1)].y;
                lineVertices[offset + 15] = warp.verts[(y + 1) * (warp.columns + 1) + (x + 1)].x;
                lineVertices[offset + 16] = warp.verts[(y + 1) * (warp.columns + 1) + (x + 1)].y;
            }
        }

        // Positions are bound once here. Only the UVs change per frame, through bindUvs in render.
        warpShape.bindPositions(gl, lineVertices);
        painterlyShape.bindPositions(gl, lineVertices);
        compShape.bindPositions(gl, lineVertices);
        blurryShape.bindPositions(gl, lineVertices);
        canvasShape.bindPositions(gl, lineVertices);
        perlinTextureShape.bindPositions(gl, lineVertices);
        reliefShape.bindPositions(gl, lineVertices);
        gofLShape.bindPositions(gl, lineVertices);

        // Relief is built only when the state starts in mode 7.
        if (state.mode == 7) {
            relief = new Relief();
            relief.load(gl, scene, this);
        }

        textureIds[1] = flowerTexture.ids[0];
        textureIds[2] = starTexture.ids[0];
        textureIds[3] = noteTexture.ids[0];
        textureIds[4] = trebleClefTexture.ids[0];

        // Clears the targets selected by bindWrite and bindRead, so the first frame's feedback
        // starts from transparent black.
        accumulation.bindWrite(gl);

        gl.clearColor(new float[]{0f, 0f, 0f, 0f});

        gl.clear(17664);

        accumulation.bindRead(gl);

        gl.clearColor(new float[]{0f, 0f, 0f, 0f});

        gl.clear(17664);

        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);

        gl.viewport(0, 0, scene.viewportWidth, scene.viewportHeight);

        // Set last, so an exception anywhere above leaves the visualizer marked as not
        // initialised.
        initialised = true;
    }
}
