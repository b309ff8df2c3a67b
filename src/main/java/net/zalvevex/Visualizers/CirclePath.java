/*
 * Draws twelve note-coloured particles into its own Visualizer_Accumulation2; each particle shows
 * for one second after its band is counted. A circle path pass and a 12×12 grid of spinner discs
 * are then drawn over the frame, each sampling the previous frame's texture. The result is blended
 * back, copied to the screen, and the accumulation pair swapped, so each frame builds on the last.
 * init must run before render, which reads particles 0 to 11 created there.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.CirclePathShape;
import net.zalvevex.commonProgram.CircleShape;
import net.zalvevex.commonProgram.CircleSpinnerShape;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.GL_Vector;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Wrapper;

public class CirclePath extends Visualizer {

	CirclePathShape circlePathShape = new CirclePathShape();
	CircleShape circleShape = new CircleShape();
	CircleSpinnerShape circleSpinnerShape = new CircleSpinnerShape();

	RecorderAnalysis recorderAnalysis = new RecorderAnalysis();

	Visualizer_Accumulation2 accumulation = new Visualizer_Accumulation2();

	public CirclePath() {
		super();
	}

	@Override
	public void release(GL_Wrapper gl) {
		super.release(gl);
		accumulation.release(gl);
		circlePathShape.release(gl);
		circleShape.release(gl);
		circleSpinnerShape.release(gl);
	}
	
	/**
	 * A spinner disc: its centre, radius and speed are passed to CircleSpinnerShape.
	 */
	public class Circle{
		
		float radius;
		
		float speed;
		
		float[] centre=new float[3];
		
		
	}
	
	/**
	 * One note's particle; lastBeatTime holds the elapsed second of its band's latest count.
	 */
	public class Particle{

		float[] colour;
		float[] basePosition;
		float[] velocity;

		float phase;
		float orbitRadius;

		float lastBeatTime;

	}

	ArrayList<Particle> particles = new ArrayList<Particle>();
	
	ArrayList<Circle> circles = new ArrayList<Circle>();

	Random r = new Random();

	@Override
	public void render(GL_Wrapper gl, AudioLab_Scene scene) {
		super.render(gl, scene);

		recorderAnalysis.update(scene.elapsedMillis / 1000f, scene.recorder);

		accumulation.bindWrite(gl);

		gl.enable(gl.BLEND);

		for (int i = 0; i < 12; i++) {

			// Indices 0 to 11 match the note bands and the noteColour used in init.
			Particle p = particles.get(i);

			if (recorderAnalysis.bandCounts[i] > 0) {

				p.lastBeatTime = (scene.elapsedMillis / 1000f);
				
			}

			// Visible for one second after the latest count.
			if ((scene.elapsedMillis / 1000f)<p.lastBeatTime + 1) {

				// 0.5 minus the base point's distance from the origin; for the base radius 0.52
				// this is -0.02.
				float distanceToCentre = (1 - GL_Vector.length(p.basePosition) - 0.5f);

				p.velocity[0] += scene.elapsedMillis * distanceToCentre / 1000;
				p.velocity[1] += distanceToCentre * scene.elapsedMillis / 1000f;

				float[] matrix = GL_Matrix.identity();

				// Orbits the base point at orbitRadius 0.5, one radian per second from its random
				// phase.
				float x = (float) (p.basePosition[0] + Math.sin(p.phase + scene.elapsedMillis / 1000f)*p.orbitRadius);
				float y = (float) (p.basePosition[1] + Math.cos(p.phase + scene.elapsedMillis / 1000f)*p.orbitRadius);

				// Each jittered copy is placed on its own, starting from a fresh matrix.
				for (int j = 0; j < 12; j++) {

					// Each copy is offset by up to 0.01 in x and y and scaled to 0.02.
					matrix = GL_Matrix.translate(GL_Matrix.identity(), x + (r.nextFloat() * 0.01f),y + (r.nextFloat() * 0.01f), p.basePosition[2]);
					matrix = GL_Matrix.scale(matrix, 0.02f, 0.02f, 1f);

					circleShape.draw(gl, matrix, 0, p.colour);
				}
			}

		}

		// Samples the other accumulation texture (the last frame) while drawing into the bound write target.
		circlePathShape.draw(gl, GL_Matrix.identity(), accumulation.textures[accumulation.flip ^ 1]);
		
		for (Circle c : circles) {
			
			float[] circleMatrix=GL_Matrix.identity();
			
			circleMatrix=GL_Matrix.translate(circleMatrix, c.centre[0], c.centre[1], 0);
			circleMatrix=GL_Matrix.scale(circleMatrix, c.radius, c.radius, 1);
			
			circleSpinnerShape.draw(gl, circleMatrix,accumulation.textures[accumulation.flip ^ 1],c.centre,c.speed);
			
		}
		

		accumulation.bindRead(gl);


		float[] m = GL_Matrix.identity();
		m = GL_Matrix.scale(m, 1f, 1f, 1);

		gl.enable(gl.BLEND);

		// Blends the flip texture in at full weight.
		scene.blendSquare2.draw(gl, m, accumulation.textures[accumulation.flip], 1);

		gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
		gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);

		// The screen shows the flip ^ 1 texture.
		scene.squareTexture.draw(gl, m, accumulation.textures[accumulation.flip ^ 1]);

		accumulation.swap();

	}

	@Override
	public void init(GL_Wrapper gl, AudioLab_Scene scene, int w, int h)
			throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
		super.init(gl, scene, w, h);

		accumulation.init(gl, scene, w, h);

		circlePathShape.init(gl);
		circleShape.init(gl);
		circleSpinnerShape.init(gl);

		recorderAnalysis.resetHistory();

		for (int i = 0; i < 12; i++) {

			Particle p = new Particle();
			p.colour = Candidate.noteColour(i);

			float radius = 0.52f;

			float[] basePosition = new float[3];

			// Steps of 30 degrees from the top: i = 3 gives theta π/2 and base (0.52, 0).
			double theta = i * Math.PI * 2 / 12;

			basePosition[0] = (float) (radius * Math.sin(theta));
			basePosition[1] = (float) (radius * Math.cos(theta));
			basePosition[2] = 0;

			p.basePosition = basePosition;
			p.velocity = new float[] { r.nextFloat() * 0.1f, r.nextFloat() * 0.1f, 0 };
			particles.add(p);
			
			float phase=(float)(r.nextFloat() * Math.PI * 2);
			
			p.phase=phase;
			
			p.orbitRadius=0.5f;

		}
		
		// i and j run from -6 to 5, giving 144 discs with centres from -1.2 to 1.0 in steps of
		// 0.2.
		for(int i=-6;i<6;i++) {
			for(int j=-6;j<6;j++) {
				
				Circle c=new Circle();
				c.centre[0]=i*0.2f;
				c.centre[1]=j*0.2f;
				c.radius=0.11f;
				c.speed=0.001f;

				circles.add(c);
				
			}
		}

		initialised = true;
	}

}
