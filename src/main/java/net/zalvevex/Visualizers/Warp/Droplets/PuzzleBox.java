/*
 * Sets up a warp preset with no per-vertex distortion and stacks twelve shapes at the centre that
 * all turn together. reset turns blending on with mode 1, attach adds the shapes, and updateFrame
 * swings offsetX with sin of elapsed time.
 */
package net.zalvevex.Visualizers.Warp.Droplets;

import java.util.Random;

import net.zalvevex.Visualizers.Warp.Shape;
import net.zalvevex.Visualizers.Warp.Warp;
import net.zalvevex.Visualizers.Warp.WarpState;
import net.zalvevex.Visualizers.Warp.WarpVisualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;

public class PuzzleBox extends WarpState {


	Random random = new Random();

	@Override
	public void reset() {

		gamma = 1.0f;
		timeBase = 1f;
		blendedAmount.targetValue = 1f;
		intensity = 1f;
		zoom = 1;
		rotation=0f;
		centreX = 0.5f;
		centreY = 0.5f;
		spin = 0f;
		drift = 0f;
		wobble = 0.1f;
		decayX=1;
		decayY=1;
		frameCount=1;

		lineWidth = 1;
		blendEnabled=true;
		offsetY=2;
		mode=1;

	}

	@Override
	public void applyToVert(Warp.Vert vert, WarpState state, AudioLab_Scene scene, float elapsed) {

	}

	@Override
	public void attach(WarpVisualizer warp) {

		for (int i=0; i<12; i++) {
			MyShape shape = new MyShape();

			shape.seedX = random.nextFloat();
			shape.seedY = random.nextFloat();
			shape.posX = 0;
			shape.posY = 0;
			shape.scale = 0.75f;
			shape.angle = 3.644249f;
			// update computes the angle from time and beat alone, so all twelve shapes share one
			// angle whatever their index or seeds.
			shape.index = i;
			warp.shapes.add(shape);
		}



	}


	@Override
	public void updateFrame(AudioLab_Scene scene, WarpVisualizer warp, float elapsed) {
		offsetX = (float) Math.sin(elapsed) ;
	}

	public static class MyShape extends Shape {
		float seedX, seedY;
		int index;
		float offset = 0f;

		@Override
		public void update(AudioLab_Scene scene, WarpVisualizer warp, float elapsed) {
			float beat = (float) (scene.recorder.beatDetector.current != null ? Math.sin(scene.recorder.beatDetector.current.phase) : 0);

			// The angle advances one radian per second plus a beat offset between 0 and 0.4, which
			// is 0.2 when no beat is current.
			angle = elapsed + (0.2f+(beat * 0.2f));
		}
	}
}
