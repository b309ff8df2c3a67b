/*
 * Robolectric tests that drive whole activities through ProgramDriver, feeding in a signal as
 * microphone audio or silence, choosing a display, stepping frames by hand and touching with
 * drags. There is no GPU to answer picking, so the Selection shadow answers glReadPixels with an
 * id the test sets before each touch. Results are read straight from the scene's shader buffers,
 * and private fields are reached through ReflectionHelpers. Selection.id is static and is not
 * reset, so each touch that is checked sets it just before.
 */
package net.zalvevex.Flocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLES20;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import net.zalvevex.audiolab.R;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.specificProgram.Flocking2DActivity;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.MainActivity;
import net.zalvevex.specificProgram.ProgramDriver;
import net.zalvevex.stubs.ShadowGLES20Buffers;

/**
 * Flocking: a tap picks the group under the finger (its slot marked 77 for the group pass) and a
 * drag steers the group it starts on (its drag target and time). Note Fireworks: with a tone and
 * clicks fireworks launch, each from its own note's flame; in silence none. The Flocking2D program starts
 * on its own, takes taps, and its settings rows change what its scene reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlockingFireworksTest.Selection.class)
public class FlockingFireworksTest {

    /** The selection texture's answer, which no GPU gives here: the group id under any finger. */
    @Implements(GLES20.class)
    public static class Selection extends ShadowGLES20Buffers {
        /**
         * Static because Robolectric calls the shadow's static methods; it is the value the next
         * pixel read returns.
         */
        static int id;

        /**
         * Writes only the first int of the destination, whatever rectangle, format or type was
         * asked for.
         */
        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            ((IntBuffer) pixels).put(0, id);
        }
    }

    ProgramDriver driver;
    MainActivity activity;

    /**
     * Each call makes a new driver and activity; the three frames let the chosen visualizer
     * initialise, which the assertion checks.
     */
    void start(short[] signal, String display) throws InterruptedException {
        driver = new ProgramDriver(signal);
        activity = driver.startOnMic(640, 480);
        driver.choose(display);
        driver.frames(3);
        assertTrue(display, activity.scene.visualizer.initialised);
    }

    @Test
    public void aTapPicksAGroupAndADragSteersIt() throws Exception {
        start(ProgramDriver.clicks(120, 5), "Flocking");
        Flocking flocking = (Flocking) activity.scene.visualizer;
        // Group ids here are offset by 16, so 16 + 3 picks group 3.
        Selection.id = 16 + 3;
        // Start and end are the same point with no steps between, so the release stays within the
        // click slop and counts as a tap.
        driver.drag(200, 200, 200, 200, 0);
        driver.frames(2);
        IntBuffer slots = (IntBuffer) flocking.mainShaders.groupIntInfo.dataView;
        // Group records are 8 ints apart, so group n's slot is at 8 * n; group 2's slot must still
        // read 2, showing only the tapped group is marked.
        assertEquals("tapped group", 77, slots.get(8 * 3));
        assertEquals("other group", 2, slots.get(8 * 2));

        Selection.id = 16 + 5;
        driver.drag(320, 240, 480, 120, 8);
        driver.frames(2);
        // particleStride is in bytes, so dividing by 4 gives floats per record, and this is the
        // first float of group 5's record.
        int record = FlockingGame_GroupBuffer.particleStride / 4 * 5;
        // The drag's end in world units: x 0..640 and y 480..0 onto -200..200.
        assertEquals(100, flocking.mainShaders.groupBuffer.particleData.get(record + 20), 0.01);
        assertEquals(100, flocking.mainShaders.groupBuffer.particleData.get(record + 21), 0.01);
        assertTrue("drag time", flocking.mainShaders.groupBuffer.particleData.get(record + 23) > 0);
        assertEquals("drag line", 1, flocking.lineEvents.size());
        assertTrue(flocking.initialised);
        driver.stop();
    }

    /** The fireworks in the air after some frames of the signal. */
    List<?> fireworks(short[] signal) throws InterruptedException {
        start(signal, "Note Fireworks");
        Object shape = ReflectionHelpers.getField(activity.scene.visualizer, "fireworkShape");
        // Steps up to 200 frames, stopping at the first frame with a firework in the air; in
        // silence it runs all 200.
        for (int i = 0; i < 200 && ((List<?>) ReflectionHelpers.getField(shape, "fireworks")).isEmpty(); i++) driver.frame();
        assertTrue(activity.scene.visualizer.initialised);
        return ReflectionHelpers.getField(shape, "fireworks");
    }

    @Test
    public void fireworksLaunchFromTheirNotesFlameWithSoundNoneInSilence() throws Exception {
        short[] tone = ProgramDriver.toneAndClicks(10);
        List<?> launched = fireworks(tone);
        assertTrue("fireworks with a tone and clicks", launched.size() > 0);
        Object[] flames = ReflectionHelpers.getField(activity.scene.visualizer, "flames");
        for (Object firework : launched) {
            float[] start = ReflectionHelpers.getField(ReflectionHelpers.getField(firework, "curve"), "start");
            float[] colour = ReflectionHelpers.getField(((List<?>) ReflectionHelpers.getField(firework, "objects")).get(0), "colour");
            Object flame = null;
            // A firework's flame is the one whose position equals the start of the firework's
            // curve.
            for (Object f : flames) if (Arrays.equals(start, ReflectionHelpers.getField(f, "position"))) flame = f;
            assertTrue("leaves from a flame", flame != null);
            assertTrue("in that flame's note colour", Arrays.equals(Colours.lighten(ReflectionHelpers.getField(flame, "colour")), colour));
        }
        driver.stop();
        // fireworks starts a new driver and activity, so silence is checked from a fresh start.
        assertEquals("fireworks in silence", 0, fireworks(new short[0]).size());
        driver.stop();
    }

    @Test
    public void theFlocking2DProgramStartsAndItsRowsAct() throws Exception {
        driver = new ProgramDriver(new short[0]);
        // Setting program before start launches Flocking2DActivity in place of MainActivity.
        driver.program = Flocking2DActivity.class;
        activity = driver.start(640, 480);
        driver.frames(3);
        Flocking2D_Scene scene = (Flocking2D_Scene) activity.program;
        // Both statics must be the very object the panel edits, or the rows would change settings
        // the scene never reads.
        assertSame(activity.programSettings, Flocking2D_Scene.settings);
        assertSame(activity.programSettings, GL_Enviroment.settings);
        int step = scene.mainShaders.pingPongIndex;
        driver.frame();
        assertNotEquals("the flock steps each frame", step, scene.mainShaders.pingPongIndex);

        Selection.id = 16 + 4;
        driver.drag(100, 100, 100, 100, 0);
        driver.frames(2);
        // The 2D scene reads its group slots back through an InfoBuffer's mappedBuffer, with group
        // 4's slot at 8 * 4.
        assertEquals("tapped group", 77, ((IntBuffer) scene.mainShaders.groupInOutInfo.mappedBuffer).get(8 * 4));

        driver.choose("Profile");
        assertEquals("Profile", Flocking2D_Scene.settings.settingsByName.get("display").value);
        LinearLayout rows = activity.findViewById(R.id.panel_rows);
        SeekBar parting = rows.findViewWithTag("group_parting");
        parting.setProgress(25); // as the user's finger leaves it
        // Called directly with fromUser true, as a drag by the user would report it.
        shadowOf(parting).getOnSeekBarChangeListener().onProgressChanged(parting, 25, true);
        // A progress of 25 is a quarter of the 1..200 range: 1 + 0.25 * 199 = 50.75.
        assertEquals(1 + 0.25f * 199, Flocking2D_Scene.settings.settingsByName.get("group_parting").getFloat(), 0.01);
        driver.frames(3);
        // Flocking2DActivity hides the favourite toggle, since it has no displays to favour.
        assertEquals(View.GONE, activity.findViewById(R.id.favourite).getVisibility());
        driver.stop();
    }
}
