/*
 * Times sections of code in numbered slots, from a call to start or startExact until the matching
 * stop, and keeps all of it in static state shared by every caller. Each stop adds the nanoTime
 * elapsed since the slot's start to the slot's total and raises its call count. describe turns a
 * slot into a percentage of one 144 Hz frame, averaged per call for exact slots and per
 * Scene.frameCount for the others. printReport prints counts and millisecond totals, and reset
 * clears every slot and also zeroes Scene.frameCount.
 */
package net.zalvevex.commonProgram;

public class Profile {
    /**
     * This holds one past the highest slot index started since the last reset, so slots below it
     * that were never started are printed with zero counts.
     */
    public static int activeSlots;
    /**
     * Slot indices must lie in 0..19, because a larger index throws ArrayIndexOutOfBoundsException
     * from the arrays below.
     */
    static int slotCount = 20;
    static long reportIntervalNanos = 5_000_000_000L;
    static long startNanos;
    // this program measures in nanoseconds i.e. one thousand millionths of a second!
    static long NANOS_PER_SECOND = 1_000_000_000;
    static double frameBudget = 1.0 / 144.0;
    /**
     * The budget is 1e9 × (1/144) = 6,944,444.4 ns, which the cast truncates to 6,944,444.
     */
    static long frameBudgetNanos = (long) (NANOS_PER_SECOND * frameBudget);

    static long[] startTimes = new long[slotCount];
    static long[] totalNanos = new long[slotCount];
    static long[] counts = new long[slotCount];
    static String[] labels = new String[slotCount];
    static boolean[] running = new boolean[slotCount];
    static boolean[] exact = new boolean[slotCount];

    public static String describe(int slot) {


        String description = "";
        {
            // A slot that was never stopped has a count of 0 and gets the empty description.
            if (counts[slot] > 0) {
                if( exact[slot]) {
                    double avNanos = totalNanos[slot] / counts[slot];
                    // For example, an average of 3,472,222 ns against 6,944,444 ns gives 0.5,
                    // which is shown as 50.00%.
                    double pc = avNanos / (double) frameBudgetNanos;
                    double pcTimes100 = pc * 100.0;
                    description = String.format("%s exact=%.02f%% ", labels[slot], pcTimes100);
                }else {
                    // A non-exact slot spreads its whole total over all frames counted in Scene,
                    // so the figure is time per frame rather than time per call.
                    double avNanos = totalNanos[slot] / Scene.frameCount;
                    double pc = avNanos / (double) frameBudgetNanos;
                    double pcTimes100 = pc * 100.0;
                    description = String.format("%s total=%.02f%% ", labels[slot], pcTimes100);

                }
            }
        }
        return description;
    }
    public static void printReport() {
        System.out.println("### PROFILE ###");

            // Exclusive bound because activeSlots is set one past the highest slot started.
            for( int i = 0; i< activeSlots; i++) {
                // Totals become whole milliseconds by integer division, so 2,499,999 ns prints as
                // 2.
                String line = String.format("%s count=%d total=%d ", labels[i], counts[i], totalNanos[i] /1_000_000);
                System.out.println( line);
            }
        }

    public static void start(int slot, String label) {
        running[slot] = true;
        if (slot >= activeSlots) {
            activeSlots = slot + 1;
        }
        labels[slot] = label;
        startTimes[slot] = System.nanoTime();
    }

    public static void reset() {
        activeSlots = 0;
        startNanos = System.nanoTime();

        for( int i = 0; i< slotCount; i++) {
            totalNanos[i] = 0;
            counts[i] = 0;
            startTimes[i] = 0;
            labels[i] = "";
            running[i] = false;
            exact[i] = false;
            Scene.frameCount = 0;
        }
    }
    public static void startExact(int slot, String label) {
        running[slot] = true;
        if (slot >= activeSlots) {
            activeSlots = slot + 1;
        }
        labels[slot] = label;
        startTimes[slot] = System.nanoTime();
        // The exact flag makes describe average this slot per call, and the flag stays set until
        // reset.
        exact[slot] = true;
    }

    public static void stop( int slot, String label) {
        // A stop without a running start is ignored, so an unmatched or repeated stop adds
        // nothing.
        if( running[slot]) {
            totalNanos[slot] += System.nanoTime() - startTimes[slot];
            counts[slot] += 1;
            running[slot] = false;
        }
    }

}
