/*
 * Draws a scene in which the camera moves along +z while looking toward -z over a green ground
 * plane, with drifting clouds and flat plant sprites that appear just ahead of the eye, grow, fade
 * and are removed. init builds the shapes, renders four cloud textures and calls rebuildPlants.
 * rebuildPlants generates fifteen plant templates from random PSpec settings and renders two
 * texture variants of each through the shared Fbo. render spawns PlantObject instances that point
 * at those templates, ages and culls them, and draws everything each frame. The settings flag
 * "visualizer_reset" makes render rebuild the plants instead of drawing that frame, and release
 * frees the shapes and every plant and cloud texture.
 */
package net.zalvevex.Visualizers.Flowers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

import net.zalvevex.Visualizers.Clouds;
import net.zalvevex.Visualizers.Visualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.BoundingBox;
import net.zalvevex.commonProgram.CloudShape;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.commonProgram.SimplexNoise;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Flowers extends Visualizer {
    /**
     * Shared by every instance; drives plant spawning, placement and variant choice, the cloud
     * parameters in init and the spec heights in init and rebuildPlants.
     */
    static Random random = new Random();
    FilledBezierShape bezierShape = new FilledBezierShape();
    BlendSquareTextureShape blendShape = new BlendSquareTextureShape();
    FlowerSquareShape flowerShape = new FlowerSquareShape();
    CloudShape cloudShape = new CloudShape();
    int fboIds[] = new int[1];
    int textureIds[] = new int[1];
    int renderbufferIds[] = new int[1];
    /**
     * Combined projection-view matrix; render rebuilds it on each drawn frame, while rebuildPlants
     * overwrites it with a bounds-fitting matrix during offscreen plant rendering.
     */
    float[] viewMatrix;
    ArrayList<PSpec> pspecs = new ArrayList<>();
    Vector3f upVector = new Vector3f(0, 1, 0);
    Fbo fbo = new Fbo();
    /**
     * Plant templates filled by rebuildPlants; spawned PlantObjects refer to them, so both lists
     * are cleared together.
     */
    ArrayList<PlantDrawable> plants = new ArrayList<>();
    ArrayList<CloudDrawable> clouds = new ArrayList<>();
    /**
     * Live plant instances, each removed seven seconds after it spawned.
     */
    ArrayList<PlantObject> plantObjects = new ArrayList<>();
    float[] tempVector = new float[3];
    /**
     * Set to Colours.skyBlue in init and used as the clear colour each frame.
     */
    float[] backgroundColour;
    float[] tintColour;
    public float elapsed;
    public boolean isPaused = false;
    public boolean isLooping = false;
    public boolean isFullscreen = false;
    boolean firstFrame = true;
    RecorderAnalysis recorderAnalysis = new RecorderAnalysis();
    int[] viewport = new int[4 * 3];

    @Override
    public void render(GL_Wrapper gl_wrapper, AudioLab_Scene audioLabScene) {
        super.render(gl_wrapper, audioLabScene);
        final Recorder r = audioLabScene.recorder;
        // The reset flag is consumed here: clearing it first means each request triggers one
        // rebuild, and the rebuild frame draws nothing.
        if (GL_Enviroment.settings.values.get("visualizer_reset").isEnabled()) {
            GL_Enviroment.settings.values.get("visualizer_reset").setEnabled(false);
            rebuildPlants(gl_wrapper, audioLabScene);
        } else {
            float[] col = backgroundColour;
            float m = 0;
            // m follows the sine of the latest beat's phase and is passed to every flower draw;
            // before any beat it stays 0.
            if (r.beatDetector.lastBeat != null) {
                m = (float) (Math.sin(r.beatDetector.lastBeat.phase));
            }

            // Binds the default framebuffer (0) and a full-size viewport before clearing, so
            // drawing goes to the screen rather than to an offscreen target.
            gl_wrapper.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
            gl_wrapper.setViewport(0, 0, audioLabScene.viewportWidth, audioLabScene.viewportHeight);
            gl_wrapper.setClearColorArray(col);
            gl_wrapper.checkError("glUseProgram");
            // Clear canvas (colour, depth and stencil buffers)
            gl_wrapper.clear(17664);
            gl_wrapper.enable(GL_Wrapper.BLEND);
            gl_wrapper.enable(GL_Wrapper.DEPTH_TEST);
            // Scene time in seconds; this local shadows the elapsed field for the rest of the
            // frame.
            float elapsed = audioLabScene.elapsedMillis / 1000f;
            float camRadius = (this.elapsed);
            float[] view = gl_wrapper.lookAtMatrix(0, 5f, 4, 0, 1, 0, 0, 1, 0);
            float[] projection = gl_wrapper.frustumMatrix(-1, 1, -1, 1, 1, 600);
            viewMatrix = GL_Matrix.multiply(projection, view);
            GL_Matrix.scale(GL_Matrix.translate(GL_Matrix.identity(), 100, 100, -200), 10, 10, 10);
            viewMatrix = GL_Matrix.multiply(projection, view);

            float aspect = (float) viewportWidth / viewportHeight;
            // The eye sits at height 4 and z = elapsed + 2 and looks toward z = elapsed - 8, so it
            // moves along +z at one unit per second while facing -z. The far plane of 15 hides
            // anything farther along the view.
            view = gl_wrapper.lookAtMatrix(0, 4, elapsed + 2, 0, -1, (elapsed + 2) - 10, 0, 1, 0);
            projection = gl_wrapper.frustumMatrix(aspect * -1, aspect * 1, -1, 1, 1, 15);
            viewMatrix = GL_Matrix.multiply(projection, view);
            float[] identity = GL_Matrix.identity();

            // The unit square is moved to the look-target depth, rotated a quarter turn about x
            // and stretched 1000 times, so the ground moves with the camera.
            identity = GL_Matrix.translate(identity, 0, 0, (elapsed + 2) - 10);
            identity = GL_Matrix.rotate(identity, (float) (-Math.PI / 2), 1, 0, 0);
            identity = GL_Matrix.scale(identity, 1000, 1000, 1);
            float[] combined = GL_Matrix.multiply(viewMatrix, identity);
            audioLabScene.square.draw(gl_wrapper, Colours.forestGreen, combined, 0);
            for (CloudDrawable cloud : clouds) {
                // Clouds drift along +x at one unit per second of frame time and wrap from beyond
                // 10 back to -10. Their z is offset by the same elapsed - 8 as the ground, so they
                // keep pace with the camera.
                cloud.position[0] += ((audioLabScene.deltaMillis) * 1.0f) / 1000f;
                if (cloud.position[0] > 10) cloud.position[0] = -10;
                identity = GL_Matrix.identity();
                identity = GL_Matrix.translate(identity, cloud.position[0], cloud.position[1], cloud.position[2] + ((elapsed + 2) - (10)));
                identity = GL_Matrix.scale(identity, cloud.size, cloud.size, 1);
                combined = GL_Matrix.multiply(viewMatrix, identity);
                blendShape.draw(gl_wrapper, combined, cloud.texture.textureHandle[0], 1);
            }
            // The spawn chance per frame is deltaMillis / 1000 * 60, about 0.96 for a 16 ms frame,
            // and at most one plant spawns per frame. An empty plants list spawns nothing, which
            // also keeps plants.get from being called.
            if (plants.size() > 0 && random.nextFloat() < (audioLabScene.deltaMillis / 1000f) * 60f) {
                PlantObject plantObject = new PlantObject();
                // New plants appear at x in -6..6 and y 2, half a unit in front of the eye, so
                // they recede as the camera moves on.
                plantObject.position[0] = random.nextFloat() * 12 - 6;
                plantObject.position[1] = 2;
                plantObject.position[2] = (elapsed + 2) - 0.5f;
                // Simplex noise at the scaled position is mapped from -1..1 to 0..1 and multiplied
                // by the list size, so neighbouring positions tend to pick the same template. With
                // 15 plants, noise 0 gives 0.5 * 15 = 7.5, which is index 7.
                plantObject.plant = plants.get((int) (plants.size() * (((float) SimplexNoise.noise((plantObject.position[0] * 0.2f), plantObject.position[1], (plantObject.position[2] * 0.2f)) + 1) / 2f)));
                plantObject.variant = random.nextInt(2);
                plantObject.flipped = random.nextBoolean();
                plantObject.spawnTime = elapsed;
                // The drawn size is the template height times a random factor in 1..2.
                plantObject.size = plantObject.plant.height * (1 + random.nextFloat());
                plantObjects.add(plantObject);
            }

            // Culling runs in its own iterator pass because removing elements inside the for-each
            // loop below would throw ConcurrentModificationException.
            for (Iterator<PlantObject> iterator = plantObjects.iterator(); iterator.hasNext(); ) {
                PlantObject o = iterator.next();
                if (elapsed > o.spawnTime + 7) {
                    iterator.remove();
                }
            }
            for (PlantObject plantObject : plantObjects) {
                // Age drives both curves. Size grows linearly to full over the first second, and
                // alpha stays 1 until age 6, then falls to 0 by age 7, when the cull above removes
                // the plant. At age 6.5, alpha is 1 - 0.5 = 0.5.
                float size = MyMath.clamp(0, 1, elapsed - plantObject.spawnTime) * plantObject.size;
                float alpha = 1 - MyMath.clamp(0, 1, (elapsed - plantObject.spawnTime) - 6);

                identity = GL_Matrix.identity();
                identity = GL_Matrix.translate(identity, plantObject.position[0], plantObject.position[1], plantObject.position[2]);
                identity = GL_Matrix.scale(identity, size, size, size);
                combined = GL_Matrix.multiply(viewMatrix, identity);
                // variant picks one of the template's two textures; flipped and the beat value m
                // are handed to the flower shape.
                flowerShape.draw(gl_wrapper, combined, plantObject.plant.textures[plantObject.variant].textureHandle[0], alpha, m, plantObject.flipped);
            }
            for (int x = 0; x < 5; x++) {
                for (int y = 0; y < 4; y++) {
                    int id = x * 4 + y;
                    if (id < plants.size()) {
                        identity = GL_Matrix.identity();
                        identity = GL_Matrix.translate(identity, x * 2f / 5f - 1, y * 2f / 4f - 1, 0);
                        identity = GL_Matrix.scale(identity, 0.2f, 0.25f, 0);
                    }
                }
            }
        }
    }

    @Override
    public void init(GL_Wrapper gl_wrapper, AudioLab_Scene audioLabScene, int fullWidth, int fullHeight) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl_wrapper, audioLabScene, fullWidth, fullHeight);
        bezierShape.init(gl_wrapper);
        fboIds[0] = bezierShape.textureHandle[0];
        blendShape.init(gl_wrapper);
        flowerShape.init(gl_wrapper);
        cloudShape.init(gl_wrapper);
        backgroundColour = Colours.skyBlue;
        // tintColour starts from the background colour with 0.1 added to each of its first three
        // channels.
        tintColour = Colours.copyOf(backgroundColour);
        tintColour[0] += 0.1f;
        tintColour[1] += 0.1f;
        tintColour[2] += 0.1f;
        recorderAnalysis.resetHistory();
        fbo.create(gl_wrapper);
        float[] view = gl_wrapper.lookAtMatrix(0, 1f, 2, 0, 1, 0, 0, 1, 0);
        float[] projection = gl_wrapper.frustumMatrix(-1, 1, -1, 1, 1, 600);
        float[] identity = GL_Matrix.identity();
        identity = GL_Matrix.translate(identity, 100, 100, -200);
        identity = GL_Matrix.scale(identity, 10, 10, 10);
        viewMatrix = GL_Matrix.multiply(projection, view);

        for (int i = 0; i < 20; i++) {
            // Twenty plant specs, each with a height of 75% to 100% of fullHeight. Each spec
            // builds and renders its own petal and leaf textures through fbo while it is
            // constructed.
            PSpec pSpec = new PSpec(0, (int) (fullHeight * (0.75 + random.nextFloat() * 0.25)), gl_wrapper, fbo, this);
            pspecs.add(pSpec);
        }
        // Four clouds with random position, size and motion parameters. Each gets its own 512 by
        // 512 texture, which is passed to fbo.renderTo just before cloudShape draws the cloud with
        // an identity matrix.
        for (int i = 0; i < 4; i++) {
            CloudDrawable cloud = new CloudDrawable(gl_wrapper);
            cloud.position[0] = -10 + random.nextFloat() * 20;
            cloud.position[1] = 3 + random.nextFloat() * 3;
            cloud.position[2] = random.nextFloat();
            cloud.size = 4 + random.nextFloat() * 4;
            cloud.color = Colours.lighten(Colours.white);
            cloud.opacity = 0.1f + random.nextFloat() * 0.7f;
            cloud.spawnTime = audioLabScene.elapsedMillis / 1000f;
            cloud.band = 0;
            cloud.offsetX = random.nextFloat() * 100f;
            cloud.offsetY = random.nextFloat() * 100f;
            cloud.offsetZ = random.nextFloat() * 100f;
            cloud.speed = 0.4f + random.nextFloat() * 1;
            cloud.wobble = random.nextFloat() * 0.3f;
            cloud.drift = random.nextFloat() * 1;
            cloud.pulse = 0.2f + random.nextFloat() * 0.2f;
            clouds.add(cloud);
            fbo.renderTo(gl_wrapper, cloud.texture);
            cloud.position[0] += ((audioLabScene.deltaMillis) * 1.0f) / 1000f;
            if (cloud.position[0] > 10) cloud.position[0] = -10;
            identity = GL_Matrix.identity();

            cloudShape.draw(gl_wrapper, audioLabScene.elapsedMillis / 1000f, identity, Colours.white, 0.3f, 1, cloud);
        }
        // Sorted by the natural ordering of Clouds.Cloud, which sets the order in which render
        // draws the clouds.
        Collections.sort(clouds);
        rebuildPlants(gl_wrapper, audioLabScene);
        // Returns to the default framebuffer and the full viewport after the offscreen passes
        // above.
        gl_wrapper.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
        gl_wrapper.setViewport(0, 0, audioLabScene.viewportWidth, audioLabScene.viewportHeight);
        // The visualizer is marked ready only after every texture has been built.
        initialised = true;
    }

    public void rebuildPlants(GL_Wrapper gl_wrapper, AudioLab_Scene audioLabScene) {
        // Frees both textures of every old template. plantObjects is cleared as well, since live
        // instances point at the templates being discarded.
        for (PlantDrawable plant : plants) {
            plant.textures[0].release(gl_wrapper);
            plant.textures[1].release(gl_wrapper);
        }
        plants.clear();
        plantObjects.clear();
        // Fifteen templates, each built from a fresh PSpec scaled to 75% to 100% of
        // viewportHeight. The spec is only needed until both variants are drawn.
        for (int i = 0; i < 15; i++) {
            PlantDrawable plantDrawable = new PlantDrawable(gl_wrapper);
            PSpec pSpec = new PSpec(0, (int) (viewportHeight * (0.75 + random.nextFloat() * 0.25)), gl_wrapper, fbo, this);
            float[] identity;
            float[] view = gl_wrapper.lookAtMatrix(0, 1, 1, 0, 1, 0, 0, 1, 0);
            float[] projection = gl_wrapper.frustumMatrix(-1, 1, -1, 1, 1, 600);
            identity = GL_Matrix.identity();
            // Two variants per template: each pass targets its own texture and generates a new
            // plant from the same spec.
            for (int i1 = 0; i1 < 2; i1++) {
                fbo.renderTo(gl_wrapper, plantDrawable.textures[i1]);
                PlantGenerator.Plant plant = PlantGenerator.createPlant(pSpec, 0, 0, 0, audioLabScene.elapsedMillis / 1000f);
                BoundingBox bounds = plant.getBounds();

                gl_wrapper.enable(GL_Wrapper.GL_BLEND);
                Vector2f size = bounds.getSize();
                Vector2f center = bounds.getCenter();
                // Fits the plant into the texture. Scaling by 2 / size maps the box width and
                // height onto a span of 2, the -1..1 range, with y negated to flip it, and
                // translating by the negative centre recentres the box. For example, a box 4 wide
                // is scaled by 0.5.
                float[] translation = GL_Matrix.scale(GL_Matrix.identity(), 2f / size.x, -2f / size.y, 1);
                translation = GL_Matrix.translate(translation, -center.x, -center.y, 0);
                identity = GL_Matrix.identity();
                float[] combined = GL_Matrix.multiply(GL_Matrix.multiply(GL_Matrix.identity(), identity), translation);
                // viewMatrix is replaced by the fitting matrix before this visualizer is handed to
                // plant.draw; render rebuilds it every frame.
                viewMatrix = combined;
                plant.draw(gl_wrapper, this, (audioLabScene.elapsedMillis / 1000f) + 1);

                // Height is half the plant's scale; the second variant's value overwrites the
                // first's.
                plantDrawable.height = plant.scale / 2;
            }

            plants.add(plantDrawable);
            // The spec's petal and leaf textures are deleted once both variants are drawn.
            pSpec.release(gl_wrapper);
        }
    }

    @Override
    public void release(GL_Wrapper gl_wrapper) {
        // Disposes the shared shapes, then both textures of each plant template and each cloud
        // texture.
        super.release(gl_wrapper);
        bezierShape.dispose(gl_wrapper);
        blendShape.dispose(gl_wrapper);
        flowerShape.dispose(gl_wrapper);
        cloudShape.release(gl_wrapper);
        for (PlantDrawable plant : plants) {
            plant.textures[0].release(gl_wrapper);
            plant.textures[1].release(gl_wrapper);
        }
        for (CloudDrawable cloud : clouds) {
            cloud.texture.release(gl_wrapper);
        }
    }

    /**
     * One spawned plant on screen. It records which template and texture variant it shows, its
     * world position, its full size and its spawn time in scene seconds, which sets its growth,
     * fade and removal.
     */
    public static class PlantObject {
        public PlantDrawable plant;
        public int variant;
        public float spawnTime;
        public float size;
        public boolean flipped;
        public float position[] = new float[3];
    }

    /**
     * A plant template: two 512 by 512 textures holding independent renderings from one spec, plus
     * a height used to size spawned instances.
     */
    public static class PlantDrawable {
        float height;
        Fbo.TextureData textures[] = new Fbo.TextureData[2];

        public PlantDrawable(GL_Wrapper gl_wrapper) {
            textures[0] = new Fbo.TextureData();
            textures[0].allocate(gl_wrapper, 512, 512);
            textures[1] = new Fbo.TextureData();
            textures[1].allocate(gl_wrapper, 512, 512);
        }
    }

    /**
     * A Clouds.Cloud with its own 512 by 512 texture, rendered once in init and drawn as a blended
     * square each frame.
     */
    public static class CloudDrawable extends Clouds.Cloud {
        public Fbo.TextureData texture = new Fbo.TextureData();

        public CloudDrawable(GL_Wrapper gl_wrapper) {
            texture.allocate(gl_wrapper, 512, 512);
        }
    }
}
