// Stand-in for the device's output-mix capture rate under Robolectric, where the native
// Visualizer.getMaxCaptureRate() answers 0: answers 20000 mHz (20 captures a second), as a device
// does. Registered in robolectric.properties; the rest is Robolectric's own ShadowVisualizer.
package net.zalvevex.stubs;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class ShadowVisualizerCaptureRate extends ShadowVisualizer {

    @Implementation
    protected static int getMaxCaptureRate() {
        // Fixed here; a device reports its own rate.
        return 20000;
    }
}
