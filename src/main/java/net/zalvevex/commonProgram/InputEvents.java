package net.zalvevex.commonProgram;

import java.util.ArrayDeque;

import android.view.MotionEvent;

/**
 * Touch (and mouse) input for the scenes. The view's touch listener calls onTouch on the UI
 * thread; the GL thread applies the queued events once a frame in processEvents. Positions are in
 * view pixels, y growing downward. pressStarted, clicked, dragged and dragEnded hold until the
 * visualizer that reads them calls clearEvents, endFrame or reset.
 */
public class InputEvents {
    /** A release within this many pixels of the press is a click, further away a drag. */
    static final float CLICK_SLOP = 20;

    /** Never set on Android. */
    public boolean quit;
    /** Held while the pointer is down; rightDown for a mouse's secondary button, else leftDown. */
    public boolean pressed, leftDown, rightDown;
    public boolean pressStarted, clicked, dragged, dragEnded;
    /** Where the pointer went down (x, y are the same point). */
    public float startX, startY, x, y;
    /** The latest pointer position and the one before it. */
    public float lastX, lastY, previousX, previousY;
    /** Where the pointer was lifted (releaseX, releaseY are the same point). */
    public float endX, endY, releaseX, releaseY;

    /**
     * Filled on the UI thread and drained on the GL thread, so every access is made under its
     * lock.
     */
    private final ArrayDeque<float[]> queue = new ArrayDeque<>();

    /** Called on the UI thread; MotionEvents are recycled, so only the values are kept. */
    public boolean onTouch(MotionEvent e) {
        // A float, so that the whole event fits in one float[].
        float right = (e.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0 ? 1 : 0;
        // Each entry is {action, x, y, secondary button 1 or 0}.
        synchronized (queue) { queue.add(new float[]{e.getActionMasked(), e.getX(), e.getY(), right}); }
        return true;
    }

    /** Applies the touches queued since the last frame. */
    public void processEvents() {
        while (true) {
            float[] e;
            // The lock is held for a single poll only, so onTouch never waits while events are
            // being applied.
            synchronized (queue) { e = queue.poll(); }
            if (e == null) return;
            int action = (int) e[0];
            // Updated on every event, moves included, so previous→last is always the latest single
            // step.
            previousX = lastX; previousY = lastY;
            lastX = e[1]; lastY = e[2];
            if (action == MotionEvent.ACTION_DOWN) {
                pressed = pressStarted = true;
                rightDown = e[3] != 0; leftDown = !rightDown;
                // previous is set equal to last here, so the first move step starts at the press
                // point rather than where the last gesture ended.
                previousX = x = startX = lastX; previousY = y = startY = lastY;
            } else if (action == MotionEvent.ACTION_UP) {
                pressed = leftDown = rightDown = false;
                releaseX = endX = lastX; releaseY = endY = lastY;
                // A press at (100,100) and release at (112,116) is exactly 20 pixels away, so it
                // counts as a click; a release at (115,115), about 21.2 away, counts as a drag.
                dragged = dragEnded = Math.hypot(lastX - startX, lastY - startY) > CLICK_SLOP;
                clicked = !dragged;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                // A cancel raises neither clicked nor dragged.
                pressed = leftDown = rightDown = false;
            }
        }
    }

    public float getMouseX() { return lastX; }

    public float getMouseY() { return lastY; }

    /** Clears the one-frame flags once the frame has read them. */
    public void clearEvents() { pressStarted = clicked = dragged = dragEnded = false; }

    public void endFrame() { clearEvents(); }

    public void reset() { clearEvents(); }
}
