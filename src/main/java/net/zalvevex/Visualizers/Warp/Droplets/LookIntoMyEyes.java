/*
 * Sets up a warp preset with no per-vertex distortion that keeps a single centred circle-texture
 * shape turning slowly and pulsing with the beat. reset fixes the feedback parameters with
 * blending on and mode 3, attach adds the shape to the visualizer, and updateFrame only swings
 * offsetX with sin of elapsed time.
 */
package net.zalvevex.Visualizers.Warp.Droplets;

import java.util.Random;

import net.zalvevex.Visualizers.Warp.Shape;
import net.zalvevex.Visualizers.Warp.Warp;
import net.zalvevex.Visualizers.Warp.WarpState;
import net.zalvevex.Visualizers.Warp.WarpVisualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.specificProgram.GL_Wrapper;

public class LookIntoMyEyes extends WarpState {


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
		wobble = 0f;
		decayX=1;
		decayY=1;
		frameCount=1;

		lineWidth = 1;
		blendEnabled=true;
		offsetY=2;
		mode=3;

	}

	@Override
	public void applyToVert(Warp.Vert vert, WarpState state, AudioLab_Scene scene, float elapsed) {
	}

	@Override
	public void attach(WarpVisualizer warp) {

		MyShape shape = new MyShape();
		shape.seedX = random.nextFloat();
		shape.seedY = random.nextFloat();
		shape.posX = 0;
		shape.posY = 0;
		shape.scale = 0.75f;
		shape.index = 0;
		// shapeType 3 selects circleTextureShape in draw.
		shape.shapeType = 3;

		warp.shapes.add(shape);
	}

	@Override
	public void updateFrame(AudioLab_Scene scene, WarpVisualizer warp, float elapsed) {

		offsetX = (float) Math.sin(elapsed);
	}

	public static class MyShape extends Shape {
		float seedX, seedY;
		int index;
		float scale3;
		float offset = 0f;

		float opacity;
		@Override
		public void update(AudioLab_Scene scene, WarpVisualizer warp, float elapsed) {
			float beat = (float) (scene.recorder.beatDetector.current != null ? Math.sin(scene.recorder.beatDetector.current.phase) : 0);

			// Turns at 0.1 radians per second, one full turn about every 63 seconds.
			angle = 0.1f * elapsed;
			float phase = (float) Math.sin(((elapsed/5) % 1) * Math.PI*2);

			// Pulses between 0.85 and 0.95 with the beat phase, and stays at 0.9 when no beat is
			// current; this, not the 0.75 scale from attach, sets the drawn size.
			scale3 = 0.9f + (0.05f * beat);
			opacity = 1;
		}

		@Override
		public void draw(GL_Wrapper gl, WarpVisualizer warp, int[] textures) {
			if (enabled) {

				float[] matrix = GL_Matrix.identity();

				matrix = GL_Matrix.translate(matrix, posX, posY,0);

				matrix = GL_Matrix.rotate(matrix, angle, 0, 0, 1);

				matrix = GL_Matrix.scale(matrix, scale3, -scale3, 1f);

				// Only types 0 to 3 are drawn; textureIndex must be a valid index into textures.
				if (shapeType==0) {
					warp.flowerShape.draw(gl, matrix, textures[textureIndex], colour);
				} else if (shapeType==1){
					warp.circleOutlineShape.draw(gl, matrix, textures[textureIndex], colour);
				} else if (shapeType==2){
					warp.oilShape.draw(gl, matrix, textures[textureIndex], colour);
				}else if (shapeType==3){
					warp.circleTextureShape.draw(gl, matrix, textures[textureIndex], colour);
				}

			}
		}

	}
}
