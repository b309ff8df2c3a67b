package net.zalvevex.commonProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import net.zalvevex.commonProgram.Settings.Setting;
import net.zalvevex.specificProgram.GL_Enviroment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();
    AudioLab_Settings settings = new AudioLab_Settings();

    @Before
    public void setUp() throws Exception {
        GL_Enviroment.assets = RuntimeEnvironment.getApplication().getAssets();
        GL_Enviroment.storageDir = storage.getRoot();
        Visualizer.byName = null; // reread specific/visualizers.xml
        Visualizer.load();
        settings.addDefaults();
    }

    @After
    public void tearDown() {
        Visualizer.byName = null; // the next user reloads the registry and its favourites
    }

    @Test
    public void valuesAndFavouritesSurviveSaveAndLoad() throws Exception {
        settings.settingsByName.get("window").setFromString("hamming");
        settings.settingsByName.get("explode_size").setFloat(123.5f);
        settings.settingsByName.get("beat_detection_reset").setBoolean(true);
        Visualizer.enabled.add("spirals");
        settings.save();

        Visualizer.enabled = new HashSet<String>();
        AudioLab_Settings loaded = new AudioLab_Settings();
        loaded.addDefaults();
        loaded.load(new FileInputStream(new File(storage.getRoot(), "settings")));

        assertEquals("hamming", loaded.settingsByName.get("window").value);
        assertEquals(2, loaded.settingsByName.get("window").getSelectedIndex());
        assertEquals(123.5f, loaded.settingsByName.get("explode_size").getFloat(), 1e-4f);
        assertTrue(loaded.settingsByName.get("beat_detection_reset").getBoolean());
        assertEquals(Collections.singleton("spirals"), Visualizer.enabled);
    }

    @Test
    public void cycleWrapsListsStopsScalersAtMaxAndFlipsCommands() {
        Setting list = settings.settingsByName.get("window"); // none, hann, hamming, bartlett
        list.setFromString("hamming");
        list.cycle();
        assertEquals("bartlett", list.value);
        list.cycle();
        assertEquals("none", list.value);
        assertEquals(0, list.getSelectedIndex());

        Setting scaler = settings.settingsByName.get("explode_size"); // 10..200, step 1
        scaler.value = 199.5; // held as a Double once loaded from a file
        scaler.cycle();
        assertEquals(200f, scaler.getFloat(), 0f);
        scaler.cycle();
        assertEquals(200f, scaler.getFloat(), 0f);

        Setting command = settings.settingsByName.get("beat_detection_reset");
        command.cycle();
        assertTrue(command.getBoolean());
        command.cycle();
        assertFalse(command.getBoolean());
    }
}
