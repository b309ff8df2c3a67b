/*
 * Renders an audio-driven space scene. init builds procedural textures and object grids once. Each
 * render call then draws a pannable, repeating field of nebulae and stars, a sun quad, and ship
 * sprites whose spawning and speed follow the recorder analysis's per-band counts. init must run
 * before render, because render reads the grids, the nebula, star, sun and ship textures, and the
 * starships array that init fills. Inside init, renderShipTextures must run before the sun pass,
 * because it sets the shared viewProjectionMatrix that the sun draw multiplies. render rewrites
 * the projection, view and view-projection fields every frame, and pointer drags move the camera
 * through offsetX/offsetY.
 */
package net.zalvevex.Visualizers.Starships;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import net.zalvevex.Visualizers.Visualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.GL_Vector;
import net.zalvevex.commonProgram.InputEvents;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.commonProgram.Profile;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Starships extends Visualizer {
    /**
     * One star per cell, indexed [x][y] with 0 <= x, y < GRID_SIZE. render reads every cell
     * without a null check, so init must fill each one.
     */
    public StarObject[][] starGrid;
    public float[] viewMatrix;
    public float[] projectionMatrix;
    public float[] viewProjectionMatrix;
    /**
     * Each cell holds the head of a linked list of nebulae, chained by next. A cell may be null,
     * meaning it has no nebula.
     */
    public NebulaObject[][] nebulaGrid;
    public Random random = new Random();
    public PlanetShape planetShape = new PlanetShape();
    public PlanetShape.Planet planet = new PlanetShape.Planet();
    public Nebulae2Shape nebulae2Shape = new Nebulae2Shape();
    public Nebulae2Shape.Nebulae nebulae = new Nebulae2Shape.Nebulae();
    public SpaceBackgroundShape spaceBackgroundShape = new SpaceBackgroundShape();
    public SquareTextureShape squareTextureShape = new SquareTextureShape();
    public SquareMergeShape squareMergeShape = new SquareMergeShape();
    public StarShape starShape = new StarShape();
    public TriangleShape triangleShape = new TriangleShape();

    public ExhaustShape exhaustShape = new ExhaustShape();
    public TriangleNormalShape triangleNormalShape = new TriangleNormalShape();
    public TriangleShape_L triangleShapeL = new TriangleShape_L();
    public SpaceShipShape_L spaceShipShapeL = new SpaceShipShape_L();
    public SpaceshipGenerator[][] generators = new SpaceshipGenerator[4][4];

    public Fbo fbo = new Fbo();
    /**
     * Camera pan in world units, changed only by pointer drags in render and fed to the lookAt eye
     * and target.
     */
    float offsetX = 0;
    float offsetY = 0;

    /**
     * The pan offset plus the pointer position at the moment a press began. While dragging, the
     * offset is derived from this value.
     */
    float dragStartX = 0;
    float dragStartY = 0;
    /**
     * Pointer state from the previous frame, overwritten each render call.
     */
    public boolean wasPressed = false;
    /**
     * Sixteen nebula textures. NebulaObject.textureIndex is drawn from this array's length, so
     * resizing the array keeps the indices in range.
     */
    Fbo.TextureData nebulaTextures[] = new Fbo.TextureData[16];
    Fbo.TextureData starTextures[] = new Fbo.TextureData[4];
    /**
     * Ship colour renders (A) and normal renders (B), indexed by shipIndex. Both have 12 slots,
     * matching the 12 bandCounts entries that render scans.
     */
    Fbo.TextureData shipTexturesA[] = new Fbo.TextureData[12];
    Fbo.TextureData shipTexturesB[] = new Fbo.TextureData[12];
    /**
     * renderShipTextures fills only the first shipTexturesA.length (12) slots. shipIndex never
     * exceeds 11, so render reads only those slots.
     */
    SpaceshipGenerator.Starship starships[] = new SpaceshipGenerator.Starship[16];
    /**
     * Side length of the off-screen target and of each ship texture. It is also the square region
     * that copyTexSubImage2D copies.
     */
    int textureSize = 256;
    /**
     * Live ships. render adds at most one per frame while there are fewer than 40, and removes
     * ships by age or position.
     */
    public ArrayList<StarshipObject> starshipObjects = new ArrayList<>();
    /**
     * Holds the planet that init renders once. render draws it as a flat quad every frame.
     */
    Fbo.TextureData sunTexture = new Fbo.TextureData();
    RecorderAnalysis recorderAnalysis = new RecorderAnalysis();

    public Starships(){

    }

    /**
     * Frees the GL resources of each shape that init set up, using whichever release, dispose or
     * destroy call that shape provides.
     */
    @Override
    public void release(GL_Wrapper GL) {
        planetShape.release(GL);
        nebulae2Shape.release(GL);
        spaceBackgroundShape.release(GL);
        squareTextureShape.dispose(GL);
        squareMergeShape.destroy(GL);
        starShape.dispose(GL);
        triangleShape.dispose(GL);

        exhaustShape.release(GL);
        triangleNormalShape.dispose(GL);
        triangleShapeL.dispose(GL);
        spaceShipShapeL.release(GL);
    }

    @Override
    public void render(GL_Wrapper GL, AudioLab_Scene scene) {
        GL.checkError("CreateFBO");
        Profile.start(0, "Frame Total");
        try {
            Recorder recorder = scene.recorder;
            // The analysis is updated first, so the bandCounts used below for spawning and speed
            // reflect this frame's audio.
            recorderAnalysis.update(scene.elapsedMillis / 1000f, scene.recorder);
            // Beat-driven value in -1..1, or 0 when no beat is detected. Further down it varies
            // the ship scale by up to one eighth.
            float pulse = recorder.beatDetector.beat !=null? (float)Math.sin(recorder.beatDetector.beat.phase): 0;

            GL.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
            GL.checkError("glUseProgram");
            GL.checkError("glUseProgram");
            GL.setClearColorArray(Colours.black);
            GL.checkError("glUseProgram");
            GL.clear(17664); // colour, depth and stencil buffers
            GL.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);
            GL.checkError("glUseProgram");
            InputEvents inp = AudioLab_Scene.inputEvents;
            float x = inp.getMouseX() * 2 / AudioLab_Scene.viewport[2];  // Normalize X
            float y = -inp.getMouseY() * 2 / AudioLab_Scene.viewport[3]; // Normalize Y

            boolean isPressed = inp.pressed;  // Mouse/touch state
            boolean hasStarted = !wasPressed && isPressed; // Detect first press

            // Store last state
            wasPressed = isPressed;

            // Drag panning. With offsetX 0, a press at x 0.2 stores dragStartX 0.2. Moving the
            // pointer to 0.5 then gives offsetX -0.3, so the view shifts opposite to the pointer
            // motion.
            if (inp.pressStarted) {
                // Initialize where the drag starts
                dragStartX = offsetX + x;  // Store initial view position plus pointer position
                dragStartY = offsetY + y;
            } else if (inp.pressed) {
                // Move the view while dragging
                offsetX = dragStartX + (-x);
                offsetY = dragStartY + (-y);
            }
            inp.clearEvents();
            float aspectRatio = (float) scene.viewportHeight / scene.viewportWidth;
            projectionMatrix = GL_Matrix.identity();

            // Stretches y by width/height. For 800x600, aspectRatio is 0.75 and scaleY about
            // 1.333, so one world unit covers 400 pixels on both axes.
            float scaleX = 1, scaleY = 1 / aspectRatio, scaleZ = 1;
            projectionMatrix = GL_Matrix.scale(projectionMatrix, scaleX, scaleY, scaleZ);

            viewMatrix = GL_Matrix.identity();
            viewMatrix = GL_Matrix.translate(viewMatrix, offsetX, offsetY, 0);

            // The result replaces the matrix built on the two lines above. The eye sits one unit
            // above the pan offset and looks straight down -z with y up.
            viewMatrix = GL.lookAt(offsetX, offsetY, 1, offsetX, offsetY, 0, 0, 1, 0);

            viewProjectionMatrix = GL_Matrix.multiply(projectionMatrix, viewMatrix);

            float[] planetModelMatrix = GL_Matrix.identity();
            planetModelMatrix = GL_Matrix.translate(planetModelMatrix, 0, 0, 0);
            planetModelMatrix = GL_Matrix.rotate(planetModelMatrix, scene.elapsedMillis / 5000f, 0, 1, 0);
            float planetScale = 1;
            planetModelMatrix = GL_Matrix.scale(planetModelMatrix, planetScale, planetScale, planetScale);
            float[] modelViewProjectionMatrix = GL_Matrix.multiply(viewMatrix, planetModelMatrix);
            modelViewProjectionMatrix = GL_Matrix.multiply(projectionMatrix, modelViewProjectionMatrix);

            long time = scene.elapsedMillis;

            float scale = planet.radius;
            planetModelMatrix = GL_Matrix.identity();
            planetModelMatrix = GL_Matrix.translate(planetModelMatrix, planet.colour[0], planet.colour[1], planet.colour[2]);

            planetModelMatrix = GL_Matrix.scale(planetModelMatrix, scale, scale, 1);

            modelViewProjectionMatrix = GL_Matrix.multiply(viewMatrix, planetModelMatrix);
            modelViewProjectionMatrix = GL_Matrix.multiply(projectionMatrix, modelViewProjectionMatrix);

            // Allocated at 512x512 each frame and released after the sun quad is drawn, so the
            // allocation does not outlive the frame.
            Fbo.TextureData planetTexture = new Fbo.TextureData();
            planetTexture.allocate(GL, 512, 512);

            float[] vpMatrix = new float[16];
            // The inverse view-projection maps clip-space points back to world space, so the
            // visible world rectangle follows the pan offset.
            GL_Matrix.invert(viewProjectionMatrix, vpMatrix);

            // Clip-space corners with w 1. With offset 0 and an 800x600 viewport they map to
            // roughly x ±1 and y ±0.75 in world units.
            float[] tlSelect = {-1, -1, 0, 1};
            float[] brSelect = {1, 1, 0, 1};
            // World position of the screen corners
            float[] gameSelectPos = GL_Matrix.multiplyVector(vpMatrix, tlSelect);
            float[] gameSelectPosBr = GL_Matrix.multiplyVector(vpMatrix, brSelect);
            // The int casts truncate toward zero; for example, -2.75 becomes -2. The extra margin
            // of 2 on the low side and 3 on the high side covers that truncation and objects that
            // reach past their cell. In the 800x600 case the loops cover x -3..3 and y -2..2.
            int padding = 2;
            int tlX = (int) (gameSelectPos[0] - padding) ;
            int tlY = (int) (gameSelectPos[1] - padding) ;
            int brX = (int) (gameSelectPosBr[0] + 3) ;
            int brY = (int) (gameSelectPosBr[1] + 3) ;

            for (int textureX = tlX; textureX < brX; textureX++) {
                for (int textureY = tlY; textureY < brY; textureY++) {
                    // Wraps a world cell into the grid so the field repeats every GRID_SIZE units.
                    // For textureX -3, floorMod gives 2 and floorDiv gives -1. The tile origin -5
                    // plus the stored cell x of 2 places the object back at world x -3.
                    int x1 = MyMath.floorMod(textureX, GRID_SIZE);
                    int y1 = MyMath.floorMod(textureY, GRID_SIZE);

                    int z = MyMath.floorDiv(textureX, GRID_SIZE);
                    int w = MyMath.floorDiv(textureY, GRID_SIZE);
                    // Every nebula in the cell's list is drawn before the cell's star, and a null
                    // head skips the loop.
                    NebulaObject nebula = nebulaGrid[x1][y1];
                    while (nebula != null) {
                        float[] planetModelMatrix2 = GL_Matrix.identity();
                        planetModelMatrix2 = GL_Matrix.translate(planetModelMatrix2, z * GRID_SIZE, w * GRID_SIZE, 0);
                        planetModelMatrix2 = GL_Matrix.translate(planetModelMatrix2, nebula.position[0], nebula.position[1], nebula.position[2]);
                        planetModelMatrix2 = GL_Matrix.rotate(planetModelMatrix2, nebula.rotation, 0, 0, 1);
                        // The nebula quad is scaled by its velocity components: 0.8..1.2 in
                        // magnitude with a random sign, and 1 on z. A negative value mirrors the
                        // texture.
                        planetModelMatrix2 = GL_Matrix.scale(planetModelMatrix2, nebula.velocity[0], nebula.velocity[1], nebula.velocity[2]);

                        float[] planetViewProjectionMatrix2 = GL_Matrix.multiply(viewProjectionMatrix, planetModelMatrix2);
                        squareTextureShape.draw(GL, planetViewProjectionMatrix2, nebulaTextures[nebula.textureIndex].textureIds[0]);

                        nebula = nebula.next;
                    }
                    // Exactly one star per cell; its signed scale can mirror the texture on either
                    // axis.
                    StarObject star = starGrid[x1][y1];
                    float[] planetModelMatrix2 = GL_Matrix.identity();
                    planetModelMatrix2 = GL_Matrix.translate(planetModelMatrix2, z * GRID_SIZE, w * GRID_SIZE, 0);
                    planetModelMatrix2 = GL_Matrix.translate(planetModelMatrix2, star.position[0], star.position[1], star.position[2]);
                    planetModelMatrix2 = GL_Matrix.rotate(planetModelMatrix2, star.rotation, 0, 0, 1);
                    planetModelMatrix2 = GL_Matrix.scale(planetModelMatrix2, star.scale[0], star.scale[1], star.scale[2]);
                    float[] planetViewProjectionMatrix2 = GL_Matrix.multiply(viewProjectionMatrix, planetModelMatrix2);
                    squareTextureShape.draw(GL, planetViewProjectionMatrix2, starTextures[star.textureIndex].textureIds[0]);
                }
            }
            // Rebinds the default framebuffer and restores the full viewport before the sun and
            // ships are drawn.
            GL.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
            GL.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);
            // The sine and cosine values are overwritten on the next two lines, so slp always ends
            // as {1000, 1000, -100}. That is the same vector init passes to planetShape. It is
            // used as the last argument of every ship draw.
            float[] slp = new float[] {(float)(Math.sin(scene.elapsedMillis/1000f) *1000), (float)(Math.cos(scene.elapsedMillis/1000f) *1000), -100};
            slp[0]=1000;
            slp[1]=1000;
            // Draws the sun texture as a quad at the world origin, nudged to z 0.1 and flattened
            // to z 0. It uses viewProjectionMatrix, so it pans with the field.
            float[] modelMatrix99 = GL_Matrix.identity();
            modelMatrix99 = GL_Matrix.translate(modelMatrix99, 0, 0, 0.1f);
            modelMatrix99 = GL_Matrix.scale(modelMatrix99, 1, 1, 0);
            float[] planetViewProjectionMatrix2 = GL_Matrix.multiply(viewProjectionMatrix, modelMatrix99);
            squareTextureShape.draw(GL, planetViewProjectionMatrix2, sunTexture.textureIds[0]);
            float[]   modelViewProjectionMatrix88 = GL_Matrix.identity();
            modelViewProjectionMatrix88 = GL_Matrix.multiply(viewProjectionMatrix,
                    modelViewProjectionMatrix88);

            planetTexture.release(GL);

            // Sums all 12 band counts. A total of 0 stops spawning and also keeps the nextInt call
            // below from getting a zero bound.
            int totalPeople = 0;
            for(int i=0; i< 12; i++){
                totalPeople+=recorderAnalysis.bandCounts[i];
            }

            // At most one ship is spawned per frame, placed within ±0.5 of the origin with a
            // random heading and turn direction.
            if(starshipObjects.size()<40 && totalPeople>0){
                StarshipObject object = new StarshipObject();
                object.angle = (float)(random.nextFloat()*Math.PI*2);
                object.position = new float[3];
                object.position[0] = random.nextFloat()-0.5f;
                object.position[1] = random.nextFloat()-0.5f;
                object.clockwise = random.nextBoolean();
                // Picks a band with probability proportional to its count. With counts {2, 0, 3,
                // ...} and p = 3, the running sum is 2, then 2, then 5, so band 2 is chosen. A
                // band with count 0 can never be chosen.
                int p = random.nextInt(totalPeople);
                int n = 0;
                for(int i=0; i< 12; i++){
                    n+=recorderAnalysis.bandCounts[i];
                    if(p<n){
                        object.shipIndex = i;
                        break;
                    }
                }
                // In seconds, the same unit as the lifetime, fade and removal checks below.
                object.spawnTime = scene.elapsedMillis / 1000f;
                object.speed = 0;
                starshipObjects.add(object);
            }

            // Ranges from 0.875 to 1.125 as pulse swings between -1 and 1.
            float scaleEffect = pulse /8;
            scaleEffect = 1+scaleEffect;
            Iterator<StarshipObject> iterator = starshipObjects.iterator();
            while (iterator.hasNext()) {
                StarshipObject starshipObject = iterator.next();
                // Ships older than 20 seconds are removed through the iterator, which avoids a
                // ConcurrentModificationException while iterating.
                if (scene.elapsedMillis / 1000f > starshipObject.spawnTime + 20) {
                    iterator.remove();
                    continue;
                }


                // Speed rises by 0.1 per second and falls by 5 per second for each count in the
                // ship's band. It is then clamped with bounds 0 and 1, so louder bands slow their
                // ships.
                starshipObject.speed += (scene.deltaMillis / 1000f)*0.1f;
                starshipObject.speed -= recorderAnalysis.bandCounts[starshipObject.shipIndex]*(scene.deltaMillis / 1000f)*5;
                starshipObject.speed = MyMath.clamp(0,1,starshipObject.speed);

                // Slow ships turn. rotSpeed is sqrt(1/(speed+0.5)), which is about 1.41 rad/s at
                // speed 0 and about 1.20 rad/s at speed 0.2. The ship turns one way or the other
                // according to clockwise.
                if (starshipObject.speed <= 0.2f)
                {
                    float rotSpeed = (float)Math.pow(1/(starshipObject.speed+0.5f),0.5f);
                    if (starshipObject.clockwise)
                    {
                        starshipObject.angle -= rotSpeed*(scene.deltaMillis / 1000f);
                    }
                    else
                    {
                        starshipObject.angle += rotSpeed*(scene.deltaMillis / 1000f);
                    }
                }
                // The heading vector is (sin(-angle), cos(angle)), so angle 0 moves a ship toward
                // +y. Displacement is speed times elapsed seconds.
                starshipObject.position[0] += starshipObject.speed * Math.sin(-starshipObject.angle)*(scene.deltaMillis / 1000f);
                starshipObject.position[1] += starshipObject.speed * Math.cos(starshipObject.angle)*(scene.deltaMillis / 1000f);

                // Ships are removed once either coordinate leaves ±1.1.
                if (Math.abs(starshipObject.position[0]) > 1.1f) {
                    iterator.remove();
                    continue;
                }

                if (Math.abs(starshipObject.position[1]) > 1.1f) {
                    iterator.remove();
                    continue;
                }

                // Base size 0.05 grows linearly through the first second and shrinks through the
                // last second. Half a second after spawn it is 0.025, and at 19.5 seconds it is
                // again 0.025.
                float starshipScale = 0.05f;
                if (scene.elapsedMillis / 1000f < starshipObject.spawnTime+1) {
                    starshipScale = starshipScale*(scene.elapsedMillis / 1000f - (starshipObject.spawnTime));
                }
                if (scene.elapsedMillis / 1000f > starshipObject.spawnTime+19) {
                    starshipScale = starshipScale*(20 - (scene.elapsedMillis / 1000f - (starshipObject.spawnTime)));
                }
                modelMatrix99 = GL_Matrix.identity();
                modelMatrix99 = GL_Matrix.translate(modelMatrix99, starshipObject.position[0], starshipObject.position[1], 0);
                modelMatrix99 = GL_Matrix.rotate(modelMatrix99, starshipObject.angle, 0, 0, 1);
                // The final size also includes the beat pulse and the generated ship's own scale
                // factor.
                modelMatrix99 = GL_Matrix.scale(modelMatrix99, starshipScale*scaleEffect*starships[starshipObject.shipIndex].scale, starshipScale*scaleEffect*starships[starshipObject.shipIndex].scale, 1);
                float[] modelViewMatrix = GL_Matrix.multiply(viewMatrix, modelMatrix99);
                planetViewProjectionMatrix2 = GL_Matrix.multiply(projectionMatrix, modelViewMatrix);

                // Both ship textures for this band are bound in one draw. The model-view matrix is
                // passed separately from the full MVP.
                spaceShipShapeL.draw(
                        GL, planetViewProjectionMatrix2, modelViewMatrix,
                        viewMatrix, shipTexturesA[starshipObject.shipIndex].textureIds[0], shipTexturesB[starshipObject.shipIndex].textureIds[0],
                       slp);
                // For each bucket point of the generated ship, draws an exhaust triangle with its
                // tip at the point and two corners 0.1 below it on either side. The same triangle
                // is then drawn mirrored across x = 0.
                for(int vi = 0;vi<starships[starshipObject.shipIndex].buckets.length;vi++) {
                    float position[] = new float[3];
                    starships[starshipObject.shipIndex].buckets[vi].get(position);
                    position[2] = 0;
                    float position2[] = GL_Vector.copy(position);
                    position2[0] -= 0.1f;
                    position2[1] -= 0.1f;
                    float position3[] = GL_Vector.copy(position);
                    position3[0] += 0.1f;
                    position3[1] -= 0.1f;
                    exhaustShape.draw(GL, position, position2, position3, Colours.red, planetViewProjectionMatrix2, scene.elapsedMillis / 1000f);
                    position[0] = -position[0];
                    position2[0] = -position2[0];
                    position3[0] = -position3[0];
                    exhaustShape.draw(GL, position, position2, position3, Colours.red, planetViewProjectionMatrix2, scene.elapsedMillis / 1000f);
                }

            }


        } catch (Exception e) {
            // Any exception ends the rest of this frame after printing its stack trace. The GL
            // error check below still runs.
            e.printStackTrace();
        }
        GL.checkError("CreateFBO");
    }

    @Override
    public void init(GL_Wrapper GL, AudioLab_Scene scene, int viewportWidth, int viewportHeight) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        // super.init runs first; renderShipTextures later reads the viewportWidth and
        // viewportHeight fields.
        super.init(GL, scene, viewportWidth, viewportHeight);

        GL.enable(GL_Wrapper.GL_DEPTH_TEST);
        try {
            // Numbered profile sections 5 to 10 each pair startExact with stop, and the report is
            // printed at the end of init.
            Profile.startExact(5, "5");
            planetShape.init(GL);
            nebulae2Shape.init(GL);
            spaceBackgroundShape.init(GL);
            squareTextureShape.init(GL);
            squareMergeShape.create(GL);
            starShape.init(GL);
            triangleShape.load(GL);

            exhaustShape.init(GL);
            triangleNormalShape.load(GL);
            triangleShapeL.load(GL);
            spaceShipShapeL.init(GL);

            // This 512x512 target receives the nebula and star textures. It is released before
            // being reallocated at textureSize for the ship passes.
            fbo.allocate(GL, 512, 512);
            Profile.stop(5, "5");
            Profile.startExact(6, "6");

            // The random planet parameters are consumed once, when the planet is rendered into
            // sunTexture at the end of init.
            planet.colour[0] = random.nextFloat() * 400 - 200;
            planet.colour[1] = random.nextFloat() * 400 - 200;
            planet.colour[2] = -700;
            planet.radius = (random.nextFloat()*20+20);
            planet.position = Colours.lighten(Colours.red);
            planet.rotation = random.nextFloat()*0.7f+0.1f;
            planet.tilt = scene.elapsedMillis / 1000f;
            planet.seed = 1;
            planet.perlinAdd1 = random.nextFloat()*100f;
            planet.perlinAdd2 = random.nextFloat()*100f;
            planet.perlinAdd3 = random.nextFloat()*100f;
            planet.perlinMult1 = random.nextFloat()*1+0.4f;
            planet.perlinMult2 = random.nextFloat()*0.3f;
            planet.perlinMult3 = random.nextFloat()*1;
            planet.solidity = random.nextFloat()*0.2f+0.2f;
            // The number of nebulae per cell is geometric: each loop continues with probability
            // 1/2. A cell is therefore empty half the time and holds one nebula on average.
            nebulaGrid = new NebulaObject[GRID_SIZE][GRID_SIZE];
            for (int x = 0; x < GRID_SIZE; x++) {
                for (int y = 0; y < GRID_SIZE; y++) {
                    NebulaObject currentNebula = null;
                    while(random.nextBoolean()){
                        NebulaObject nebulaObject = new NebulaObject();
                        nebulaObject.textureIndex = random.nextInt(nebulaTextures.length);
                        // Stores the cell coordinates. render adds the tile origin to place the
                        // nebula in world space.
                        nebulaObject.position = new float[]{x, y, 0};
                        nebulaObject.rotation = (float)(random.nextFloat()*Math.PI*2);
                        nebulaObject.scale =random.nextFloat()+0.1f;

                        // Magnitude 0.8..1.2 with a random sign, later used by render as the x and
                        // y scale of the quad.
                        float speed = random.nextFloat()*0.4f+0.8f;
                        if(random.nextBoolean()) speed = -speed;
                        float speed2 = random.nextFloat()*0.4f+0.8f;
                        if(random.nextBoolean()) speed2 = -speed2;
                        nebulaObject.velocity = new float[]{speed, speed2, 1};

                        // The first nebula becomes the cell's head; each later one is appended
                        // after the previous tail.
                        if(currentNebula==null){
                            nebulaGrid[x][y] = nebulaObject;
                        }else{
                            currentNebula.next = nebulaObject;
                        }
                        currentNebula = nebulaObject;
                    }
                }
            }
            Profile.stop(6, "6");
            Profile.startExact(7, "7");
            GL.disable(GL_Wrapper.GL_CULL_FACE);
            // Each texture is attached to the framebuffer object before being drawn. Each gets a
            // random first argument up to 1000 and a fourth argument between 0.1 and 0.6.
            for(int i=0; i< nebulaTextures.length; i++) {
                nebulaTextures[i] = new Fbo.TextureData();
                nebulaTextures[i].allocate(GL, 512, 512);
                fbo.attachTexture(GL, nebulaTextures[i]);
                nebulae2Shape.draw(GL, random.nextFloat()*1000, GL_Matrix.identity(), random.nextFloat()*0.5f+0.1f);
            }
            Profile.stop(7, "7");
            Profile.startExact(8, "8");
            // Every star texture is drawn with the same arguments.
            for(int i=0; i< starTextures.length; i++) {
                starTextures[i] = new Fbo.TextureData();
                starTextures[i].allocate(GL, 512, 512);
                fbo.attachTexture(GL, starTextures[i]);
                starShape.draw(GL, scene.elapsedMillis / 1000f, GL_Matrix.identity(), Colours.white, 1,1);
            }
            // Ends the 512x512 offscreen pass so the target can be reallocated at textureSize.
            fbo.release(GL);
            Profile.stop(8, "8");
            Profile.startExact(9, "9");
            // targetTexture is only the render target for the ship passes. Each result is copied
            // into its own ship texture, so this one is released right after.
            Fbo.TextureData targetTexture =  new Fbo.TextureData();
            targetTexture.allocate(GL, textureSize, textureSize);
            fbo.allocate(GL, textureSize, textureSize);

            fbo.attachTexture(GL, targetTexture);



            // renderShipTextures turns depth testing back on at its start.
            GL.disable(GL_Wrapper.GL_CULL_FACE);
            GL.disable(GL_Wrapper.GL_DEPTH_TEST);
            renderShipTextures(GL, scene);
            fbo.release(GL);
            targetTexture.release(GL);
            Profile.stop(9, "9");
            Profile.startExact(10, "10");
            // Filled after the textures exist, so textureIndex is bounded by starTextures.length.
            starGrid = new StarObject[GRID_SIZE][GRID_SIZE];
            for (int x = 0; x < GRID_SIZE; x++) {
                for (int y = 0; y < GRID_SIZE; y++) {
                    starGrid[x][y] = new StarObject();
                    starGrid[x][y].textureIndex = random.nextInt(starTextures.length);
                    starGrid[x][y].position = new float[]{x, y, 0};
                    starGrid[x][y].rotation = (float)(random.nextFloat()*Math.PI*2);
                    // Each axis gets a size of 0.4..0.6 with an independent random sign, so a star
                    // can be mirrored horizontally, vertically or both.
                    float size = random.nextFloat()*0.2f+0.4f;
                    if(random.nextBoolean()) size = -size;
                    float size2 = random.nextFloat()*0.2f+0.4f;
                    if(random.nextBoolean()) size2 = -size2;
                    starGrid[x][y].scale = new float[]{size, size2, 1};
                }
            }


            // Reallocates the framebuffer object at 512x512 to render the planet into sunTexture.
            fbo.release(GL);
            fbo.allocate(GL, 512, 512);
            sunTexture.allocate(GL, 512, 512);
            fbo.attachTexture(GL, sunTexture);
            float[] planetModelMatrix = GL_Matrix.identity();
            planetModelMatrix = GL_Matrix.scale(planetModelMatrix, 0.5f, 0.5f, 0);
            // Relies on viewProjectionMatrix, which renderShipTextures set above. Before that call
            // the field is still null.
            float[] planetViewProjectionMatrix = GL_Matrix.multiply(viewProjectionMatrix, planetModelMatrix);
            GL.disable(GL_Wrapper.GL_BLEND);
            // Blending is disabled just before this, so the planet overwrites the texture's
            // contents instead of mixing with them.
            planetShape.draw(GL, scene.elapsedMillis, planetViewProjectionMatrix, Colours.blue, 1, 1, planet, new float[]{1000,1000, -100});
            fbo.release(GL);

            GL.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
            GL.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);
            GL.checkError("init 6");
            GL.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
            GL.checkError("TestSphereScene - init");
            System.out.println("INIT OK");
            GL.checkError("CreateFBO");
            Profile.stop(10, "10");
            // Clears the analysis history after setup, before the first render call updates it.
            recorderAnalysis.resetHistory();
            Profile.printReport();
            // Reached only when no step above threw. An exception skips this line and goes to the
            // catch below.
            initialised = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Generates 12 random ships and renders each one twice into the framebuffer currently bound by
     * init. The first pass goes into shipTexturesA and the normal pass into shipTexturesB. It also
     * overwrites the shared projection, view and view-projection fields.
     */
    public void renderShipTextures(GL_Wrapper GL, AudioLab_Scene scene){
        // Uses the inherited viewport size, not the scene's.
        float aspectRatio = (float) viewportHeight / viewportWidth;
        projectionMatrix = GL_Matrix.identity();

        float scaleX = 1, scaleY = 1 / aspectRatio, scaleZ = 1;
        projectionMatrix = GL_Matrix.scale(projectionMatrix, scaleX, scaleY, scaleZ);

        viewMatrix = GL_Matrix.identity();
        viewMatrix = GL_Matrix.translate(viewMatrix, offsetX, offsetY, 0);

        // Replaces the translated matrix above and ignores the pan offset, so the sun pass in init
        // sees a camera at the origin.
        viewMatrix = GL.lookAt(0, 0, 1, 0, 0, 0, 0, 1, 0);
        viewProjectionMatrix = GL_Matrix.multiply(projectionMatrix, viewMatrix);
        GL.enable(GL_Wrapper.DEPTH_TEST);

        for(int i = 0; i< shipTexturesA.length; i++) {
            SpaceshipGenerator spaceshipGenerator = new SpaceshipGenerator();  // Create a random spaceship
            // The ship's colour comes from Candidate.noteColour of its band index.
            starships[i] = spaceshipGenerator.generate(Candidate.noteColour(i)); // Generate the spaceship
            float modelMatrix[] = GL_Matrix.identity();
            // Fit the ship's bounds into the texture
            float scale2 = 2f / (spaceshipGenerator.bounds[1].x - spaceshipGenerator.bounds[0].x);
            float scale2b = 2f / (spaceshipGenerator.bounds[1].y - spaceshipGenerator.bounds[0].y);
            // Uses the smaller of the two scales so the whole ship fits within the 2-unit clip
            // range. For bounds x -1..3 and y -0.5..0.5, the scales are 0.5 and 2, so 0.5 is kept.
            if(scale2>scale2b)scale2 = scale2b;
            // Centres the ship. In the example the centre x of 1 times 0.5 gives a shift of -0.5,
            // which places the scaled centre at 0.
            modelMatrix = GL_Matrix.translate(modelMatrix, -(spaceshipGenerator.bounds[0].x + spaceshipGenerator.bounds[1].x) / 2 * scale2, -(spaceshipGenerator.bounds[0].y + spaceshipGenerator.bounds[1].y) / 2 * scale2, 0);
            modelMatrix = GL_Matrix.scale(modelMatrix, scale2, scale2, 1);
            // There is no view or projection here, so the model matrix maps the ship directly into
            // clip space.
            float[] modelViewProjectionMatrix = modelMatrix;



            shipTexturesA[i] = new Fbo.TextureData();
            shipTexturesA[i].allocate(GL, textureSize, textureSize);

            GL.clear(16640); // colour and depth buffers
            spaceshipGenerator.drawTriangles(GL, scene, this, modelViewProjectionMatrix);

            // Copies the lower-left textureSize square of the bound framebuffer into this ship's
            // colour texture.
            GL.bindTexture(GL_Wrapper.GL_TEXTURE_2D, shipTexturesA[i].textureIds[0]);
            GL.copyTexSubImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, 0, 0, 0, 0, textureSize, textureSize);


            // The second texture receives a normal pass of the same ship with the same matrix.
            shipTexturesB[i] = new Fbo.TextureData();
            shipTexturesB[i].allocate(GL, textureSize, textureSize);


            Profile.startExact(11, "11");

            Profile.stop(11, "11");

            Profile.startExact(12, "12");
            GL.clear(16640);
            Profile.stop(12, "12");
            Profile.startExact(13, "13");
            spaceshipGenerator.drawTrianglesNormal(GL, scene, this, modelViewProjectionMatrix);
            GL.bindTexture(GL_Wrapper.GL_TEXTURE_2D, shipTexturesB[i].textureIds[0]);
            GL.copyTexSubImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, 0, 0, 0, 0, textureSize, textureSize);

            Profile.stop(13, "13");
        }
    }
    /**
     * A node in a cell's nebula list, built in init and walked through next in render.
     */
    public static class NebulaObject{
        public int textureIndex;
        public NebulaObject next;
        float scale;
        float[] position = new float[3];
        float rotation = 0;
        /**
         * render uses this as the quad's scale, not as a motion vector.
         */
        float[] velocity = new float[3];
        NebulaeShape.Nebulae nebulae = new NebulaeShape.Nebulae();
    }
    /**
     * Side length of both grids. The visible field repeats every GRID_SIZE world units.
     */
    static int GRID_SIZE = 5;

    public static class StarObject{
        public int textureIndex;
        public float[] position = new float[3];
        public float rotation = 0;
        /**
         * Signed x and y sizes. A negative value mirrors the star texture on that axis.
         */
        public float[] scale = new float[3];
    }

    /**
     * Per-ship state updated each frame in render.
     */
    public static class StarshipObject{
        float[] position = new float[3];
        /**
         * In radians. At angle 0 the ship moves toward +y.
         */
        float angle = 0;
        /**
         * Kept between 0 and 1 by the clamp in render. Values at or below 0.2 make the ship turn.
         */
        float speed;
        boolean clockwise;
        /**
         * In seconds of scene time. The ship is removed 20 seconds after this value.
         */
        float spawnTime;
        int shipIndex;
    }

}
