/*
 * Checks that six screens' audio-driven state appears with a tone and clicks on the mic and stays
 * absent in silence. Each screen name is paired with a predicate over its visualizer, cast to that
 * screen's own class. observe starts a fresh driver on the mic and lets 80 frames pass before
 * handing the map to the driver. Both tests then read the returned verdicts key by key and name
 * the failing screen in the message.
 */
package net.zalvevex.Visualizers;

import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.zalvevex.specificProgram.ProgramDriver;

/** The screens Autocorrelation to City Blocks whose state the audio drives, with a signal on the mic. */
@RunWith(RobolectricTestRunner.class)
public class ScreensAutocorrelationToCityBlocksTest {

    /**
     * True as soon as one value is strictly above zero; an empty array, or one of only zeros and
     * negatives, gives false, which every silent screen must produce.
     */
    static boolean any(float[] values) {
        for (float v : values) if (v > 0) return true;
        return false;
    }

    static boolean any(int[] values) {
        for (int v : values) if (v > 0) return true;
        return false;
    }

    /** Per screen, whether the state its audio drives shows in some frame of a dozen, drawn about 60 a second. */
    static Map<String, Boolean> observe(short[] signal) throws InterruptedException {
        ProgramDriver driver = new ProgramDriver(signal);
        driver.startOnMic(640, 480);
        driver.frames(80);
        // A LinkedHashMap keeps the insertion order, so the verdicts come back in the order listed
        // here.
        Map<String, Predicate<Visualizer>> driven = new LinkedHashMap<>();
        driven.put("Banding", v -> any(((Banding) v).bandLevels));
        driven.put("Beat Bands", v -> !((BeatDetection3) v).beats.isEmpty());
        driven.put("Button", v -> any(((Button) v).beatCounts));
        driven.put("Button 2", v -> any(((Button2) v).beatCounts));
        driven.put("Cartoon", v -> any(((Cartoon) v).levels));
        driven.put("Circle Path", v -> ((CirclePath) v).particles.stream().anyMatch(p -> p.lastBeatTime > 0));
        return driver.observe(driven, 12);
    }

    @Test
    public void audioDrivenStateFollowsAToneWithClicks() throws Exception {
        short[] signal = ProgramDriver.toneAndClicks(30);
        for (Map.Entry<String, Boolean> e : observe(signal).entrySet()) assertTrue(e.getKey() + " with a tone and clicks", e.getValue());
    }

    @Test
    public void audioDrivenStateStaysAwayInSilence() throws Exception {
        for (Map.Entry<String, Boolean> e : observe(new short[0]).entrySet()) assertTrue(e.getKey() + " in silence", !e.getValue());
    }
}
