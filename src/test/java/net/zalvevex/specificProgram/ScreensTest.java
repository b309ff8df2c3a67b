/*
 * Robolectric tests start the program on the mic at 640x480 through ProgramDriver, switch screens
 * by name, run frames, and then inspect the activity's scene, the "Crashlytics" log tag and the GL
 * buffers that ShadowGLES20Buffers holds. One test walks every name in Visualizer.names; the other
 * checks that GL buffers are released when a screen is left for "spirals".
 */
package net.zalvevex.specificProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import net.zalvevex.Visualizers.Warp.WarpVisualizer;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Visualizer;
import net.zalvevex.stubs.ShadowGLES20Buffers;

/** Every screen of visualizers.xml, chosen as a user does with a signal on the mic, renders. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Any log entry under this tag counts as an error.
     */
    static boolean errorsLogged() {
        return !ShadowLog.getLogsForTag("Crashlytics").isEmpty();
    }

    @Test
    public void everyScreenLoadsAndKeepsRendering() throws Exception {
        ProgramDriver driver = new ProgramDriver(ProgramDriver.clicks(120, 60));
        MainActivity activity = driver.startOnMic(640, 480);
        for (String name : Visualizer.names) {
            driver.choose(name);
            driver.frames(8);
            AudioLab_Scene scene = activity.scene;
            assertEquals(name, scene.currentDisplay);
            assertNotNull(name, scene.visualizer);
            // The scene draws "spirals" itself; every other screen renders through its class.
            if (!name.equals("spirals")) assertTrue(name + " stopped rendering", scene.visualizer.initialised);
            // Each Warp entry runs the droplet it names.
            if (scene.visualizer instanceof WarpVisualizer)
                assertEquals(name, Visualizer.byName.get(name).droplet, ReflectionHelpers.getField(scene.visualizer, "state").getClass().getSimpleName());
            // The check runs after each screen's frames, so a failure names the screen that was
            // active when the entry appeared.
            assertTrue(name + " logged an error", !errorsLogged());
        }
        driver.stop();
    }

    /** The GL buffers the renderer stand-in holds now. */
    static Set<Integer> liveBuffers() {
        // The stub's map is private and static, so it is read by reflection; its keys are copied
        // so that removeAll later leaves the stub untouched.
        Map<Integer, ?> buffers = ReflectionHelpers.getStaticField(ShadowGLES20Buffers.class, "buffers");
        return new HashSet<>(buffers.keySet());
    }

    @Test
    public void aScreenLeftForAnotherFreesItsBuffers() throws Exception {
        ProgramDriver driver = new ProgramDriver(ProgramDriver.clicks(120, 10));
        driver.startOnMic(640, 480);
        driver.frames(2);
        // The before-set is taken while the previous screen is shown, so the difference holds only
        // ids created by this screen and still live after returning to "spirals". For example,
        // before {1,2} and after {1,2,7} leaves {7}, and the assertion fails.
        for (String name : new String[]{"Bubbles", "City Blocks", "Torus", "Torus Thingy", "Glassy", "Grid Sphere"}) {
            Set<Integer> before = liveBuffers();
            driver.choose(name);
            driver.frames(6);
            driver.choose("spirals");
            driver.frames(2);
            Set<Integer> left = liveBuffers();
            left.removeAll(before);
            assertTrue(name + " left buffers " + left, left.isEmpty());
        }
        driver.stop();
    }
}
