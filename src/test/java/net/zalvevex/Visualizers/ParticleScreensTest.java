package net.zalvevex.Visualizers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES30;
import android.opengl.GLES31;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import net.zalvevex.commonProgram.InfoBuffer;
import net.zalvevex.specificProgram.MainActivity;
import net.zalvevex.specificProgram.ProgramDriver;

/**
 * The particle screens spawn particles from the audio (notes and beats) on the CPU: the spawns
 * reach the GPU buffer the compute pass and the draws read, with a tone and click track, and
 * none do in silence. No shader runs here, so no particle dies again.
 */
@RunWith(RobolectricTestRunner.class)
public class ParticleScreensTest {

    /** Display name, the compute object's buffer holding the live flags (int 1) and its record size. */
    static final String[][] SCREENS = {
            {"Arena", "indexBuffer", "indexStride"},
            {"Bubbles", "particleFlagBuffer", "flagStride"},
            {"Fountain", "indexBuffer", "indexStride"},
            {"Sparkles", "indexBuffer", "indexStride"},
            {"Zombies", "indexBuffer", "indexStride"}};

    /** The live particles in a screen's GPU buffer, three seconds after the screen is chosen. */
    static int liveParticles(short[] signal, String[] screen) throws InterruptedException {
        // A new driver per call, so each screen starts from its own fresh run and nothing carries
        // over from the previous screen.
        ProgramDriver driver = new ProgramDriver(signal);
        MainActivity activity = driver.startOnMic(640, 480);
        driver.choose(screen[0]);
        driver.frames(130);
        // Fails early if the screen was not chosen or never initialised, before its compute object
        // is read by field name.
        assertEquals(screen[0], activity.scene.currentDisplay);
        assertTrue(screen[0], activity.scene.visualizer.initialised);
        Object compute = ReflectionHelpers.getField(activity.scene.visualizer, "compute");
        InfoBuffer flags = ReflectionHelpers.getField(compute, screen[1]);
        int stride = ReflectionHelpers.getField(compute, screen[2]);
        int count = ReflectionHelpers.getField(compute, "particleCount");
        // Maps the GPU copy of the buffer for reading; count * stride bytes cover every particle
        // record.
        GLES30.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, flags.bufferId[0]);
        IntBuffer ints = ((ByteBuffer) GLES30.glMapBufferRange(GLES31.GL_SHADER_STORAGE_BUFFER, 0, count * stride,
                GLES30.GL_MAP_READ_BIT)).asIntBuffer();
        int live = 0;
        // The stride is in bytes and each record's live flag is its second int, so record i's flag
        // sits at int i * stride / 4 + 1. With a stride of 16, record 3's flag is int 13.
        for (int i = 0; i < count; i++) if (ints.get(i * stride / 4 + 1) != 0) live++;
        // The driver stops only after the buffer has been read.
        driver.stop();
        return live;
    }

    @Test
    public void particlesSpawnFromTheAudioAndReachTheGpu() throws Exception {
        short[] tone = ProgramDriver.toneAndClicks(10);
        for (String[] screen : SCREENS) assertTrue(screen[0] + " spawned nothing", liveParticles(tone, screen) > 0);
    }

    @Test
    public void nothingSpawnsInSilence() throws Exception {
        // An empty signal is silence; every screen must then hold no live particle.
        for (String[] screen : SCREENS) assertEquals(screen[0], 0, liveParticles(new short[0], screen));
    }
}
