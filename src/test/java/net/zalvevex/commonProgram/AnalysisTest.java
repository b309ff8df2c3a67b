package net.zalvevex.commonProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.ProgramDriver;
import net.zalvevex.specificProgram.Recorder_Base;

/** The recorder's analysis, fed 1024-sample blocks the way the capture threads feed it. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        GL_Enviroment.assets = RuntimeEnvironment.getApplication().getAssets();
        Visualizer.load();
        GL_Enviroment.settings = new AudioLab_Settings();
        GL_Enviroment.settings.addDefaults();
        Window.filter = "none";
        recorder.sampleRate = ProgramDriver.RATE;
    }

    void feed(short[] signal) {
        for (int at = 0; at + ProgramDriver.BLOCK <= signal.length; at += ProgramDriver.BLOCK) {
            Recorder_Base.currentSamples = ShortBuffer.wrap(Arrays.copyOfRange(signal, at, at + ProgramDriver.BLOCK));
            recorder.notifyUpdate();
        }
    }

    @Test
    public void beatDetectionForgetsTheTempoOnReset() {
        feed(ProgramDriver.clicks(120, 3));
        assertNotNull(recorder.beatDetector.strongest);

        GL_Enviroment.settings.options.get("beat_detection_reset").cycle();
        feed(new short[ProgramDriver.BLOCK]);
        assertNull(recorder.beatDetector.strongest);
        assertFalse(GL_Enviroment.settings.options.get("beat_detection_reset").isEnabled());
    }

    @Test
    public void autoCorrelationNamesTheNoteOfASine() {
        feed(ProgramDriver.tone(440, 0.03f));
        Map.Entry<String, Candidate> strongest = Collections.max(recorder.autoCorrelator.candidates.entrySet(),
                (a, b) -> Float.compare(a.getValue().strength, b.getValue().strength));
        assertEquals("A4", strongest.getKey());
    }
}
