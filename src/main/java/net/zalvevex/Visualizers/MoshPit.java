/*
 * Draws a crowd of spheres whose state lives in GPU storage buffers that MoshPit_Compute updates,
 * lit by up to three orbiting lights and driven by the recorder's loudness history. initialize
 * runs the compute setup first, because the sphere shape is bound to the two buffers it creates,
 * then builds the lights and the offscreen framebuffer. Each render derives loudness averages from
 * the recorder and passes them to compute.dispatch with the energy and bounce options. It then
 * draws the floor, ground and spheres offscreen and copies the colour texture to the screen.
 * previousIndex and currentIndex are shared with the compute class, so both walk the same span of
 * new recorder frames.
 */
package net.zalvevex.Visualizers;

import java.util.ArrayList;
import java.util.Random;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.LitSphere_InstShape;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.commonProgram.Profile;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.SelectionBuffer;

public class MoshPit extends Visualizer {

    /**
     * Index of the newest recorder frame, refreshed at the start of each render; dispatch reads it
     * as the end of the span to process.
     */
    public int currentIndex;
    public MoshPit_Compute compute = new MoshPit_Compute();
    /**
     * Orbit parameters per axis; render recomputes position from phase, period and amplitude each
     * frame, and colour is copied into the shader arrays.
     */
    public class Light {
        float[] position = new float[3];
        float[] colour = new float[3];
        float[] phase = new float[3];
        float[] period = new float[3];
        float[] amplitude = new float[3];
    }
    LitSphere_InstShape sphereShape = new LitSphere_InstShape();
    Random random = new Random();
    int[] framebuffers = new int[1];
    int[] textures = new int[2];
    int[] renderBuffers = new int[1];
    SelectionBuffer selectionBuffer = new SelectionBuffer();
    public ArrayList<Light> lights = new ArrayList<Light>();
    /**
     * averageEnergy is the mean finite loudness over the last closed window of about two seconds;
     * energySum and energyCount accumulate the open window, and lastSampleTime is that window's
     * start in seconds.
     */
    public float averageEnergy = -76, energySum = 0, energyCount = 0, lastSampleTime = 0;
    public float averageLevel = 0;
    /**
     * End of the frame span handled by the previous render; it starts both the energy loop here
     * and the note scan in dispatch.
     */
    public int previousIndex = 0;

    @Override
    public void release(GL_Wrapper gl) {

    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        Recorder recorder = scene.recorder;
        int lightCount = lights.size();
        // When the option is not "yes" the lights are still animated, but a light count of zero is
        // passed to every draw.
        boolean sampling = GL_Enviroment.settings.options.get("moshpit_lights").value.equals("yes");
        if (!sampling)
            lightCount = 0;
        // writeIndex is the slot the recorder fills next, so the newest frame is one behind it; at
        // writeIndex 0 this wraps to the last slot, e.g. frameCount 64 gives 63.
        currentIndex = recorder.writeIndex - 1;
        if (currentIndex == -1) {
            currentIndex = recorder.frameCount - 1;
        }
        float t = 0;
        // Non-finite loudness entries count as -100, so silent frames pull the average down
        // instead of turning it into NaN.
        for (int i = 0; i < recorder.frameCount; i++) {
            t += MyMath.isFinite(recorder.frameLoudness[i])?recorder.frameLoudness[i]:-100;
        }
        averageLevel = t / recorder.frameCount;
        // energy sample
        if (scene.elapsedMillis / 1000.0f > lastSampleTime + 2) {
            // Closes the window once more than two seconds have passed; if no finite frame was
            // summed this divides 0 by 0 and gives NaN.
            averageEnergy = energySum / energyCount;
            energySum = 0;
            energyCount = 0;
            lastSampleTime = scene.elapsedMillis / 1000.0f;
        } else {
            // Walks the frames added since the last render, wrapping at frameCount; when
            // previousIndex equals currentIndex nothing is added.
            for (int i = previousIndex; i != currentIndex; i++, i %= recorder.frameCount) {
                if (MyMath.isFinite(recorder.frameLoudness[i])) {
                    energySum += recorder.frameLoudness[i];
                    energyCount++;
                }
            }
        }

        // render sphere scene offscreen
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, framebuffers[0]);
        gl.drawBuffers(2, new int[] { 36064, 36065, 36096 }, 0);
        gl.checkError("display().3");


        gl.setClearColor(0.7f, 0.7f, 1f, 1f);
        // colour, depth and stencil bits
        gl.clear(17664);
        gl.enable(GL_Wrapper.DEPTH_TEST);

        String energy = (String) AudioLab_Scene.settings.options.get("moshpit_energy").value;
        // "nutty" maps to 2 and "medium" to 1; any other value gives 0.75.
        float power = energy.equals("nutty") ? 2 : energy.equals("medium") ? 1 : 0.75f;
        // Must run before previousIndex is advanced at the end of render, because dispatch scans
        // the same new frames from previousIndex to currentIndex.
        compute.dispatch(gl,
                scene.elapsedMillis / 1000.0f,
                scene.deltaMillis / 1000.0f,
                this,
                AudioLab_Scene.settings.options.get("moshpit_bounce").getSelectedIndex(),
                power,
                scene.recorder
                );
        // Sized for three lights, the number initialize creates; each light fills three
        // consecutive floats.
        float[] lightColours = new float[3 * 3];
        float[] lightPositions = new float[3 * 3];
        for (int i = 0; i < lights.size(); i++) {
            Light light = lights.get(i);
            // Periods are in milliseconds, so a period of 5000 advances the angle 0.2 radians per
            // second, a full turn in about 31 seconds; y is lifted by 100 to keep lights above the
            // scene.
            light.position[0] = (float) Math.cos(light.phase[0] + scene.elapsedMillis / light.period[0]) * light.amplitude[0];
            light.position[2] = (float) Math.sin(light.phase[2] + scene.elapsedMillis / light.period[2]) * light.amplitude[2];
            light.position[1] = (float) (Math.sin(light.phase[1] + scene.elapsedMillis / light.period[1]) * light.amplitude[1]) + 100;
            int baseIndex = i * 3;
            lightColours[baseIndex + 0] = light.colour[0];
            lightColours[baseIndex + 1] = light.colour[1];
            lightColours[baseIndex + 2] = light.colour[2];
            lightPositions[baseIndex + 0] = light.position[0];
            lightPositions[baseIndex + 1] = light.position[1];
            lightPositions[baseIndex + 2] = light.position[2];
        }
        // The camera circles the origin at radius 250, one turn about every 12.6 seconds, while
        // its height bobs between 50 and 150 four times as fast.
        float eyeX = (float) Math.cos(scene.elapsedMillis / 2000f) * 250;
        float eyeZ = (float) Math.sin(scene.elapsedMillis / 2000f) * 250;
        float eyeY = (float) (Math.sin(scene.elapsedMillis / 500f) * 50) + 100;
        float[] eye = new float[] {eyeX, eyeY, eyeZ};
        float[] view = gl.lookAtMatrix(eyeX, eyeY, eyeZ, 0, 0, 0, 0, 1, 0);
        float[] projection = gl.frustumMatrix(-1, 1, -1, 1, 1, 600);
        float width = 1000;
        float depth = 1000;
        float[] model = GL_Matrix.identity();
        // A quarter turn about x lays the unit square flat; this backdrop sits 2 units below the
        // floor and spans 1000 by 1000.
        model = GL_Matrix.translate(model, 0, compute.floorLevel - 2, 0);
        model = GL_Matrix.rotate(model, (float) Math.PI / 2, 1, 0, 0);
        model = GL_Matrix.scale(model, width, depth, 1);
        float[] modelView = GL_Matrix.multiply(view, model);
        float[] modelViewProjection = GL_Matrix.multiply(projection, modelView);
        // Depth testing is off while both flat squares draw, so the later ground square covers
        // this backdrop by draw order alone; it is enabled again before the spheres.
        gl.disable(GL_Wrapper.GL_DEPTH_TEST);
        gl.disable(GL_Wrapper.GL_BLEND);
        gl.disable(GL_Wrapper.GL_CULL_FACE);
        scene.litSquare.draw(gl, Colours.mossGreen, modelViewProjection, 0, modelView, view, lightPositions, lightColours, lightCount);

        if (sampling) {
            for (Light light : lights) {
                model = GL_Matrix.identity();
                model = GL_Matrix.translate(model, light.position[0], light.position[1], light.position[2]);
                model = GL_Matrix.scale(model, 20, 20, 1);
                float[] colour = new float[] {light.colour[0], light.colour[1], light.colour[2], 1};
            }
        }
        // ground square
        model = GL_Matrix.identity();
        model = GL_Matrix.translate(model, 0, compute.floorLevel, 0);
        model = GL_Matrix.rotate(model, (float) Math.PI / 2, 1, 0, 0);
        // Scaled by spawnRange, the same extent the compute class spawns spheres over.
        model = GL_Matrix.scale(model, compute.spawnRange, compute.spawnRange, 1);
        modelView = GL_Matrix.multiply(view, model);
        float[] groundMvp = GL_Matrix.multiply(projection, modelView);
        scene.litSquare.draw(gl, Colours.forestGreen, groundMvp, 0, modelView, view, lightPositions, lightColours, lightCount);
        gl.enable(GL_Wrapper.GL_DEPTH_TEST);
        gl.enable(GL_Wrapper.GL_BLEND);
        gl.enable(GL_Wrapper.GL_CULL_FACE);

        Profile.start(3, "Draw spheres");
        // With an identity model the sphere matrix is just projection times view; per-sphere
        // placement comes from the storage buffer passed to draw.
        model = GL_Matrix.identity();
        modelView = GL_Matrix.multiply(view, model);
        float[] spheres_vp_matrix = GL_Matrix.multiply(projection, modelView);
        // Draws from infoBuffers[bufferIndex], which after dispatch flipped bufferIndex is the
        // buffer bound at storage binding 1 during that dispatch.
        sphereShape.draw(gl, spheres_vp_matrix, modelView, view, 0, 1, lightPositions, lightColours, lightCount,
                compute.sphereCount, compute.infoBuffers[compute.bufferIndex].bufferId[0], compute.sphereStride,
                compute.indexBuffer.bufferId[0], compute.indexStride
        );
        Profile.stop(3, "Draw spheres");

        // Marks the processed frames so the next energy loop and note scan start after them.
        previousIndex = currentIndex;
        // Restores the default framebuffer and full viewport before textures[0], the offscreen
        // colour attachment, is drawn to the screen.
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
        gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);

        scene.mainFbo.draw(gl, textures[0]);
        compute.indexBuffer.mapIntBuffer(gl, compute.indexBuffer.bufferId[0], compute.sphereCount);
        boolean enabled = GL_Enviroment.enabled;

        compute.indexBuffer.readBuffer(gl, compute.indexBuffer.bufferId[0], compute.sphereCount, compute.indexStride);

    }

    /**
     * Compute setup comes first because sphereShape.init needs both info buffer ids; any exception
     * is printed and leaves initialised unset, with whatever was built so far kept.
     */
    public void initialize(GL_Wrapper gl, AudioLab_Scene scene) {
        try {
            compute.initialize(gl);
            sphereShape.init(gl,
                    compute.infoBuffers[0].bufferId[0],
                    compute.infoBuffers[1].bufferId[0],
                    compute.sphereStride);
            int lightCount = 3;

            for (int i = 0; i < lightCount; i++) {
                Light light = new Light();
                float[] colour = i == 0 ? Colours.paleYellow : i == 1 ? Colours.white : Colours.pink;
                light.colour[0] = colour[0];
                light.colour[1] = colour[1];
                light.colour[2] = colour[2];
                // Phases fall in [-π, π); x and y periods are 5000 to 10000 ms and z 1000 to 2000
                // ms, so the z motion is the fastest.
                light.phase[0] = (float) (random.nextFloat() * Math.PI * 2 - Math.PI);
                light.phase[1] = (float) (random.nextFloat() * Math.PI * 2 - Math.PI);
                light.phase[2] = (float) (random.nextFloat() * Math.PI * 2 - Math.PI);
                light.period[0] = random.nextFloat() * 5000 + 5000;
                light.period[1] = random.nextFloat() * 5000 + 5000;
                light.period[2] = random.nextFloat() * 1000 + 1000;
                // x amplitude spans -250 to 250, y 0 to 50 and z -250 to -200; a negative
                // amplitude just mirrors the orbit.
                light.amplitude[0] = random.nextFloat() * 500 - 250;
                light.amplitude[1] = random.nextFloat() * 50;
                light.amplitude[2] = random.nextFloat() * 50 - 250;
                lights.add(light);
            }
            // Starts the first energy window at initialization time.
            lastSampleTime = scene.elapsedMillis / 1000.0f;
            initTextures(gl, scene);
            initialised = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes both textures to the viewport at call time, a colour RGBA texture and a 16-bit depth
     * texture, with nearest filtering and edge clamping; framebuffers[0] stays bound on return.
     */
    public void initTextures(GL_Wrapper gl, AudioLab_Scene scene) {
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
        gl.genFramebuffers(1, framebuffers, 0);
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, framebuffers[0]);

        gl.genTexturesInto(2, textures, 0);

        // colour attachment
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textures[0]);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_NEAREST);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_NEAREST);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
        gl.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_RGBA, scene.viewportWidth, scene.viewportHeight, 0, GL_Wrapper.GL_RGBA, GL_Wrapper.GL_UNSIGNED_BYTE, null);
        gl.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_COLOR_ATTACHMENT0, GL_Wrapper.GL_TEXTURE_2D, textures[0], 0);

        gl.checkError("init 6");
        // depth attachment
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textures[1]);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_NEAREST);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_NEAREST);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
        gl.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_DEPTH_COMPONENT16, scene.viewportWidth, scene.viewportHeight, 0, GL_Wrapper.GL_DEPTH_COMPONENT, GL_Wrapper.GL_UNSIGNED_SHORT, null);
        gl.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_DEPTH_ATTACHMENT, GL_Wrapper.GL_TEXTURE_2D, textures[1], 0);


        gl.checkError("init 6");
        // Checked only after both attachments are in place, since the framebuffer is incomplete
        // before then.
        gl.checkFramebufferStatus();
    }
}
