/*
 * Audio visualizer that builds twelve procedurally shaped flowers, renders each once into its own
 * 512x512 texture during init, and then animates and draws them every frame. init must run before
 * render: it compiles the shape shaders, prepares the shared Fbo and fills the flower list that
 * render indexes directly. The projection, view and viewProjection fields are shared state. init
 * and render set them before calling a Flower draw method, which reads them through its scene
 * argument. Each frame moves the camera back with time, bounces and redraws every flower in 3D,
 * spawns and expires flying textured quads, and lays the flower textures out as a 4 by 3 grid.
 */
package net.zalvevex.Visualizers.InBloom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import net.zalvevex.Visualizers.Visualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Profile;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Wrapper;

public class InBloom extends Visualizer {

    /**
     * Shared by every flower and by render for shape, spawn and colour choices; created without a
     * seed, so each run differs.
     */
    public static Random random = new Random();
    public float[] projection;
    public float[] view;
    ArrayList<FlowerObject> flowerObjects = new ArrayList<>();
    /**
     * A flying quad showing one flower's thumbnail; time is its spawn second, and render drops it
     * 10 seconds later.
     */
    public static class FlowerObject {
        Flower flower;
        Vector3f position = new Vector3f();
        Vector3f velocity = new Vector3f();
        Vector3f orientation = new Vector3f();
        float time;
    }
    ArrayList<Flower> flowers = new ArrayList<>();
    /**
     * A flower made of coloured petal rings plus a ring of green petals, each petal carrying its
     * own rotation, tint and scale. index fixes both the flower's grid cell and its shape
     * parameters, and texture holds its thumbnail.
     */
    public static class Flower {
        Vector3f origin;
        ArrayList<Petal2Shape.Petal> extraPetals = new ArrayList<>();
        Vector3f size = new Vector3f();
        /**
         * Rebuilds the petal list from fresh random values, so calling it again replaces the old
         * flower. Sizes fall in [0.2, 0.3); there are 2 to 5 coloured rings of 3 to 7 petals each,
         * then 3 to 5 green petals. position is kept by reference, so render's bounce changes that
         * same vector.
         */
        public void initialize(Vector3f position, int index, float[] colour) {
            size.x = (random.nextFloat() * 0.1f) + 0.2f;
            size.y = (random.nextFloat() * 0.1f) + 0.2f;
            size.z = (random.nextFloat() * 0.1f) + 0.2f;
            origin = position;
            this.index = index;
            petals.clear();
            int count = random.nextInt(5) + 3;
            int count2 = random.nextInt(4) + 2;
            this.colour = colour;
            // Each ring gets its own random start angle r and its own basePosition, raised 0.1 per
            // ring; all petals of that ring share that one vector instance.
            for (int j = 0; j < count2; j++) {
                float r = (float) (random.nextFloat() * Math.PI * 2);
                Vector3f basePosition = new Vector3f(0,0,0);
                basePosition.y += (j * 0.1f);
                for (int i = 0; i < count; i++) {
                    Petal2Shape.Petal petal = new Petal2Shape.Petal();
                    petal.position = basePosition;
                    // Petals are spaced evenly around the y axis: with count 4 and r 0.5 the yaws
                    // are 0.5, 2.07, 3.64 and 5.21 radians.
                    petal.transform.set(0.0f, 1.0f, 0.0f, (float) (i * Math.PI * 2 / count) + r);
                    Quat4f transform = new Quat4f();
                    transform.set(petal.transform);
                    AxisAngle4f orientation = new AxisAngle4f(0f, 0f, 1f, 0.1308997f);
                    Quat4f orientationMatrix = new Quat4f();
                    orientationMatrix.set(orientation);
                    // Quaternion products act right to left on the petal: first the tilt about -x
                    // below, then the fixed tilt about z, then the yaw.
                    transform.mul(orientationMatrix);
                    // The outward tilt grows with ring number and petal count: ring j = 1 with 4
                    // petals gives 0.0491 * 2 * 4 ≈ 0.393 radians.
                    AxisAngle4f orientation2 = new AxisAngle4f(-1f, 0f, 0f, (float) (0.04908738521234052 * (j + 1) * count));
                    Quat4f orientationMatrix2 = new Quat4f();
                    orientationMatrix2.set(orientation2);
                    transform.mul(orientationMatrix2);
                    petal.rotation = transform;
                    // Shape and wilt rise with index, which runs 0..11 here: index 8 gives shape
                    // 0.1 and wilt 5.
                    petal.shape = 0.2f * ((float) this.index / 16f);
                    petal.wilt = 4f + 2f * ((float) this.index / 16f);
                    petals.add(petal);
                    // Each petal copies the flower colour and adds up to 0.2 per channel, so
                    // neighbouring petals differ slightly.
                    petal.offsets = Colours.copyOf(colour);
                    petal.offsets[0] += random.nextFloat() * 0.2f;
                    petal.offsets[1] += random.nextFloat() * 0.2f;
                    petal.offsets[2] += random.nextFloat() * 0.2f;
                    // Outer rings are smaller: ring j scales size by 1/(j+1). The draw methods use
                    // colour.x as a scale factor.
                    petal.colour.x = size.x * (1f / (j + 1));
                    petal.colour.y = size.y * (1f / (j + 1));
                    petal.colour.z = size.z * (1f / (j + 1));
                    petal.perlinMod = random.nextFloat() * 100;
                }
            }
            // count3 is a float, so the angle step below uses float division; the loop runs 3 to 5
            // times.
            float count3 =  random.nextInt(3) + 3f;
            float r = (float) (random.nextFloat() * Math.PI * 2);
            {
                // One basePosition serves all green petals, and its y is set to size.y - 1 on each
                // pass, which places them about 0.7 to 0.8 below the coloured rings.
                Vector3f basePosition = new Vector3f(0, 0, 0);
                for (int j = 0; j < count3; j++) {
                    Petal2Shape.Petal petal = new Petal2Shape.Petal();
                    petal.position = basePosition;
                    petal.position.y = size.y - 1f;
                    petal.transform.set(0.0f, 1.0f, 0.0f, (float) (j * Math.PI * 2 / count3) + r);
                    Quat4f transform = new Quat4f();
                    transform.set(petal.transform);
                    AxisAngle4f orientation = new AxisAngle4f(0f, 0f, 1f, (float) (0.5f * Math.PI / 3));
                    Quat4f orientationMatrix = new Quat4f();
                    orientationMatrix.set(orientation);
                    AxisAngle4f orientation2 = new AxisAngle4f(-1f, 0f, 0f, (float) (1f * Math.PI / 3));
                    Quat4f orientationMatrix2 = new Quat4f();
                    orientationMatrix2.set(orientation2);
                    // Green petals tilt by pi/3 about -x after the yaw.
                    transform.mul(orientationMatrix2);
                    petal.rotation = transform;
                    petal.shape = 0.2f * ((float) this.index / 16f);
                    petal.wilt = 4f;
                    petal.offsets = Colours.copyOf(Colours.forestGreen);
                    petal.offsets[0] += random.nextFloat() * 0.2f;
                    petal.offsets[1] += random.nextFloat() * 0.2f;
                    petal.offsets[2] += random.nextFloat() * 0.2f;
                    // colour.x sets the draw scale, so green petals use half of size.x.
                    petal.colour.x = size.x * (0.5f);
                    petal.colour.y = size.y * (1f);
                    petal.colour.z = size.z * (5f);
                    petal.perlinMod = random.nextFloat() * 100;
                    petals.add(petal);
                }
            }
        }
        ArrayList<Petal2Shape.Petal> petals = new ArrayList<>();
        public int index;
        Fbo.TextureData texture = new Fbo.TextureData();
        float[] colour;
        /**
         * Draws every petal at origin plus petal offset, scaled by petal.colour.x*8. This relies
         * on scene.view and scene.viewProjection for the current frame.
         */
        public void drawAtPosition(GL_Wrapper gl, InBloom scene, AudioLab_Scene audioLab_scene) {
            for (Petal2Shape.Petal petal : petals) {
                float[] modelMatrix = GL_Matrix.translate(GL_Matrix.identity(), origin.x + petal.position.x, origin.y + petal.position.y, origin.z + petal.position.z);
                Matrix4f rotation = new Matrix4f();
                rotation.set(petal.rotation);
                float[] r = GL_Matrix.fromMatrix4f(rotation);
                modelMatrix = GL_Matrix.multiply(modelMatrix, r);
                modelMatrix = GL_Matrix.scale(modelMatrix, petal.colour.x * 8, petal.colour.x * 8, petal.colour.x * 8);

                float[] modelViewMatrix = GL_Matrix.multiply(scene.view, modelMatrix);
                float[] modelViewProjectionMatrix = GL_Matrix.multiply(scene.viewProjection, modelMatrix);

                scene.petal2Shape.draw(gl,
                        modelViewProjectionMatrix,
                        modelViewMatrix,
                        scene.view,
                        0,
                        1f, 0.0f,
                        false,
                        audioLab_scene.elapsedMillis / 1000.0f,
                        petal.offsets,
                        petal);
            }
        }
        /**
         * Uses the same petal rotations as drawAtPosition, but with no translation and twice the
         * scale (colour.x * 16) to fill the flower's thumbnail texture. For example, colour.x 0.25
         * gives a scale of 4 here against 2 in drawAtPosition.
         */
        public void drawAtOrigin(GL_Wrapper gl, InBloom scene, AudioLab_Scene audioLab_scene) {
            for (Petal2Shape.Petal petal : petals) {
                float[] modelMatrix = GL_Matrix.identity();
                Matrix4f rotation = new Matrix4f();
                rotation.set(petal.rotation);
                float[] r = GL_Matrix.fromMatrix4f(rotation);
                modelMatrix = GL_Matrix.multiply(modelMatrix, r);
                modelMatrix = GL_Matrix.scale(modelMatrix, petal.colour.x * 16, petal.colour.x * 16, petal.colour.x * 16);

                float[] modelViewMatrix = GL_Matrix.multiply(scene.view, modelMatrix);
                float[] modelViewProjectionMatrix = GL_Matrix.multiply(scene.viewProjection, modelMatrix);

                scene.petal2Shape.draw(gl,
                        modelViewProjectionMatrix,
                        modelViewMatrix,
                        scene.view,
                        0,
                        1f, 0.0f,
                        false,
                        audioLab_scene.elapsedMillis / 1000.0f,
                        petal.offsets,
                        petal);
            }
        }
        /**
         * Vertical speed added to origin.y once per frame by render's gravity step; it starts at
         * 0.
         */
        float speed;
        /**
         * Elapsed scene seconds when the flower was last built; render rebuilds the flower once
         * this is more than 10 seconds old.
         */
        public float creationTime;
    }
    /**
     * A Mesh with placement fields; init builds one of these.
     */
    public static class MeshObject {
        Mesh mesh = new Mesh();
        public float[] position = new float[3];
        public float rotation = 0;
        public float[] scale = new float[3];
    }
    
    public float[] viewProjection;

    public ArrayList<MeshObject> meshObjects = new ArrayList<>();
    Fbo fbo = new Fbo();

    Fbo.TextureData textureData = new Fbo.TextureData();

    RecorderAnalysis recorderAnalysis = new RecorderAnalysis();

    /**
     * Draws one frame. The matrices are computed before anything reads them, and new flying
     * objects are added before the loop that draws them, so they appear in the frame in which they
     * spawn.
     */
    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        gl.enable(GL_Wrapper.GL_DEPTH_TEST);
        gl.checkGlError("CreateFBO");
        Profile.start(0,"Frame Total");
        try {

            Recorder recorderKit = scene.recorder;

            float elapsedTime = scene.elapsedMillis / 1000.0f;
            // Times are passed in seconds: elapsedMillis 2500 becomes 2.5.
            recorderAnalysis.update(scene.elapsedMillis / 1000.0f, scene.recorder);
            if (recorderKit.beatDetector.lastBeat != null) {
                float sin = (float) Math.sin(recorderKit.beatDetector.lastBeat.phase);
            }

            // Framebuffer 0 is the screen, so this clear affects the visible frame.
            gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
            gl.setClearColorArray(Colours.black);
            gl.clear(17664);
            gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);

            gl.checkGlError("glUseProgram");
            viewProjection = GL_Matrix.identity();
            float s = 1f/(((scene.elapsedMillis / 1000f) + 1f));
            viewProjection = GL_Matrix.scale(viewProjection, s,s,s);
            // Perspective frustum with the near plane at 1 and the far plane at 600.
            projection = gl.frustumMatrix(-1f,1f,-1f,1f,1,600f);



            float cx = (float) (Math.sin(scene.elapsedMillis / 1000f));

            // The camera backs away one unit per second along -z from z = -5, at height 5, looking
            // at the origin: at 3 s it sits at z = -8.
            float cz = (-5f - (scene.elapsedMillis / 1000f));
            view = gl.lookAtMatrix(0,5,cz,0,0,0,0,1,0);

            // viewProjection = projection * view; drawAtPosition reads it, and view, through this.
            viewProjection = GL_Matrix.multiply(projection, view);


            // Binds the offscreen framebuffer with the 256x256 texture, sizes the viewport to it
            // and clears it; the next two lines switch back to the screen before that texture is
            // shown.
            fbo.renderToTexture(gl, textureData);



            gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
            gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);

            scene.squareTexture.draw(gl, GL_Matrix.identity(), textureData.textureIds[0]);

            // About one frame in ten spawns a flying copy of a random flower two units in front of
            // the camera along z. flowers must be non-empty, or nextInt throws and the catch below
            // ends the frame.
            if (random.nextFloat() < 0.1f) {
                FlowerObject flowerObject = new FlowerObject();
                flowerObjects.add(flowerObject);
                flowerObject.flower = flowers.get(random.nextInt(flowers.size()));
                flowerObject.position.x = 0;
                flowerObject.position.y = 5f;
                flowerObject.position.z = cz + 2f;
                flowerObject.time = elapsedTime;
            }
            gl.enable(GL_Wrapper.DEPTH_TEST);
            for (Flower flower : flowers) {
                // A flower older than 10 seconds is rebuilt in its grid cell with a random colour
                // and skipped for this frame. For example, index 7 gives x = 0 and y = -1, so its
                // origin is (0, 1, -3).
                if (elapsedTime > flower.creationTime + 10f) {
                    float x = (flower.index % 5) - 2;
                    float y = (flower.index / 5) - 2;

                    flower.initialize(new Vector3f(x*3f, 1f, y * 3f), flower.index,Colours.randomColour());
                    flower.creationTime = elapsedTime;

                    continue;
                }
                // Gravity: speed drops by 0.5 times the frame seconds (0.008 at 16 ms) and then
                // moves origin.y. Going below 0 clamps y to 0 and reverses speed, so the flower
                // bounces.
                flower.speed -= (0.5f * scene.deltaMillis/1000);
                flower.origin.y += flower.speed;
                if (flower.origin.y < 0) {
                    flower.origin.y = 0;
                    flower.speed = -flower.speed;
                }
                flower.drawAtPosition(gl, this, scene);
            }

            // An explicit Iterator lets expired objects be removed during the loop without a
            // ConcurrentModificationException.
            Iterator<FlowerObject> iterator = flowerObjects.iterator();
            while (iterator.hasNext()) {
                FlowerObject flowerObject = iterator.next();
                if (elapsedTime > flowerObject.time + 10f) {
                    iterator.remove();
                    continue;
                }
                // A copy is scaled so the stored velocity stays unchanged; each second the
                // position moves by half of it.
                Vector3f velocity = new Vector3f(flowerObject.velocity);
                velocity.scale(0.5f * (float) (scene.deltaMillis) / 1000f);
                flowerObject.position.add(velocity);
                float[] mat = GL_Matrix.translate(GL_Matrix.identity(), flowerObject.position.x, flowerObject.position.y, flowerObject.position.z);
                mat = GL_Matrix.scale(mat, 1,1,1);
                // The full matrix is projection * view * translation, rebuilt from this frame's
                // camera.
                float[] modelMatrix = GL_Matrix.multiply(projection, view);
                modelMatrix = GL_Matrix.multiply(modelMatrix, mat);
                scene.squareTexture.draw(gl, modelMatrix, flowerObject.flower.texture.textureIds[0]);
            }


            // Lays out a 4 by 3 grid of thumbnails from flowers 0..11, so at least 12 flowers must
            // exist. Tile centres sit at x = -0.75, -0.25, 0.25, 0.75 and y = -0.75, -0.25, 0.25,
            // each tile scaled to a quarter with z flattened to 0.
            for (int x = 0; x < 4; x++) {
                for (int y = 0; y < 3; y++) {

                    Flower flower = flowers.get(x + y*4);

                    float r1 = 2f * (float)x/4f - 1f + 1f/4f;
                    float r2 = 2f * (float)y/4f - 1f + 1f/4f;
                    float[] modelMatrix = GL_Matrix.translate(GL_Matrix.identity(), r1, r2, 0);
                    modelMatrix = GL_Matrix.scale(modelMatrix, 1f/4f, 1f/4f, 0);
                    scene.squareTexture.draw(gl, modelMatrix, flower.texture.textureIds[0]);

                }
            }

        } catch (Exception e) {
            // Any failure ends the frame early with a stack trace; the GL error check below still
            // runs.
            e.printStackTrace();

        }
        gl.checkGlError("CreateFBO");
    }

    /**
     * Sets up GL state and every resource that render depends on. Each shape compiles its shader
     * before any draw, fbo.init comes before the first renderToTexture, and each flower's texture
     * is allocated before it is bound as the render target.
     */
    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);

        gl.enable(GL_Wrapper.GL_DEPTH_TEST);
        try {
            triangleShape.init(gl);

            triangleNormalShape.init(gl);
            triangleLineShape.init(gl);
            lineGradientShape.init(gl);
            pointShape.init(gl);

            petalShape.init(gl);
            petal2Shape.init(gl);
            // grassShape.init leaves its own framebuffer bound; the later renderToTexture calls
            // bind the Fbo's framebuffer instead.
            grassShape.init(gl, scene, 512, 512);

            for (int i = 0; i < 1; i++) {
                MeshObject meshObject = new MeshObject();
                meshObject.mesh.build();
                meshObjects.add(meshObject);
            }

            fbo.init(gl);

            textureData.allocate(gl, 256, 256);


            // Creates twelve flowers, each placed by its list position as in render, so flower 7
            // sits at (0, 1, -3). Each is drawn once into its own 512x512 texture from a camera at
            // (0, 4, 2) looking at the origin.
            for (int i = 0; i < 12; i++) {
                Flower newFlower = new Flower();
                float x = (flowers.size() % 5) - 2;
                float y = (flowers.size() / 5) - 2;
                newFlower.initialize(new Vector3f(x*3, 1, y*3),flowers.size(), Candidate.noteColour(i));
                newFlower.creationTime = scene.elapsedMillis / 1000f;
                flowers.add(newFlower);
                newFlower.texture.allocate(gl, 512,512);
                // Makes this flower's texture the target, sets a 512x512 viewport and clears it,
                // so drawAtOrigin below renders into the thumbnail.
                fbo.renderToTexture(gl, newFlower.texture);


                viewProjection = GL_Matrix.identity();
                float s = 1f/(((scene.elapsedMillis / 1000f) + 1f));
                viewProjection = GL_Matrix.scale(viewProjection, s,s,s);
                projection = gl.frustumMatrix(-1f,1f,-1f,1f,1,600f);



                float cx = (float) (Math.sin(scene.elapsedMillis / 1000f));
                float cy = (float) (Math.cos(scene.elapsedMillis / 1000f));

                float cz = 2f;
                // view and viewProjection must be set here, because drawAtOrigin reads them
                // through this.
                view = gl.lookAtMatrix(0,4,cz,0,0,0,0,1,0);

                viewProjection = GL_Matrix.multiply(projection, view);

                newFlower.drawAtOrigin(gl, this, scene);


            }

            // Makes the screen the target again after the last thumbnail.
            gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
            gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);
            gl.checkGlError("CreateFBO");
            recorderAnalysis.resetHistory();
            // Set only when every step succeeded; an exception is printed and leaves the flag
            // unchanged.
            initialised = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Shape renderers shared by the whole visualizer; Flower draw methods reach petal2Shape
     * through their scene argument.
     */
    public TriangleShape triangleShape = new TriangleShape();
    public TriangleNormalShape triangleNormalShape = new TriangleNormalShape();
    public TriangleShape_L triangleLineShape = new TriangleShape_L();
    public LineGradientShape lineGradientShape = new LineGradientShape();
    public PointShape pointShape = new PointShape();
    public PetalShape petalShape = new PetalShape();

    public Petal2Shape petal2Shape = new Petal2Shape();
    public GrassShape grassShape = new GrassShape();

    /**
     * Releases the petal and grass shaders and deletes the framebuffers, renderbuffer and textures
     * made in init, including one texture per flower.
     */
    @Override
    public void release(GL_Wrapper gl) {
        triangleShape.draw(gl);
        triangleNormalShape.draw(gl);

        triangleLineShape.draw(gl);
        petalShape.shader.release(gl);
        petal2Shape.shader.release(gl);
        grassShape.shader.release(gl);
        gl.deleteFramebuffers(1, grassShape.framebuffers, 0);
        gl.deleteTextures(1, grassShape.textures, 0);
        gl.deleteFramebuffers(1, fbo.framebuffers, 0);
        gl.deleteRenderbuffers(1, fbo.depthBuffers, 0);
        gl.deleteTextures(1, textureData.textureIds, 0);
        for (Flower flower : flowers) {
            gl.deleteTextures(1, flower.texture.textureIds, 0);
        }

    }
}
