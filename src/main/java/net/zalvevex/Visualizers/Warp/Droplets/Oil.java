/*
 * Draws the live audio waveform twice as two parallel rotating lines over a warp whose zoom and
 * decay pulse with the beat. updateFrame sets offsetX to the elapsed time, and render reads it as
 * the rotation angle and derives the offsetY scale from it each frame. The nested shape tracks a
 * phase from its start time and draws one of the visualizer's meshes.
 */
package net.zalvevex.Visualizers.Warp.Droplets;

import java.util.Random;

import net.zalvevex.Visualizers.Warp.Shape;
import net.zalvevex.Visualizers.Warp.Warp;
import net.zalvevex.Visualizers.Warp.WarpState;
import net.zalvevex.Visualizers.Warp.WarpVisualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Oil extends WarpState {

	static float duration = 3f;
	static Random random = new Random();

	@Override
	public void reset() {

		gamma = 1.0f;
		timeBase = 1f;
		blendedAmount.targetValue = 1f;
		intensity = 0.99f;
		zoom = 2;
		mode = 0;
		wobble = 0f;
		rotation=0f;
		centreX = 0.5f;
		centreY = 0.5f;
		spin = 0.1f;
		drift = 0.1f;
		decayX=1;
		decayY=1;
		frameCount=1;

		lineWidth = 3;
		blendEnabled=false;
		offsetY=1;
		mode=0;
		beatSync=false;
		beatDecay = 5f;
		ambient=false;
		ambientDecay=5f;

	}

	@Override
	public void applyToVert(Warp.Vert vert, WarpState state, AudioLab_Scene scene, float elapsed) {


		// beat lies in [-0.1, 0.1], so zoom runs 0.9 to 1.1 and decayX and decayY move in opposite
		// directions around 0.5.
		float beat = 0.1f * (float) (scene.recorder.beatDetector.current != null ? Math.sin(scene.recorder.beatDetector.current.phase) : 0);

		vert.zoom = 1 + beat;

		MyMath.clamp(0.5f, 1.2f, vert.radius);
		vert.decayX = 0.5f + beat;
		vert.decayY = 0.5f - beat;

	}

	@Override
	public void attach(WarpVisualizer warp) {


	}


	@Override
	public void updateFrame(AudioLab_Scene scene, WarpVisualizer warp, float elapsed) {

		float beat = (float) (scene.recorder.beatDetector.current != null ? Math.sin(scene.recorder.beatDetector.current.phase) : 0);

		lightColours = Colours.lighten(warp.lastColours);
		lastColours = warp.lastColours;
		// zoom is set to 1 every frame, replacing the 2 from reset.
		zoom = 1;
		// offsetX grows with time; render uses it as an angle, one turn per 2π seconds.
		offsetX = elapsed;

	}

	int bufferSize = 512;

	float[] samples = new float[bufferSize];

	boolean enabled = false;
	@Override
	public void render(GL_Wrapper gl, AudioLab_Scene scene, WarpVisualizer visualizer, float elapsed) {

		GL_Matrix.identity();


		Recorder recorder = scene.recorder;
		float max = 0;
		for (int i=0; i<bufferSize; i++) {
			// Skips the first 20 window entries, so recorder.window needs at least bufferSize + 20
			// = 532 values.
			samples[i] = recorder.window[i+20];
			max = Math.max(max, samples[i]);

		}



		float x = (float) Math.sin(offsetX);
		float y =(float)  Math.cos(offsetX);
		// offsetY becomes 1 over the square of the larger of |sin| and |cos|, from 1 at angle 0 up
		// to 2 at π/4, and scales both graphs.
		if (Math.abs(x) > Math.abs(y))
			offsetY = (1/(x*x));
		else
			offsetY = (1/(y*y));

		float beat = (float) (scene.recorder.beatDetector.current != null ? Math.sin(scene.recorder.beatDetector.current.phase) : 0);

		// Draw the waveform twice, offset on either side of the centre
		for (int j=0; j<2; j++) {
			// j = 0 and 1 give offsets -0.2 and 0.2, so the two graphs sit 0.4 apart along the
			// direction (sin offsetX, cos offsetX).
			float offset = (-0.5f +j) * 0.4f;

			float shiftX = (float) (offset * Math.sin(offsetX));
			float shiftY = (float) (offset * Math.cos(offsetX));

			float[] m = GL_Matrix.translate(GL_Matrix.identity(), shiftX, shiftY, 0);
			m = GL_Matrix.rotate(m, -offsetX, 0, 0, 1);
			m = GL_Matrix.scale(m, offsetY, offsetY, 1f);

			float start = recorder.window[0];
			// The vertical range is 8 times the loudest sample either way, so the graph follows
			// this frame's peak; max starts at 0, so extent is never negative.
			float extent = 8 * max;
			gl.setLineWidth(lineWidth);
			scene.graphShape.draw(gl, samples, m, -extent, extent, visualizer.colours);

		}
	}


	public static class MyShape extends Shape {

		float start;
		float offset;
		float phase;
		float weight = 0f;

		@Override
		public void update(AudioLab_Scene scene, WarpVisualizer warp, float elapsed) {
			float beat = (float) (scene.recorder.beatDetector.current != null ? Math.sin(scene.recorder.beatDetector.current.phase) : 0);

			angle = 0;

			if (elapsed < start+1) {


			} else if (elapsed> start + duration-1) {

			}
			scale = 0.1f;

			// phase counts the seconds since start, shifted by offset.
			phase = offset + (elapsed - start);

		}

		@Override
		public void draw(GL_Wrapper gl, WarpVisualizer warp, int[] textures) {
			if (enabled) {

				float[] matrix = GL_Matrix.identity();

				matrix = GL_Matrix.translate(matrix, posX, posY,0);

				matrix = GL_Matrix.rotate(matrix, angle, 0, 0, 1);

				matrix = GL_Matrix.scale(matrix, scale, -scale, 1f);

				// Only shapeType 0 to 3 draws a mesh; textureIndex must be a valid index into
				// textures.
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
