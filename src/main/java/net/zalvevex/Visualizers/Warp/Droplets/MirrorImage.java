/*
 * Runs a slow, faint warp preset with one large shape in the centre and two small ones on either
 * side, each spinning at its own rate. applyToVert adds small sine ripples to each vertex.
 * updateFrame rewrites zoom, timeBase, wobble, blendedAmount and intensity on every frame, so the
 * reset values for these hold only until the first frame.
 */
package net.zalvevex.Visualizers.Warp.Droplets;

import java.util.Random;

import net.zalvevex.Visualizers.Warp.Shape;
import net.zalvevex.Visualizers.Warp.Warp;
import net.zalvevex.Visualizers.Warp.WarpState;
import net.zalvevex.Visualizers.Warp.WarpVisualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;

public class MirrorImage extends WarpState {


	Random random = new Random();

	@Override
	public void reset() {

		gamma = 1.0f;
		timeBase = 0.01f;
		blendedAmount.targetValue = 0.01f;
		intensity = 0.990001f;
		zoom = 1;
		rotation=0f;
		centreX = 0.5f;
		centreY = 0.5f;
		spin = 0;
		drift = 0;
		wobble = 0.01f;
		decayX=1f;
		decayY=1f;
		frameCount=1;

		lineWidth = 5f;

	}

	@Override
	public void applyToVert(Warp.Vert vert, WarpState state, AudioLab_Scene scene, float elapsed) {
		// The horizontal shift grows with vert.x; the vertical shift is a wave along y that drifts
		// with time, at most 0.01 either way.
		vert.offsetX = (float) (0.01f * vert.x * Math.sin(elapsed));

		vert.offsetY = (float) (Math.sin(-0.22f * elapsed + (vert.y +0.5f)) * 0.01f);

	}

	@Override
	public void attach(WarpVisualizer warp) {
		{
			MyShape shape = new MyShape();

			shape.seedX = random.nextFloat();
			shape.seedY = random.nextFloat();
			shape.posX = 0;
			shape.posY = 0;
			shape.scale = 0.75f;
			shape.angle = 3.644249f;

			warp.shapes.add(shape);
		}

		for (int i=0; i<2; i++) {
			MyShape shape = new MyShape();

			shape.seedX = random.nextFloat();
			shape.seedY = random.nextFloat();
			// i = 0 and 1 place the small shapes at x = -0.5 and x = 0.5.
			shape.posX = -0.5f + (i);
			shape.posY = 0;
			shape.scale = 0.25f;
			shape.angle = 3.644249f;

			warp.shapes.add(shape);
		}


	}

	@Override
	public void updateFrame(AudioLab_Scene scene, WarpVisualizer warp, float elapsed) {


		rotation = (float) (Math.sin(elapsed) * 0.01f);
		centreX = (float) (Math.sin(elapsed) * 0.01f) + 0.5f;
		centreY = (float) (Math.cos(elapsed) * 0.01f) + 0.5f;

		double a = elapsed/3;

		// offsetX sweeps between about -3.14 and 3.14, one cycle every 6π (about 18.8) seconds.
		offsetX = (float) (3.14 * Math.cos(a));
		float y =(float)  Math.cos(a);

		// offsetY ends up from 1 (offsetX 0, where cos is 1) to 2 (offsetX π/4, where both
		// components are about 0.707).
		float x = (float) Math.sin(offsetX);
		y =(float)  Math.cos(offsetX);

		// Use the larger of sin/cos to pick the scale factor
		if (Math.abs(x) > Math.abs(y))
			offsetY = (1/(x*x));
		else
			offsetY = (1/(y*y));
		zoom = 1;
		timeBase = 0.01f;
		wobble=0.1f;
		blendedAmount.targetValue = 20;
		// intensity drifts between 0.98 and 1.0, one cycle about every 18.9 seconds.
		intensity = (float) (Math.sin(elapsed * 0.333f) * 0.01f + 0.99f);

	}


	public static class MyShape extends Shape {
		float seedX, seedY;

		@Override
		public void update(AudioLab_Scene scene, WarpVisualizer warp, float elapsed) {
			final float base = 0.1f;



			// seedX in [0, 1) gives each shape a spin rate between 0.3 and 0.4 radians per second.
			angle = elapsed * (0.3f + (base * seedX));
		}
	}
}
