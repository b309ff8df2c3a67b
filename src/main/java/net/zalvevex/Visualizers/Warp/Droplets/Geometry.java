/*
 * Configures a warp preset whose feedback centre circles the middle of the screen while rotation
 * and horizontal offset swing with time, with a slight beat-driven zoom on each vertex. reset sets
 * the starting parameters, updateFrame rewrites rotation, offsetX, the centre and the colours
 * every frame, and applyToVert runs per vertex. The nested shape pulses its size with the beat and
 * draws one of four meshes owned by the visualizer.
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
import net.zalvevex.specificProgram.GL_Wrapper;

public class Geometry extends WarpState {


	Random random = new Random();

	@Override
	public void reset() {

		gamma = 1.0f;
		timeBase = 1f;
		blendedAmount.targetValue = 1f;
		intensity = 0.98f;
		zoom = 1;
		mode = 0;
		wobble = 1f;
		rotation=0f;
		centreX = 0.5f;
		centreY = 0.5f;
		spin = 0f;
		drift = 0f;
		decayX=1;
		decayY=1;
		frameCount=1;

		lineWidth = 1;
		blendEnabled=false;
		offsetY=2;
		mode=0;
		beatSync=true;
		beatDecay = 5f;
		ambient=true;
		ambientDecay=5f;

	}

	@Override
	public void applyToVert(Warp.Vert vert, WarpState state, AudioLab_Scene scene, float elapsed) {

		// sin of the current beat phase moves zoom between 0.78 and 0.82; when no beat is current
		// it stays at 0.8.
		vert.zoom = 0.8f + (0.02f * (float) (scene.recorder.beatDetector.current != null ? Math.sin(scene.recorder.beatDetector.current.phase) : 0));

	}

	@Override
	public void attach(WarpVisualizer warp) {

		// The shape is configured but never added to the visualizer
		MyShape shape = new MyShape();
		shape.seedX = random.nextFloat();
		shape.seedY = random.nextFloat();
		shape.posX = 0;
		shape.posY = 0;
		shape.scale = 0.75f;
		shape.index = 0;
		shape.shapeType = 3;
	}


	@Override
	public void updateFrame(AudioLab_Scene scene, WarpVisualizer warp, float elapsed) {
		// rotation swings between -0.4 and 0.4 and offsetX between -1 and 1, both repeating every
		// 2π seconds of elapsed time.
		rotation = (float) (Math.sin(elapsed) * 0.4f);
		offsetX = (float) Math.sin(elapsed) ;

		lightColours = Colours.lighten(warp.lastColours);
		lastColours = warp.lastColours;

		// The centre traces a circle of radius 0.1 around (0.5, 0.5); at elapsed 0 it sits at
		// (0.5, 0.6).
		centreX =  (float)(Math.sin(elapsed) * 0.1f + 0.5f);
		centreY =  (float)(Math.cos(elapsed) * 0.1f + 0.5f);

	}

	public static class MyShape extends Shape {
		float seedX, seedY;
		int index;
		float scale2;
		float offset = 0f;

		float opacity;
		@Override
		public void update(AudioLab_Scene scene, WarpVisualizer warp, float elapsed) {
			float beat = (float) (scene.recorder.beatDetector.current != null ? Math.sin(scene.recorder.beatDetector.current.phase) : 0);

			angle = 0.1f * elapsed;
			float phase = (float) Math.sin(((elapsed/5) % 1) * Math.PI*2);

			// Drawn size pulses between 0.85 and 0.95 with the beat phase; draw uses scale2, not
			// the inherited scale set in attach.
			scale2 = 0.9f + (0.05f * beat);
			opacity = 1;
			}


		@Override
		public void draw(GL_Wrapper gl, WarpVisualizer warp, int[] textures) {
			if (enabled) {

				float[] matrix = GL_Matrix.identity();

				matrix = GL_Matrix.translate(matrix, posX, posY,0);

				matrix = GL_Matrix.rotate(matrix, angle, 0, 0, 1);

				// The negative Y scale flips the shape vertically.
				matrix = GL_Matrix.scale(matrix, scale2, -scale2, 1f);

				// shapeType picks one of the visualizer's four meshes; values outside 0 to 3 draw
				// nothing, and textureIndex must be a valid index into textures.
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
