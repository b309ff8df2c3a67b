package net.zalvevex.specificProgram;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.BeatDetection;

/**
 * README's start command: runs the program on a WAV file for a number of frames, with an optional
 * display chosen and touches given (-Dwav= -Dframes= -Ddisplay= -Dtouch="x,y;x1,y1,x2,y2");
 * -Dprogram=flocking2d runs the Flocking2D program instead (Flocking2DActivity).
 * Each second of frames it prints what the screen shows besides the GL drawing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void run() throws Exception {
        String wav = System.getProperty("wav");
        // Without -Dwav the program gets no samples.
        ProgramDriver driver = new ProgramDriver(wav == null ? new short[0] : ProgramDriver.readWav(wav));
        if ("flocking2d".equals(System.getProperty("program"))) driver.program = Flocking2DActivity.class;
        MainActivity activity = driver.start(1280, 720);
        driver.frames(2);
        if (System.getProperty("display") != null) driver.choose(System.getProperty("display"));
        driver.frames(2);
        // An unset touch splits to one empty part, which matches neither branch, so nothing is
        // dragged.
        for (String touch : System.getProperty("touch", "").split(";")) {
            String[] p = touch.split(",");
            if (p.length == 2) driver.drag(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[0]), Float.parseFloat(p[1]), 0);
            if (p.length == 4) driver.drag(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3]), 8);
        }
        // 300 frames when -Dframes is unset.
        int frames = Integer.getInteger("frames", 300);
        for (int i = 1; i <= frames; i++) {
            driver.frame();
            // Reports come every 43 frames and on the last one; with no scene, only the program
            // and its display setting are printed.
            if ((i % 43 == 0 || i == frames) && activity.scene == null)
                System.out.println(String.format("[program] frame %d: %s, display %s", i, activity.program.getClass().getSimpleName(), activity.programSettings.settingsByName.get("display").value));
            else if (i % 43 == 0 || i == frames) {
                AudioLab_Scene scene = activity.scene;
                BeatDetection.Candidate beat = scene.recorder.beatDetector.currentCandidate;
                System.out.println(String.format("[screen] frame %d: %s (%s)%s%s", i, scene.currentDisplay,
                        (scene.currentDisplay.equals("spirals") ? spiralsMoved(scene) : scene.visualizer != null && scene.visualizer.initialised) ? "rendering" : "not rendering",
                        AudioLab_Scene.settings.settingsByName.get("show_bpm").value.equals("yes") && beat != null ? String.format(", BPM %d%s", Math.round(beat.bpm), beat.active ? " (pulsing)" : "") : "",
                        AudioLab_Scene.settings.settingsByName.get("show_fps").value.equals("yes") ? ", FPS " + scene.fpsText : ""));
            }
        }
        driver.stop();
    }

    /**
     * Null before the first report, so the first phase seen counts as a move.
     */
    Float lastSpiralPhase;

    /** Whether the scene's Spirals moved its first spiral on since the last report, as it does each frame it draws. */
    boolean spiralsMoved(AudioLab_Scene scene) {
        List<?> spirals = ReflectionHelpers.getField(scene.spirals, "spirals");
        // No spirals gives null, which never counts as moved.
        Float phase = spirals.isEmpty() ? null : (Float) ReflectionHelpers.getField(spirals.get(0), "phase");
        boolean moved = phase != null && !phase.equals(lastSpiralPhase);
        lastSpiralPhase = phase;
        return moved;
    }
}
