package net.zalvevex.Visualizers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES30;
import android.opengl.GLES31;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import net.zalvevex.Visualizers.FireworksDR.BlenderObjLoader;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.InfoBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.MainActivity;
import net.zalvevex.specificProgram.ProgramDriver;

/**
 * Hair (strands per note), Will o' the Wisp (wisps sent off per note) and Lit Fireworks
 * (launches per note) follow the audio: with a tone and click track there are some, in silence
 * none. No shader runs here, so no strand or wisp is freed again. Fireworks leave from their own
 * note's flame, and the loader reads the firework models.
 */
@RunWith(RobolectricTestRunner.class)
public class SnowHairWilloFireworksCEFTest {

    ProgramDriver driver;
    MainActivity activity;

    /**
     * 130 frames, then the screen must be current and initialised.
     */
    Object show(String name) throws InterruptedException {
        driver.choose(name);
        driver.frames(130);
        assertEquals(name, activity.scene.currentDisplay);
        assertTrue(name, activity.scene.visualizer.initialised);
        return activity.scene.visualizer;
    }

    /** Records whose second int (in use / sent off) is set, in the GPU copy of a compute buffer. */
    static int flagged(Object visualizer, String buffer, String stride) {
        Object compute = ReflectionHelpers.getField(visualizer, "compute");
        InfoBuffer flags = ReflectionHelpers.getField(compute, buffer);
        // The stride is in bytes; each record's flag is its second int.
        int bytes = ReflectionHelpers.getField(compute, stride), count = ReflectionHelpers.getField(compute, "particleCount");
        GLES30.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, flags.bufferId[0]);
        IntBuffer ints = ((ByteBuffer) GLES30.glMapBufferRange(GLES31.GL_SHADER_STORAGE_BUFFER, 0, count * bytes, GLES30.GL_MAP_READ_BIT)).asIntBuffer();
        int n = 0;
        // Record i's flag is int i * bytes / 4 + 1.
        for (int i = 0; i < count; i++) if (ints.get(i * bytes / 4 + 1) != 0) n++;
        return n;
    }

    static List<?> fireworks(Object visualizer) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(visualizer, "fireworks"), "fireworks");
    }

    /** Strands, wisps and fireworks alive after three seconds of the signal on the mic. */
    int[] stateAfter(short[] signal) throws InterruptedException {
        driver = new ProgramDriver(signal);
        activity = driver.startOnMic(640, 480);
        // All three screens share one driver and are shown in turn; Lit Fireworks comes last, so
        // it is still the scene's visualizer afterwards.
        return new int[]{flagged(show("Hair"), "ids", "idStride"),
                flagged(show("Will o' the Wisp"), "indexBuffer", "indexStride"),
                fireworks(show("Lit Fireworks")).size()};
    }

    @Test
    public void theAudioDrivesStrandsWispsAndLaunches() throws Exception {
        int[] playing = stateAfter(ProgramDriver.toneAndClicks(10));
        // A firework leaves from its note's flame: the flames orbit at angle i * 30 degrees + t / 5.
        int checked = 0;
        // The scene's visualizer is still Lit Fireworks, the last screen shown.
        for (Object firework : fireworks(activity.scene.visualizer)) {
            float[] start = ReflectionHelpers.getField(ReflectionHelpers.getField(firework, "path"), "start");
            float[] colour = ReflectionHelpers.getField(((List<?>) ReflectionHelpers.getField(firework, "drawObjects")).get(0), "colour");
            float launch = ReflectionHelpers.getField(firework, "launchTime");
            if (start[0] == 0 && start[2] == 0) continue; // the screen's first frame: no flame has moved yet
            int note = 0;
            while (note < 12 && !Arrays.equals(colour, Colours.lighten(Candidate.noteColour(note)))) note++;
            // x is divided by 7 and z by 2 before atan2, then the note's 30 degrees (pi / 6) and
            // launchTime / 5 are taken off, leaving about zero for a firework at its own flame.
            double off = Math.atan2(start[0] / 7, start[2] / 2) - note * Math.PI / 6 - launch / 5;
            // IEEEremainder wraps the angle into -pi..pi, so a whole turn counts as zero; 0.15 rad
            // is about 8.6 degrees.
            assertEquals("note " + note, 0, Math.IEEEremainder(off, 2 * Math.PI), 0.15);
            checked++;
        }
        // At least one firework must be checked, or the loop above proves nothing.
        assertTrue("no firework left a flame", checked > 0);
        driver.stop();
        // The silent run uses a new driver, so nothing from the run with the signal carries over.
        int[] silent = stateAfter(new short[0]);
        driver.stop();
        String[] names = {"Hair strands", "wisps", "fireworks"};
        for (int i = 0; i < 3; i++) {
            assertTrue(names[i] + " with the signal", playing[i] > 0);
            assertEquals(names[i] + " in silence", 0, silent[i]);
        }
    }

    @Test
    public void theObjLoaderReadsAModel() throws Exception {
        driver = new ProgramDriver(new short[0]);
        driver.start(640, 480);
        BlenderObjLoader loader = new BlenderObjLoader();
        loader.loadShape("common/models/star", new GL_Wrapper());
        FloatBuffer vertices = ReflectionHelpers.getField(loader, "vertexBuffer"), colours = ReflectionHelpers.getField(loader, "colourBuffer");
        // limit() counts floats in a FloatBuffer, not bytes.
        assertEquals(20 * 9, vertices.limit());
        assertEquals(1, colours.get(3), 0);
        assertTrue(colours.get(0) > 0);
        driver.stop();
    }
}
