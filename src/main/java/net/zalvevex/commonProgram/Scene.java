/*
 * Keeps per-frame timing and display state shared across the program. update, called once per
 * frame, computes elapsed and delta time in milliseconds and nanoseconds and counts frames. Once
 * at least 1000 ms have passed since the last check, it shifts the latest frame count into a
 * five-entry history and rebuilds fpsText. init stores the GL wrapper, publishes the input events
 * to both static fields and reads the viewport size. The static fields are shared by all Scene
 * instances.
 */
package net.zalvevex.commonProgram;

import java.util.ArrayList;
import java.util.HashMap;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.MyGUI;

public class Scene {
	public static class DisplayString {
		public String text;
		public String fontName;
		public float size;
		public float bounds[] = null;
		public float alpha = 0;
	}
	public static int frameCount = 0;
	/**
	 * Starts at 0, so the first FPS check happens once elapsedMillis reaches 1000.
	 */
	long lastFpsMillis;
	int framesSinceFps;
	public long deltaMillis;
	public long elapsedNanos;
	public long deltaNanos;
	public long startNanos;
	protected GL_Wrapper gl;
	public int viewportWidth;
	public int viewportHeight;
	public long elapsedMillis;
	public DisplayReturn displayReturn = new DisplayReturn();
	long startMillis = System.currentTimeMillis();
	public static int[] viewport = new int[]{ 0, 0, 0, 0};
	public static HashMap<String, DisplayString> displayStrings = new HashMap<String, DisplayString>();
	public static ArrayList<String> displayLog = new ArrayList<>();
	int[] fpsHistory = new int[5];
	float frameTime = 1f / 30f;
	public String fpsText = "";
	public static MyGUI gui;
	public static InputEvents inputEvents;
	public static InputEvents input; // the same object as inputEvents

	{
		// Set at construction, so elapsedNanos counts from when the Scene was created.
		startNanos = System.nanoTime();
	}

	public void update() {
		{
			long oldMillis = elapsedMillis;
			elapsedMillis = System.currentTimeMillis() - startMillis;
			deltaMillis = elapsedMillis - oldMillis;

			framesSinceFps++;
			// If 58 frames were counted by the check, fpsHistory[0] becomes 58 and frameTime
			// becomes 1/58 ≈ 0.0172 s, which treats the interval as exactly one second.
			if (elapsedMillis >= lastFpsMillis + 1000) {
				fpsHistory[4] = (fpsHistory[3]);
				fpsHistory[3] = (fpsHistory[2]);
				fpsHistory[2] = (fpsHistory[1]);
				fpsHistory[1] = (fpsHistory[0]);
				fpsHistory[0] = framesSinceFps;
				frameTime =  1f/framesSinceFps;
				framesSinceFps = 0;

				lastFpsMillis = elapsedMillis;
				fpsText = String.format("%d %d %d %d %d",fpsHistory[0],fpsHistory[1],fpsHistory[2],fpsHistory[3],fpsHistory[4]);
			}
			// oldMillis is reused here to hold the previous nanosecond reading.
			oldMillis = elapsedNanos;
			elapsedNanos = System.nanoTime() - startNanos;
			deltaNanos = elapsedNanos - oldMillis;
			// Static, so it counts update calls across all instances.
			frameCount++;
		}

	}
	public void init(GL_Wrapper gl, InputEvents events, Settings settings) {
		this.gl = gl;

		Scene.inputEvents = input = events;
		// Entries 2 and 3 of the four ints read here are used as the viewport width and height.
		gl.getIntegerv(2978, viewport, 0);
		viewportWidth=viewport[2];
		viewportHeight=viewport[3];
	}
}
