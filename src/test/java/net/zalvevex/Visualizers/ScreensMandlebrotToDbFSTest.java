/*
 * Runs the screens Mosh Pit to dBFS and the spirals settings through a ProgramDriver on the mic.
 * observe pairs each screen with a predicate over its own audio-driven fields, each with its own
 * floor, such as above -100 for Mosh Pit, above -60 for dBFS and above zero for several others.
 * Both observe tests read the returned verdicts key by key. Other tests start from silence, either
 * seeding the recorder's note history by hand and rendering once, or flipping settings by name and
 * checking the following frame. start and show keep the driver and activity in fields the tests
 * share.
 */
package net.zalvevex.Visualizers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.graph.ColouredGraphShape;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.MainActivity;
import net.zalvevex.specificProgram.ProgramDriver;

/** The screens Mandelbrot Orbit Traps to dBFS and the spirals settings, with a signal on the mic. */
@RunWith(RobolectricTestRunner.class)
public class ScreensMandlebrotToDbFSTest {
    ProgramDriver driver;
    MainActivity activity;

    void start(short[] signal) {
        driver = new ProgramDriver(signal);
        activity = driver.startOnMic(640, 480);
    }

    Visualizer show(String display) throws InterruptedException {
        driver.choose(display);
        driver.frame();
        return activity.scene.visualizer;
    }

    /**
     * Starting at negative infinity lets an array of only negative values, such as dB levels,
     * return its true maximum; an empty array returns negative infinity.
     */
    static float max(float[] values) {
        float max = Float.NEGATIVE_INFINITY;
        for (float v : values) max = Math.max(max, v);
        return max;
    }

    /**
     * Unlike the float version, an empty array throws NoSuchElementException from getAsInt.
     */
    static int max(int[] values) {
        return Arrays.stream(values).max().getAsInt();
    }

    /** Whether a PeaksAndPitches bar shows: a spectrum bin of 0..63 above 5000 in some frame. */
    boolean bars() {
        // Scans every frame row of the history, each starting at frame * defaultBufferSize, but
        // only bins 0 to 63 of each row, returning at the first value above 5000.
        Recorder recorder = activity.scene.recorder;
        for (int frame = 0; frame < recorder.frameCount; frame++)
            for (int bin = 0; bin < 64; bin++) if (recorder.history[frame * Recorder.defaultBufferSize + bin] > 5000) return true;
        return false;
    }

    /**
     * Per screen, whether the state its audio drives shows in some frame of a dozen, drawn about 60
     * a second as on a device (Sine reads a loudness it measures over 0.1 s windows).
     */
    Map<String, Boolean> observe(short[] signal) throws InterruptedException {
        start(signal);
        driver.frames(80);
        Map<String, Predicate<Visualizer>> driven = new LinkedHashMap<>();
        // Silence must keep Mosh Pit's average level at or below -100, so only a level above that
        // floor counts as driven.
        driven.put("Mosh Pit", v -> ((MoshPit_Visualizer) v).pit.averageLevel > -100);
        driven.put("Night Lights", v -> max(((NightLights) v).currentLevels) > 0);
        driven.put("Notes", v -> !((Notes) v).notes.isEmpty());
        driven.put("Peaks And Pitches", v -> bars());
        driven.put("Photo", v -> max(((Photo) v).levelFades) > 0);
        driven.put("Polar Perlin", v -> ((PolarPerlin) v).particles.stream().anyMatch(p -> p.energy > 0));
        driven.put("Sine", v -> ((Sine) v).particles.stream().anyMatch(p -> p.startTime > 0));
        driven.put("Square Zoom", v -> max(((SquareZoom) v).peakCounts) > 0);
        driven.put("Sunny Side Up", v -> max(((SunnySideUp) v).noteCounts) > 0);
        driven.put("Swirly", v -> ((Swirly) v).particles.stream().anyMatch(p -> p.start > 0));
        driven.put("Torus", v -> max(((Torus) v).levels) > 0);
        driven.put("Torus Thingy", v -> max(((TorusThingy) v).levels) > 0);
        driven.put("Weather", v -> max(((Weather) v).levels) > 0);
        // dBFS levels are in decibels, so a bin counts as driven above -60 rather than above zero.
        driven.put("dBFS", v -> max(((dbFS) v).binLevels) > -60);
        return driver.observe(driven, 12);
    }

    @Test
    public void audioDrivenStateFollowsATone() throws Exception {
        for (Map.Entry<String, Boolean> e : observe(ProgramDriver.tone(440, 30)).entrySet()) assertTrue(e.getKey() + " with a tone", e.getValue());
    }

    @Test
    public void audioDrivenStateStaysAwayInSilence() throws Exception {
        for (Map.Entry<String, Boolean> e : observe(new short[0]).entrySet()) assertTrue(e.getKey() + " in silence", !e.getValue());
    }

    /** Weather sums every frame of the note history, the strongest candidate (stored as 6) counting most. */
    @Test
    public void weatherCountsEveryFrameByRank() throws Exception {
        start(new short[0]);
        Weather weather = (Weather) show("Weather");
        Recorder recorder = activity.scene.recorder;
        Arrays.fill(recorder.indexHistory, 0);
        // Rank 6 in frame 1 and rank 5 in frame 2 on the same index 49 sum to 11; the assertion
        // expects that sum divided by 50, so 0.22, in the slot for index 49's pitch class.
        recorder.indexHistory[1 * Recorder.defaultBufferSize + 49] = 6;
        recorder.indexHistory[2 * Recorder.defaultBufferSize + 49] = 5;
        weather.render(ReflectionHelpers.getField(activity.scene, "gl"), activity.scene);
        assertEquals(11 / 50f, weather.levels[Candidate.pitchClass(49)], 1e-6);
        driver.stop();
    }

    /** Through silence Sunny Side Up and the recorder keep their last loudness averages, so the glow stays drawable. */
    @Test
    public void silenceKeepsTheLoudnessAveragesFinite() throws Exception {
        start(new short[0]);
        SunnySideUp sunny = (SunnySideUp) show("Sunny Side Up");
        // 150 frames of silence is about 2.5 s at roughly 60 frames a second, long enough for the
        // averages to be updated without any sound.
        driver.frames(150);
        assertTrue("Sunny Side Up " + sunny.loudnessDb, Float.isFinite(sunny.loudnessDb));
        assertTrue("recorder " + activity.scene.recorder.windowAverageDb, Float.isFinite(activity.scene.recorder.windowAverageDb));
        driver.stop();
    }

    /**
     * Counts draw calls instead of drawing, so the mirror check can tell one graph drawn per frame
     * from two.
     */
    static class CountingGraph extends ColouredGraphShape {
        int draws;

        @Override
        public void draw(GL_Wrapper gl, float[] levels, float[] mvp, float minY, float maxY, float[] colour, int start, int count) {
            draws++;
        }
    }

    @Test
    public void spiralsSettingsAct() throws Exception {
        start(ProgramDriver.tone(440, 30));
        driver.choose("spirals");
        driver.frames(40);
        Spirals spirals = activity.scene.spirals;
        // The counts 3, 4 and 2 check that the spiral list both grows and shrinks to match the
        // setting on the next frame.
        for (String count : new String[] { "3", "4", "2" }) {
            AudioLab_Scene.settings.settingsByName.get("spirals_spirals").setFromString(count);
            driver.frame();
            assertEquals(Integer.parseInt(count), spirals.spirals.size());
        }
        // Squeezed, the autocorrelation graph is weighted 0 at its middle (256 of 512).
        float[] window = activity.scene.recorder.window;
        AudioLab_Scene.settings.settingsByName.get("spirals_squeeze").setFromString("no");
        driver.frame();
        // The unsqueezed middle sample must be nonzero, so the zero expected after squeezing comes
        // from the squeeze and not from a silent window.
        assertTrue(window[256] != 0);
        assertEquals(window[256], spirals.samples[256], 0);
        AudioLab_Scene.settings.settingsByName.get("spirals_squeeze").setFromString("yes");
        driver.frame();
        assertEquals(0, spirals.samples[256], 0);
        // Index 128 is a quarter of the way along, and after squeezing it must still match the
        // window within 1e-6, while only the middle is expected at zero.
        assertEquals(window[128], spirals.samples[128], 1e-6);
        // Mirrored, the graph is drawn twice a frame.
        CountingGraph graph = new CountingGraph();
        activity.scene.graphShape = graph;
        AudioLab_Scene.settings.settingsByName.get("ac_viz_display").setFromString("normal");
        driver.frame();
        // After one frame in normal mode the graph has been drawn once.
        assertEquals(1, graph.draws);
        AudioLab_Scene.settings.settingsByName.get("ac_viz_display").setFromString("mirror");
        driver.frame();
        // draws is never reset, so 3 means one draw from the normal frame plus two from the
        // mirrored frame.
        assertEquals(3, graph.draws);
        driver.stop();
    }
}
