/*
 * Turns notes detected by a Recorder into coloured GPU particles on each render. Render first runs
 * the compute step, which leaves the particle and index buffers mapped. It then records a Bezier
 * for each active note in the newest frame. Next it walks every frame written since the last call,
 * and for each active note it claims free particles in CPU copies of those buffers, giving each a
 * random x, a y from the current volume and the note's colour. The square shape draws the
 * particles instanced, and the edited copies are then written back. init must run first, and it
 * sets up the compute step before the square shape because the shape binds the compute buffers.
 */
package net.zalvevex.Visualizers.WilloTheWhisp;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Random;

import net.zalvevex.Visualizers.Visualizer_Accumulation;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

public class WilloTheWhisp extends Visualizer_Accumulation {

    GL_Enviroment.TextureData whispTexture;
    GL_Enviroment.TextureData hazeTexture;

    /**
     * The recorder frame index where the next render resumes reading. It is set to the captured
     * writeIndex at the end of each render.
     */
    int lastFrame;

    net.zalvevex.commonProgram.FilledBezierShape bezierShape = new net.zalvevex.commonProgram.FilledBezierShape();

    WilloTheWhispSquareShape squareShape = new WilloTheWhispSquareShape();

    WilloTheWhisp_Compute compute = new WilloTheWhisp_Compute();

    /**
     * Render adds one entry here per active note in the newest frame.
     */
    ArrayList<Bezier> beziers = new ArrayList<>();

    Random random = new Random();

    /**
     * One-slot arrays let GL write generated texture names in place. 0 means no texture is held.
     */
    int[] whispTextureId = new int[1];
    int[] hazeTextureId = new int[1];

    RecorderAnalysis analysis = new RecorderAnalysis();

    /**
     * Deletes only a nonzero id, then zeroes it, so a second call does nothing.
     */
    private void deleteTexture(GL_Wrapper gl, int[] textureId) {
        if (textureId[0] != 0) {
            gl.deleteTextures(1, textureId, 0);
            textureId[0] = 0;
        }
    }

    /**
     * Frees any texture already in the slot, then generates and binds a new one. The filter and
     * wrap settings act on the currently bound texture, so they must follow bindTexture. Returns
     * the TextureData from GL_Enviroment.loadTexture.
     */
    public GL_Enviroment.TextureData loadTexture(GL_Wrapper gl, int[] textureId, String fileName) throws IOException {
        deleteTexture(gl, textureId);

        gl.genTextures(1, textureId, 0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureId[0]);

        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);

        GL_Enviroment.TextureData textureData = GL_Enviroment.loadTexture(gl, fileName);
        gl.checkError("FontShape - initTexture");
        return textureData;
    }

    /**
     * One curve per detected note. angles holds one jittered angle per segment, segmentCount in
     * all.
     */
    public class Bezier {
        float[] startPoint;
        float[] endPoint;
        float[] controlPoint1;
        float[] controlPoint2;
        float startTime;
        float[] colour;
        int segmentCount;
        ArrayList<Float> angles = new ArrayList<Float>();
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        Recorder recorder = scene.recorder;

        // The analysis is given the elapsed time in seconds.
        analysis.update((float) scene.elapsedMillis/1000, scene.recorder);

        // This must run before the mapped buffers are read below, because update maps them again
        // after its dispatch. Times are passed in milliseconds, and update converts them.
        compute.update(gl, (float) scene.elapsedMillis, (float) scene.deltaMillis, this, 0, 0);

        // Java's % keeps the sign, so writeIndex 0 gives -1 % frameCount = -1. That case is
        // remapped to the last frame, so with 8 frames it becomes 7.
        int mostRecent = recorder.writeIndex - 1;
        mostRecent = mostRecent % recorder.frameCount;
        if (mostRecent == -1) mostRecent = recorder.frameCount - 1;
        // Each frame occupies defaultBufferSize consecutive entries of indexHistory.
        int mrOffset = mostRecent * Recorder.defaultBufferSize;
        for (int i = 0; i < Recorder.defaultBufferSize; i++) {

            int recent = recorder.indexHistory[mrOffset + i];

            // A positive entry marks an active bin. Its value also sets segmentCount below.
            if (recent > 0) {
                int _note = Candidate.pitchClass(i);

                int _octave = Candidate.octaveOf(i);

                Bezier bezier = new Bezier();
                // Start x comes from the pitch class: note 0 gives -0.5 and note 6 gives 0.5, both
                // on the bottom edge at y = -1.
                bezier.startPoint = new float[]{(_note / 6.0f) - 0.5f, -1.0f, 0.0f};
                // Dividing by -0.25 puts the y of this control point in (-2, 0], since 0.5 / -0.25
                // = -2.
                bezier.controlPoint1 = new float[]{random.nextFloat() * 0.5f - 0.25f, random.nextFloat() * 0.5f / -0.25f, 0.0f};
                // y2 falls in (-2, 0] and is shared by the second control point and the end point.
                float y2 = random.nextFloat() * 1.0f / -0.5f;
                bezier.controlPoint2 = new float[]{random.nextFloat() * 1.0f - 0.5f, y2, 0.0f};
                // End y is y2 + f × (1 - y2), so it lies between y2 and 1. For example y2 = -1 and
                // f = 0.5 give 0.
                bezier.endPoint = new float[]{random.nextFloat() * 2.0f - 1.0f, y2 + random.nextFloat() * (2.0f - y2 - 1.0f), 0.0f};
                bezier.startTime = (float) scene.elapsedMillis /1000;
                // recent 1 gives 5 segments. recent 6 or more gives a count of zero or less, so
                // the angle loop adds nothing.
                bezier.segmentCount = 6 - recent;

                // Integer division runs before the conversion to float, so each channel is 0 or 1.
                // Octave 0 gives (1, 1, 1) and octave 1 gives (0, 1, 1).
                float r = (_octave + 1) % 2;
                float g = (_octave + 2) % 4 / 2;
                float b = (_octave + 4) % 8 / 4;

                // The option value is cast to String. "pastel" lifts each channel from {0, 1} to
                // {0.5, 1}.
                if(((String)AudioLab_Scene.settings.options.get("pitch_viz_colour").value).equals("pastel")){
                    r = 0.5f + 0.5f * r;
                    g = 0.5f + 0.5f * g;
                    b = 0.5f + 0.5f * b;
                }

                bezier.colour = new float[]{r, g, b, 1.0f};

                // The atan of dx/dy runs from controlPoint1 to endPoint. A zero dy makes the float
                // quotient infinite, so the angle becomes ±π/2.
                float angleBaseRads = (float) Math.atan((bezier.endPoint[0] - bezier.controlPoint1[0]) / (bezier.endPoint[1] - bezier.controlPoint1[1]));

                if(bezier.endPoint[1] - bezier.controlPoint1[1] < 0){
                    angleBaseRads = -angleBaseRads;
                }

                for (int j = 0; j < bezier.segmentCount; j++) {
                    // Each segment's jitter lies in [-0.4, 0.4) radians around the base angle.
                    float angleOffset = (random.nextFloat() - 0.5f) * 0.8f;
                    float angle = angleBaseRads + angleOffset;
                    bezier.angles.add(angle);
                }

                beziers.add(bezier);
            }
        }

        // The camera sits at z = 3 looking at the origin with y up. The frustum spans ±1 at the
        // near plane 1 and reaches out to 10.
        float[] viewMat = gl.lookAtMatrix(0.0f, 0.0f, 3.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        float[] projMat = gl.frustumMatrix(-1.0f, 1.0f, -1.0f, 1.0f, 1.0f, 10.0f);
        GL_Matrix.multiply(projMat, viewMat);

        int offset = 0;

        // Strides are in bytes, so dividing by 4 gives element counts: 144 / 4 = 36 floats per
        // particle (18432 in all), and 16 / 4 = 4 ints per index entry (2048 in all).
        float[] dstData = new float[compute.particleCount * compute.particleStride / 4];
        int[] dstIndexData = new int[compute.particleCount * compute.indexStride / 4];

        ((FloatBuffer) compute.particleBuffer.mappedBuffer).get(dstData);
        ((IntBuffer) compute.indexBuffer.mappedBuffer).get(dstIndexData);

        // The volume is the window level above the mean, divided by 3 and clamped to ±0.7. A
        // difference of 1.5 gives 0.5, and a difference of 6 is capped at 0.7.
        float normalisedCurrentVolume = analysis.windowLevel - analysis.meanLevel;
        float curVolDivisor = 3.0f;
        normalisedCurrentVolume /= curVolDivisor;

        normalisedCurrentVolume = Math.max(-0.7f, normalisedCurrentVolume);
        normalisedCurrentVolume = Math.min(0.7f, normalisedCurrentVolume);

        // Read once so the loop and lastFrame agree on the same frame
        int writeIndex = recorder.writeIndex;
        // Frames are replayed from lastFrame, wrapping at frameCount, until the index reaches
        // writeIndex. With 8 frames, lastFrame 6 and writeIndex 1, it visits 6, 7 and 0.
        int frameIndex = lastFrame;
        float[] interframeChordHistory = new float[12];
        // Quiet input skips the replay, but lastFrame still advances below, so those frames are
        // not replayed later.
        if (recorder.meanLoudness > -100) {
            while (frameIndex != writeIndex) {
                int offset2 = (frameIndex % recorder.frameCount) * Recorder.defaultBufferSize;

                for (int i = 0; i < Recorder.defaultBufferSize; i++) {

                    int recent = recorder.indexHistory[offset2 + i];

                    if (recent > 0) {

                        int _note = Candidate.pitchClass(i);
                        int r = (_note + 1) % 2;
                        int g = (_note + 2) % 4 / 2;
                        int b = (_note + 4) % 8 / 4;

                        // Every claimed particle for this note gets the same random x in [-1, 1)
                        // and the clamped volume as its y.
                        float xTarget = (random.nextFloat() * 2.0f - 1.0f);
                        float yTarget = normalisedCurrentVolume;
                        float[] targetColour = Candidate.noteColour(_note);

                        // The bin's value is how many particles this note claims.
                        int mag = recent;

                        // Scans for particles whose claim flag (int 1 of the index entry) is 0.
                        // Claiming sets the flag to 1 and stops after mag claims. Float 24 of a
                        // particle is byte offset 96, which is where the square shape reads its
                        // per-instance colour.
                        for (; offset < compute.particleCount; offset++) {
                            int bounceType = dstIndexData[offset * compute.indexStride / 4 + 1];

                            if (bounceType == 0) {

                                dstIndexData[offset * compute.indexStride / 4 + 1] = 1;
                                dstData[offset * compute.particleStride / 4 + 0] = xTarget;

                                dstData[offset * compute.particleStride / 4 + 1] = yTarget;

                                dstData[offset * compute.particleStride / 4 + 24] = targetColour[0];
                                dstData[offset * compute.particleStride / 4 + 25] = targetColour[1];
                                dstData[offset * compute.particleStride / 4 + 26] = targetColour[2];

                                // Float 27 is the first slot after the three colour floats in the
                                // initial layout, and here it serves as alpha.
                                dstData[offset * compute.particleStride / 4 + 27] = 1.0f; // a

                                mag--;
                                if (mag == 0) break;
                            }
                        }

                        interframeChordHistory[_note] += (float) (6 - recent);
                    }
                    // Offset restarts after every bin, so each note scans from particle 0 again.
                    // Particles already claimed are skipped because their flag is now 1.
                    offset = 0;
                }
                frameIndex++;
                frameIndex = frameIndex % recorder.frameCount;
                offset = 0;
            }
        }

        // The captured writeIndex is used, not a fresh read, so frames written during the replay
        // are picked up next call.
        lastFrame = writeIndex;

        int texId = whispTextureId[0];

        gl.enable(GL_Wrapper.BLEND);
        gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);

        // With depth testing off, the overlapping particle quads blend in draw order.
        gl.disable(GL_Wrapper.DEPTH_TEST);

        // This draws from the GPU buffers, and the CPU edits above are only put back into the
        // mapped buffers after the draw.
        squareShape.draw(gl, compute, GL_Matrix.identity(), Colours.white, 0.0f);

        ((IntBuffer) compute.indexBuffer.mappedBuffer).clear();
        ((IntBuffer) compute.indexBuffer.mappedBuffer).put(dstIndexData);
        ((IntBuffer) compute.indexBuffer.mappedBuffer).position(0);

        ((FloatBuffer) compute.particleBuffer.mappedBuffer).clear();
        ((FloatBuffer) compute.particleBuffer.mappedBuffer).put(dstData);
        ((FloatBuffer) compute.particleBuffer.mappedBuffer).position(0);

        // The refilled mapped buffers are handed on with their buffer ids, particle count and byte
        // strides, index buffer first.
        compute.indexBuffer.readBuffer(gl, compute.indexBuffer.bufferId[0], compute.particleCount, compute.indexStride);
        compute.particleBuffer.readBuffer(gl, compute.particleBuffer.bufferId[0], compute.particleCount, compute.particleStride);
    }

    /**
     * Order matters: the compute buffers must exist before squareShape.init records their ids in
     * its vertex array. initialised is set only after every step has succeeded.
     */
    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);

        bezierShape.init(gl);

        whispTexture = loadTexture(gl, whispTextureId, GL_Enviroment.identity("WilloTheWhisp.png"));

        hazeTexture = loadTexture(gl, hazeTextureId, GL_Enviroment.identity("WilloTheWhispHaze.png"));

        compute.init(gl);
        squareShape.init(gl, compute);

        analysis.resetHistory();

        initialised = true;
    }
}
