/*
 * Tests Starships, In Bloom and Flowers through a ProgramDriver on the mic. show creates the
 * driver and activity only on its first call in each test, so observe's later calls reuse the same
 * app and signal while switching screens. observe counts ships after 80 frames of Starships, then
 * on Flowers swaps the private flower shape for a counting one for 60 frames and puts the original
 * back before stopping. Other tests use a replacement triangle shape, a simulated drag and the
 * visualizer_reset setting, and the last builds an In Bloom flower without any driver.
 */
package net.zalvevex.Visualizers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import net.zalvevex.Visualizers.Flowers.FlowerSquareShape;
import net.zalvevex.Visualizers.Flowers.Flowers;
import net.zalvevex.Visualizers.InBloom.InBloom;
import net.zalvevex.Visualizers.Starships.Starships;
import net.zalvevex.Visualizers.Starships.TriangleShape;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Settings;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.MainActivity;
import net.zalvevex.specificProgram.ProgramDriver;

/**
 * Starships, In Bloom and Flowers: ships launched per note and the meadow swaying on the beat
 * (present with a tone and click track, absent in silence), a drag panning the space field,
 * visualizer_reset rebuilding the meadow's plants, one hull per ship and sepals on every flower.
 */
@RunWith(RobolectricTestRunner.class)
public class StarshipsInBloomFlowersTest {
    ProgramDriver driver;
    MainActivity activity;

    Visualizer show(short[] signal, String display, int frames) throws InterruptedException {
        // JUnit makes a new test object for each test, so driver is null at each test's first
        // show; the signal passed to any later call is ignored.
        if (driver == null) {
            driver = new ProgramDriver(signal);
            activity = driver.startOnMic(640, 480);
        }
        driver.choose(display);
        driver.frames(frames);
        assertEquals(display, activity.scene.currentDisplay);
        assertTrue(display, activity.scene.visualizer.initialised);
        return activity.scene.visualizer;
    }

    /** Ships in flight on Starships, then how many of Flowers' plant draws sway. */
    int[] observe(short[] signal) throws InterruptedException {
        int ships = ((Starships) show(signal, "Starships", 80)).starshipObjects.size();
        Flowers flowers = (Flowers) show(signal, "Flowers", 2);
        // Keeps the original shape so it can be put back once the counting frames are done.
        FlowerSquareShape shape = ReflectionHelpers.getField(flowers, "flowerShape");
        // A one-element array gives the anonymous shape a counter it can increment, since a
        // captured local must be effectively final.
        int[] swaying = {0};
        ReflectionHelpers.setField(flowers, "flowerShape", new FlowerSquareShape() {
            @Override
            public void draw(GL_Wrapper wrapper, float[] mvp, int texture, float alpha, float dif, boolean flipX) {
                // Only draws with a nonzero dif count as swaying; a plant drawn still passes zero.
                if (dif != 0) swaying[0]++;
            }
        });
        driver.frames(60);
        ReflectionHelpers.setField(flowers, "flowerShape", shape);
        driver.stop();
        return new int[]{ships, swaying[0]};
    }

    @Test
    public void notesLaunchShipsAndBeatsSwayTheMeadow() throws Exception {
        short[] tone = ProgramDriver.toneAndClicks(30);
        int[] seen = observe(tone);
        assertTrue("no ship launched", seen[0] > 0);
        assertTrue("no plant swayed", seen[1] > 0);
    }

    @Test
    public void silenceLaunchesNoShipsAndLeavesTheMeadowStill() throws Exception {
        int[] seen = observe(new short[0]);
        assertEquals(0, seen[0]);
        assertEquals(0, seen[1]);
    }

    @Test
    public void aDragPansTheSpaceFieldAndEachShipHasOneHull() throws Exception {
        Starships starships = (Starships) show(new short[0], "Starships", 2);
        assertEquals(0, (float) ReflectionHelpers.getField(starships, "offsetX"), 0);
        // The drag moves 300 px across and 200 px down, so the offsets should be -2 * 300 / 640 =
        // -0.9375 and 2 * 200 / 480, about 0.833.
        driver.drag(100, 100, 400, 300, 5);
        // The view follows the finger from where it pressed: -2dx/width across, 2dy/height down.
        assertEquals(-2 * 300 / 640f, (float) ReflectionHelpers.getField(starships, "offsetX"), 1e-4);
        assertEquals(2 * 200 / 480f, (float) ReflectionHelpers.getField(starships, "offsetY"), 1e-4);

        // A ship grows from one flat root triangle (z = 0), drawn with its mirror image; every
        // later triangle is raised off that plane. Building a ship twice would give two roots.
        int[] roots = {0};
        starships.triangleShape = new TriangleShape() {
            @Override
            public void draw(GL_Wrapper gl, float[] v1, float[] v2, float[] v3, float[] c, float[] matrix) {
                if (v1[2] == 0 && v2[2] == 0 && v3[2] == 0) roots[0]++;
            }
        };
        starships.renderShipTextures(activity.gl, activity.scene);
        // Twelve ships, each with one flat root triangle and that root's mirror image, give 24
        // triangles with every z at zero.
        assertEquals(12 * 2, roots[0]);
        driver.stop();
    }

    @Test
    public void visualizerResetRebuildsTheMeadowsPlants() throws Exception {
        Flowers flowers = (Flowers) show(new short[0], "Flowers", 2);
        // The list is copied so the comparisons below still see the old plants even if the
        // visualizer changes its list in place.
        List<Object> before = new ArrayList<>(ReflectionHelpers.<List<Object>>getField(flowers, "plants"));
        driver.frame();
        // An ordinary frame must leave the plants as they were.
        assertEquals(before, ReflectionHelpers.getField(flowers, "plants"));
        Settings.Setting reset = AudioLab_Scene.settings.settingsByName.get("visualizer_reset");
        reset.setBoolean(true);
        driver.frame();
        // The setting is back to false after one frame, so the reset acts once and does not repeat
        // on later frames.
        assertFalse(reset.getBoolean());
        List<Object> after = ReflectionHelpers.getField(flowers, "plants");
        assertEquals(15, after.size());
        // Fifteen plants must exist after the reset, and none of them may equal any plant from
        // before.
        for (Object plant : after) assertFalse(before.contains(plant));
        driver.stop();
    }

    @Test
    public void everyInBloomFlowerCarriesItsSepalsBelowTheBloom() {
        InBloom.Flower flower = new InBloom.Flower();
        // Petals whose position has a negative y are counted as sepals, and each flower must carry
        // between three and five of them.
        flower.initialize(new Vector3f(0, 1, 0), 0, Candidate.noteColour(0));
        int sepals = 0;
        for (Object petal : ReflectionHelpers.<List<Object>>getField(flower, "petals"))
            if (ReflectionHelpers.<Vector3f>getField(petal, "position").y < 0) sepals++;
        assertTrue(sepals + " sepals", sepals >= 3 && sepals <= 5);
    }
}
