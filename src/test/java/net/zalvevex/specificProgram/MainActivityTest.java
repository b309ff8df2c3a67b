package net.zalvevex.specificProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import net.zalvevex.audiolab.R;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.FontShape4;
import net.zalvevex.commonProgram.PhotoListing;
import net.zalvevex.commonProgram.Settings;
import net.zalvevex.commonProgram.Visualizer;

/** The program's own jobs, through the views of a running MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    ProgramDriver driver;
    MainActivity activity;

    MainActivity start(short[] signal) {
        driver = new ProgramDriver(signal);
        return activity = driver.start(640, 480);
    }

    Settings.Setting setting(String key) {
        return AudioLab_Scene.settings.settingsByName.get(key);
    }

    View row(String key) {
        return activity.findViewById(R.id.panel_rows).findViewWithTag(key);
    }

    /** Opens the settings panel and picks option on the spinner of a row, as a user does. */
    void pick(String key, String option) {
        if (activity.panel.getVisibility() != View.VISIBLE) activity.findViewById(R.id.settings_button).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Spinner spinner = (Spinner) row(key);
        spinner.setSelection(Arrays.asList(((String[]) setting(key).options)).indexOf(option));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(option, setting(key).value);
    }

    @Test
    public void clickTrackTempoIsShown() throws Exception {
        start(ProgramDriver.clicks(120, 30));
        // What the overlays draw: the scene's font, handed each text.
        ArrayList<String> drawn = new ArrayList<>();
        FontShape4 font = new FontShape4() {
            @Override
            public void drawAligned(GL_Wrapper gl, float[] mvp, String text, HAlign align) {
                drawn.add(text);
                super.drawAligned(gl, mvp, text, align);
            }
        };
        font.init(activity.gl);
        activity.scene.fontShape = font;
        driver.frames(260);
        assertEquals("auto", setting("capture").value);
        String shown = null;
        for (String text : drawn) if (text.startsWith("BPM ")) shown = text;
        assertEquals(120, Integer.parseInt(shown.substring(4)), 6);
        driver.stop();
    }

    @Test
    public void theFoldersThatHoldImagesAreListedOnceWhenStorageIsGranted() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File holiday = new File(pictures, "Holiday"), garden = new File(pictures, "Garden");
        holiday.mkdirs();
        new FileOutputStream(new File(holiday, "beach.png")).close();
        start(new short[0]);
        garden.mkdirs();
        new FileOutputStream(new File(garden, "rose.jpg")).close();
        // The user grants storage at the first start: the program starts again and lists both.
        activity.onRequestPermissionsResult(1, new String[] { MainActivity.storagePermission() }, new int[] { PackageManager.PERMISSION_GRANTED });
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        activity = driver.activity = driver.controller.get();
        assertEquals(new HashSet<>(Arrays.asList("Holiday", "Garden")), new HashSet<>(Arrays.asList(setting("photo_directory").options)));
        assertEquals(2, setting("photo_directory").options.length);
        setting("photo_directory").setFromString("Holiday");
        PhotoListing.lastDirectoryIndex = -1;
        assertTrue(PhotoListing.syncSelectedDirectory());
        assertEquals(new File(holiday, "beach.png"), PhotoListing.nextPhoto());
        driver.stop();
    }

    @Test
    public void eachKindOfRowChangesItsSettingAndTheChangeSurvivesARestart() throws Exception {
        start(new short[0]);
        pick("show_fps", "yes");
        SeekBar bar = (SeekBar) row("explode_size");
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        float explodeSize = setting("explode_size").getFloat();
        row("visualizer_reset").performClick();
        activity.findViewById(R.id.favourite).performClick();
        assertEquals("yes", setting("show_fps").value);
        assertNotEquals(70f, explodeSize, 0.01f);
        driver.stop();

        start(new short[0]);
        assertEquals("yes", setting("show_fps").value);
        assertEquals(1, setting("show_fps").getSelectedIndex());
        assertEquals(explodeSize, setting("explode_size").getFloat(), 0.01f);
        assertTrue(setting("visualizer_reset").getBoolean());
        assertTrue(Visualizer.byName.get((String) setting("display").value).isActive());
        driver.stop();
    }

    /** Lets the cycle's handler run through the given seconds and returns the displays shown. */
    HashSet<String> cycleFor(int seconds) throws Exception {
        HashSet<String> shown = new HashSet<>();
        for (int i = 0; i < seconds; i++) {
            // The cycle reads the wall clock from GL_Enviroment.startTime: a second passes for it.
            GL_Enviroment.startTime -= 1000;
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            driver.frame();
            shown.add(activity.scene.currentDisplay);
            // The spinner and the favourite toggle follow each step.
            assertEquals(setting("display").value, ((Spinner) activity.findViewById(R.id.display)).getSelectedItem());
            assertEquals(Visualizer.byName.get((String) setting("display").value).isActive(), activity.favourite.isChecked());
        }
        return shown;
    }

    @Test
    public void theCycleStepsForEachModeAndKeepsStillForNone() throws Exception {
        start(new short[0]);
        pick("cycle_time", "10s");
        for (String mode : new String[] { "all", "visualizers", "tools" }) {
            pick("cycle", mode);
            cycleFor(12);
            HashSet<String> shown = cycleFor(35);
            assertTrue(mode + " stepped " + shown, shown.size() >= 3);
            for (String name : shown) {
                String category = Visualizer.byName.get(name).category;
                if (mode.equals("visualizers")) assertEquals(name, "visualizer", category);
                if (mode.equals("tools")) assertEquals(name, "tool", category);
            }
        }
        pick("cycle", "none");
        assertEquals(1, cycleFor(35).size());

        Visualizer.enabled.clear();
        Visualizer.all.get(1).setActive(true);
        Visualizer.all.get(3).setActive(true);
        pick("cycle", "favourites");
        cycleFor(12);
        assertEquals(new HashSet<>(Arrays.asList(Visualizer.all.get(1).name, Visualizer.all.get(3).name)), cycleFor(35));
        driver.stop();
    }

    @Test
    public void eachCaptureModeDeliversTheSignalAndAChangeKeepsTheAnalysisRunning() throws Exception {
        start(ProgramDriver.tone(440, 30));
        pick("cycle", "none");
        for (String mode : new String[] { "mic", "audio", "auto", "mic" }) {
            pick("capture", mode);
            assertTrue(mode, mode.equals("mic") ? activity.capture instanceof Recorder_Mic : activity.capture instanceof Recorder_Snoop);
            java.util.Arrays.fill(activity.scene.recorder.samples, 0);
            driver.frames(20);
            float peak = 0;
            for (float s : activity.scene.recorder.samples) peak = Math.max(peak, s);
            assertTrue(mode + " delivered " + peak, peak > 0.3f);
            assertTrue(mode, activity.scene.recorder.beatDetector.frameSinceReset > 0);
        }
        // A failed read, as when another app takes the microphone, ends the recording.
        Recorder_Mic mic = (Recorder_Mic) activity.capture;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                return AudioRecord.ERROR_DEAD_OBJECT;
            }
        });
        driver.micBlocks.release();
        for (int i = 0; i < 200 && mic.recording; i++) Thread.sleep(10);
        assertFalse(mic.recording);
        driver.stop();
    }

    @Test
    public void aWindowChoiceChangesTheAnalysedBlock() throws Exception {
        // Ten whole periods a block, so every block is the same.
        start(ProgramDriver.tone(10 * 44100 / 1024f, 30));
        pick("cycle", "none");
        pick("capture", "mic");
        driver.frames(3);
        float[] plain = activity.scene.recorder.spectrum.clone();
        driver.frames(1);
        assertEquals(plain[10], activity.scene.recorder.spectrum[10], 1e-3f);
        pick("window", "hann");
        driver.frames(2);
        assertFalse(Math.abs(plain[11] - activity.scene.recorder.spectrum[11]) < 1e-3f);
        driver.stop();
    }
}
