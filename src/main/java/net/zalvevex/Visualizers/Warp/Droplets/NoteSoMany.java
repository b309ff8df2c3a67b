/*
 * Spawns small flower-shaped notes near the screen edges at random and moves each one straight
 * outward from the centre while it grows in and shrinks away, over a warp with a slight
 * beat-driven zoom. updateFrame both creates notes and removes old ones from warp.shapes, and each
 * note's update derives its position and size from its birth time alone. Notes share the static
 * random generator and the static duration used for the fade.
 */
package net.zalvevex.Visualizers.Warp.Droplets;

import java.util.Iterator;
import java.util.Random;

import net.zalvevex.Visualizers.Warp.Shape;
import net.zalvevex.Visualizers.Warp.Warp;
import net.zalvevex.Visualizers.Warp.WarpState;
import net.zalvevex.Visualizers.Warp.WarpVisualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.specificProgram.GL_Wrapper;

public class NoteSoMany extends WarpState {

	/**
	 * Length in seconds of the grow-and-shrink cycle in MyShape.update.
	 */
	static float duration = 3f;
	static Random random = new Random();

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
		beatSync=false;
		beatDecay = 5f;
		ambient=false;
		ambientDecay=5f;

	}

	@Override
	public void applyToVert(Warp.Vert vert, WarpState state, AudioLab_Scene scene, float elapsed) {


		// Zoom sits at 0.8 and moves by up to 0.02 either way with the beat phase.
		vert.zoom = 0.8f + (0.02f * (float) (scene.recorder.beatDetector.current != null ? Math.sin(scene.recorder.beatDetector.current.phase) : 0));

		MyMath.clamp(0.5f, 1.2f, vert.radius);

	}

	@Override
	public void attach(WarpVisualizer warp) {


	}


	@Override
	public void updateFrame(AudioLab_Scene scene, WarpVisualizer warp, float elapsed) {
		rotation = (float) (Math.sin(elapsed) * 0.4f);
		offsetX = (float) Math.sin(elapsed) ;

		lightColours = Colours.lighten(warp.lastColours);
		lastColours = warp.lastColours;

		// Spawn new notes at roughly five per second, near a random edge
		if (random.nextFloat() < scene.deltaMillis * 5.0f / 1000.0f) {
			// With deltaMillis of 16 the chance is 0.08 per frame, about 4.8 notes per second at
			// 60 frames per second.
			MyShape shape = new MyShape();
			shape.seedX = random.nextFloat();
			shape.seedY = random.nextFloat();
			shape.posX = 0;
			shape.posY = 0;
			shape.scale = 0.05f;
			shape.index = 0;
			shape.shapeType = 0;
			shape.textureIndex = 3;
			// One coordinate lands in [0.6, 1.0) and the other anywhere in [-1, 1); each sign is
			// then flipped at random, so notes start in a band along one of the four edges.
			if (random.nextBoolean()) {
				shape.posX = (random.nextFloat() * 0.4f) + 0.6f;
				shape.posY = random.nextFloat() * 2.0f - 1.0f;
			} else {
				shape.posX = random.nextFloat() * 2.0f - 1.0f;
				shape.posY = (random.nextFloat() * 0.4f) + 0.6f;
			}

			if (random.nextBoolean())
				shape.posX = -shape.posX;
			if (random.nextBoolean())
				shape.posY = -shape.posY;

			shape.birth = elapsed;
			shape.colour = warp.lastColours;
			shape.shapeType = 0;
			shape.startRadius = (float) Math.hypot(shape.posX, shape.posY);
			// Arguments are (x, y), so sin(angle3) and cos(angle3) in update rebuild posX and
			// posY; for example (0.8, 0) gives angle3 π/2 and startRadius 0.8.
			shape.angle3 = (float) Math.atan2(shape.posX, shape.posY);
			warp.shapes.add(shape);
		}

		// Drop notes five seconds after they appeared
		Iterator<Shape> i = warp.shapes.iterator();
		// Removal goes through the iterator so warp.shapes can change during the walk; shapes of
		// other classes are left in place.
		while(i.hasNext()) {
			Class cls = MyShape.class;
			Shape shape =i.next();
			if (cls.isInstance(shape)) {
				MyShape ms = (MyShape)shape;
				if (elapsed > ms.birth + 5.0f) {
					i.remove();
				}
			}
		}
	}

	public static class MyShape extends Shape {
		float seedX, seedY;
		int index;
		float birth;
		float startRadius;
		float radius;
		float angle3;

		float offset = 0f;
		float[] colour2 = new float[4];

		@Override
		public void update(AudioLab_Scene scene, WarpVisualizer warp, float elapsed) {
			float beat = 0;

			if (scene.recorder.beatDetector.current != null)
				beat = (float) (Math.sin(scene.recorder.beatDetector.current.phase));

			angle = elapsed * 1.0f;

			// Fade in over the first second and out over the last
			float scale3 = 0.2f;

			// With duration 3, scale rises from 0 to 0.2 over the first second, holds, then falls
			// from birth+2; at birth+2.5 it is 0.2 × 0.5 = 0.1.
			if (elapsed < birth+1) {
				scale3 = 0.2f * (elapsed - birth);

			} else if (elapsed> birth + duration - 1) {
				scale3 = 0.2f *(duration - elapsed + birth);

			}
			scale = scale3;

			float d = elapsed - birth;

			// The note starts at its spawn position, startRadius along angle3, and moves out one
			// unit per second.
			radius = startRadius + d;
			posX = (float) (Math.sin(angle3)* radius);
			posY = (float) (Math.cos(angle3)* radius);

		}


		@Override
		public void draw(GL_Wrapper gl, WarpVisualizer warp, int[] textures) {
			if (enabled) {

				float[] matrix = GL_Matrix.identity();

				matrix = GL_Matrix.translate(matrix, posX, posY,0);

				matrix = GL_Matrix.rotate(matrix, angle, 0, 0, 1);

				matrix = GL_Matrix.scale(matrix, scale, -scale, 1f);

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
