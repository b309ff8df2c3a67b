/*
 * Checks that the Warp screens show audio-driven sprites with a tone and clicks on the mic and
 * none in silence. observe starts a driver, lets 80 frames pass, then for seven screens chooses
 * each in turn, draws two frames and watches twelve more for an enabled shape of that screen's own
 * class. Beaters is judged differently, by whether its first shape's scale changes. Both tests
 * read the resulting map key by key.
 */
package net.zalvevex.Visualizers.Warp;

import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.zalvevex.Visualizers.Warp.Droplets.Beaters;
import net.zalvevex.Visualizers.Warp.Droplets.ColourMagic;
import net.zalvevex.Visualizers.Warp.Droplets.FlowerPower;
import net.zalvevex.Visualizers.Warp.Droplets.Score;
import net.zalvevex.Visualizers.Warp.Droplets.SmartiesInChocolate;
import net.zalvevex.Visualizers.Warp.Droplets.Spherical;
import net.zalvevex.Visualizers.Warp.Droplets.SuperWavey;
import net.zalvevex.Visualizers.Warp.Droplets.Warpin;
import net.zalvevex.specificProgram.MainActivity;
import net.zalvevex.specificProgram.ProgramDriver;

/** The Warp screens, chosen as a user does with a signal on the mic. */
@RunWith(RobolectricTestRunner.class)
public class WarpTest {
    ProgramDriver driver;
    MainActivity activity;

    void start(short[] signal) {
        driver = new ProgramDriver(signal);
        activity = driver.startOnMic(640, 480);
    }

    /**
     * The cast requires each chosen display to hold a WarpVisualizer; any other visualizer throws
     * ClassCastException here.
     */
    WarpVisualizer show(String display, int frames) throws InterruptedException {
        driver.choose(display);
        driver.frames(frames);
        return (WarpVisualizer) activity.scene.visualizer;
    }

    /**
     * Per screen, whether what the audio drives shows over a dozen frames: note sprites and
     * markers (a tone), the pulse of Beaters (a click track).
     */
    Map<String, Boolean> observe(short[] signal) throws InterruptedException {
        start(signal);
        driver.frames(80);
        Map<String, Class<?>> driven = new LinkedHashMap<>();
        driven.put("Warpin", Warpin.MyShape.class);
        driven.put("Score", Score.MyShape.class);
        driven.put("Super Wavey", SuperWavey.MyShape.class);
        driven.put("Spherical", Spherical.MyFlowerShape.class);
        driven.put("Colour Magic", ColourMagic.MyFlowerShape.class);
        driven.put("Flower Power", FlowerPower.MyFlowerShape.class);
        driven.put("Smarties In Chocolate", SmartiesInChocolate.MyFlowerShape.class);
        Map<String, Boolean> seen = new LinkedHashMap<>();
        for (Map.Entry<String, Class<?>> d : driven.entrySet()) {
            WarpVisualizer warp = show(d.getKey(), 2);
            boolean shown = false;
            for (int i = 0; i < 12; i++) {
                driver.frame();
                // shown is or-ed, so one enabled shape of the screen's class in any of the twelve
                // frames is enough; isInstance also accepts subclasses of that class.
                for (Shape shape : warp.shapes) shown |= shape.enabled && d.getValue().isInstance(shape);
            }
            seen.put(d.getKey(), shown);
        }
        WarpVisualizer warp = show("Beaters", 2);
        // Confirms the first shape is the Beaters shape before its scale is used as the pulse
        // signal.
        assertTrue(warp.shapes.get(0) instanceof Beaters.MyShape);
        // The scale after the first two frames is the baseline; any frame in the next twelve with
        // a different scale counts as a pulse.
        float first = warp.shapes.get(0).scale;
        boolean pulses = false;
        for (int i = 0; i < 12; i++) {
            driver.frame();
            pulses |= warp.shapes.get(0).scale != first;
        }
        seen.put("Beaters", pulses);
        driver.stop();
        return seen;
    }

    @Test
    public void audioDrivenSpritesFollowATone() throws Exception {
        Map<String, Boolean> withSignal = observe(ProgramDriver.toneAndClicks(30));
        for (Map.Entry<String, Boolean> e : withSignal.entrySet()) assertTrue(e.getKey() + " with a signal", e.getValue());
    }

    @Test
    public void audioDrivenSpritesStayAwayInSilence() throws Exception {
        Map<String, Boolean> inSilence = observe(new short[0]);
        for (Map.Entry<String, Boolean> e : inSilence.entrySet()) assertTrue(e.getKey() + " in silence", !e.getValue());
    }
}
