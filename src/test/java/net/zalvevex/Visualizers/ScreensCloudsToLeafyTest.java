/*
 * Runs the screens Clouds to Leafy through a ProgramDriver started on the mic and checks their
 * audio-driven state and several drawing details. start builds a fresh driver and activity kept in
 * fields that the helpers and tests share. show chooses a screen, draws one frame and returns
 * whatever visualizer the scene then holds. Several tests replace a shape or the GL wrapper with
 * one that only records what it is given, then compare those records with worked numbers.
 */
package net.zalvevex.Visualizers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.MainActivity;
import net.zalvevex.specificProgram.ProgramDriver;

/** The screens Clouds to Leafy, with a tone and a click track on the mic, or silence. */
@RunWith(RobolectricTestRunner.class)
public class ScreensCloudsToLeafyTest {
    ProgramDriver driver;
    MainActivity activity;

    void start(short[] signal) {
        driver = new ProgramDriver(signal);
        activity = driver.startOnMic(640, 480);
    }

    /**
     * One frame is drawn after choosing, and only then is the scene's current visualizer read, so
     * callers cast the result to the chosen screen's class.
     */
    Visualizer show(String display) throws InterruptedException {
        driver.choose(display);
        driver.frame();
        return activity.scene.visualizer;
    }

    static boolean any(int[] values) {
        return Arrays.stream(values).anyMatch(v -> v > 0);
    }

    /** Per screen, whether the state its audio drives shows in some frame of fifty. */
    Map<String, Boolean> observe(short[] signal) throws InterruptedException {
        start(signal);
        // Forty frames pass before the predicates are built, so the recorder has gathered audio by
        // the time the driver observes.
        for (int i = 0; i < 40; i++) driver.frame();
        Map<String, Predicate<Visualizer>> driven = new LinkedHashMap<>();
        driven.put("Clouds", v -> !((Clouds) v).clouds.isEmpty());
        driven.put("Conch Spirals", v -> !((Concho) v).objects.isEmpty());
        // FFT's peaks are floats, and this class's any only takes ints, so the same
        // strictly-above-zero test is written inline.
        driven.put("FFT", v -> { for (float peak : ((FFT) v).peaks) if (peak > 0) return true; return false; });
        driven.put("Flower Shower", v -> !((FlowerShower) v).flowers.isEmpty());
        driven.put("Funnel", v -> any(((Funnel) v).analysis.bandCounts));
        driven.put("Grid Sphere", v -> any(((GridSphere) v).analysis.bandCounts));
        driven.put("Leafy", v -> !((Leafy) v).leaves.isEmpty());
        return driver.observe(driven, 50);
    }

    @Test
    public void audioDrivenStateFollowsToneAndClicks() throws Exception {
        for (Map.Entry<String, Boolean> e : observe(ProgramDriver.toneAndClicks(30)).entrySet()) assertTrue(e.getKey() + " with a tone and clicks", e.getValue());
    }

    @Test
    public void audioDrivenStateStaysAwayInSilence() throws Exception {
        for (Map.Entry<String, Boolean> e : observe(new short[0]).entrySet()) assertTrue(e.getKey() + " in silence", !e.getValue());
    }

    /** Funnel draws each sounding band's circle at that band's own size, however many sound at once. */
    @Test
    public void funnelSizesEachCircleByItsOwnBand() throws Exception {
        start(ProgramDriver.toneAndClicks(30));
        Funnel funnel = (Funnel) show("Funnel");
        List<Float> sizes = new ArrayList<>();
        int[] most = {0};
        // The replacement shape records hypot(mvp[0], mvp[1]), the length of the matrix's first
        // column in x and y, which is the circle's x scale whatever its rotation about z; an mvp
        // scaled by 0.05 gives 0.05.
        funnel.circleShape = new net.zalvevex.commonProgram.CircleShape() {
            @Override
            public void draw(GL_Wrapper gl, float[] mvp, float time, float[] colour) {
                sizes.add((float) Math.hypot(mvp[0], mvp[1]));
            }
        };
        // The list is cleared before each frame so it holds only that frame's circles; most keeps
        // the largest count seen in a single frame, and every recorded size must reach 0.025, less
        // a float tolerance.
        for (int i = 0; i < 100; i++) {
            sizes.clear();
            driver.frame();
            most[0] = Math.max(most[0], sizes.size());
            for (float size : sizes) assertTrue("circle size " + size, size >= 0.025f - 1e-6f);
        }
        // More than one circle in the same frame shows that bands sounding together were each
        // drawn.
        assertTrue("bands at once: " + most[0], most[0] > 1);
        driver.stop();
    }

    /** Correlation's lower traces are the recorded frames' samples. */
    @Test
    public void correlationFramesHoldTheSamples() throws Exception {
        start(ProgramDriver.tone(440, 30));
        show("Correlation");
        driver.frames(5);
        Recorder recorder = activity.scene.recorder;
        // previousFrameIndex times defaultBufferSize is where that frame's row starts in the flat
        // fftBuffer; frame 3 starts at 3 * defaultBufferSize.
        int row = recorder.previousFrameIndex() * Recorder.defaultBufferSize;
        assertArrayEquals(recorder.samples, Arrays.copyOfRange(recorder.fftBuffer, row, row + Recorder.defaultBufferSize), 0);
        // A nonzero sample at index 100 keeps the equality above from passing on two rows of
        // zeros.
        assertTrue(recorder.samples[100] != 0);
        driver.stop();
    }

    /** Fading flowers change their own colour, never the shared note colours. */
    @Test
    public void flowerShowerLeavesTheNoteColours() throws Exception {
        // Each colour row is cloned, because copying only the outer array would share the rows and
        // hide any change made to them.
        float[][] before = Arrays.stream(Candidate.noteColours).map(float[]::clone).toArray(float[][]::new);
        start(ProgramDriver.toneAndClicks(30));
        FlowerShower shower = (FlowerShower) show("Flower Shower");
        // Waits up to 100 frames, stopping at the first frame that has a flower.
        for (int i = 0; i < 100 && shower.flowers.isEmpty(); i++) driver.frame();
        FlowerShower.Flower flower = shower.flowers.get(0);
        // The scene clock is set 3.5 s past the flower's start before one direct render; the
        // flower's alpha should then be about half, while the shared note colours must still equal
        // the copy.
        activity.scene.elapsedMillis = (long) (flower.startTime * 1000 + 3500);
        shower.render(ReflectionHelpers.getField(activity.scene, "gl"), activity.scene);
        assertEquals(0.5f, flower.color[3], 0.01f);
        assertArrayEquals(before, Candidate.noteColours);
        driver.stop();
    }

    /** Colorful weighs each note by its rank value, the strongest (6) most. */
    @Test
    public void colorfulWeighsTheStrongestNoteMost() throws Exception {
        start(new short[0]);
        Colorful colorful = (Colorful) show("Colorful");
        Recorder recorder = activity.scene.recorder;
        Arrays.fill(recorder.indexHistory, 0);
        // The row after writeIndex, wrapping to 0 past the last frame, is where the two ranks are
        // written; everything else in indexHistory was zeroed just before.
        int row = ((recorder.writeIndex + 1) % recorder.frameCount) * Recorder.defaultBufferSize;
        recorder.indexHistory[row + 48] = 6; // pitch class 0: red
        recorder.indexHistory[row + 49] = 1; // pitch class 1: green
        recorder.meanLoudness = -50;
        List<Float> uniforms = new ArrayList<>();
        // The wrapper keeps every setUniform1f value in call order, so ranks 6 and 1 on pitch
        // classes 0 and 1, with nothing on pitch class 2, give red 6, green 1 and blue 0.
        colorful.render(new GL_Wrapper() {
            @Override
            public void setUniform1f(int location, float value) {
                uniforms.add(value);
            }
        }, activity.scene);
        // iTime, level, red, green, blue
        assertEquals(Arrays.asList(6f, 1f, 0f), uniforms.subList(2, 5));
        driver.stop();
    }
}
