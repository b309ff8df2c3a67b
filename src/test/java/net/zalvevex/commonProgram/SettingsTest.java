package net.zalvevex.commonProgram;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import net.zalvevex.commonProgram.Settings.Setting;
import net.zalvevex.specificProgram.GL_Enviroment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    AudioLab_Settings settings = new AudioLab_Settings();

    @Before
    public void setUp() throws Exception {
        GL_Enviroment.assets = RuntimeEnvironment.getApplication().getAssets();
        Visualizer.byName = null; // reread specific/visualizers.xml
        Visualizer.load();
        settings.addDefaults();
    }

    @After
    public void tearDown() {
        Visualizer.byName = null; // the next user reloads the registry and its favourites
    }

    @Test
    public void cycleWrapsLists() {
        Setting list = settings.settingsByName.get("window"); // none, hann, hamming, bartlett
        list.setFromString("hamming");
        list.cycle();
        assertEquals("bartlett", list.value);
        list.cycle();
        assertEquals("none", list.value);
        assertEquals(0, list.getSelectedIndex());
    }
}
