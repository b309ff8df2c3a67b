/*
 * Draws a circular waveform of 512 samples, taken from the middle of the recorder window, into the
 * accumulation buffer inherited from Visualizer_Accumulation2. It then redraws the previous frame
 * slightly shifted and enlarged, so the trace leaves a trail. The trace colour follows the most
 * counted of twelve note bands, picked once per beat period and blended toward over that period. A
 * gradient circle below centre pulses with the tempo phase, and each render ends with swap so the
 * texture pair alternates.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.GradientCircleShape;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.graph.CircularGraphShape;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Button2 extends Visualizer_Accumulation2 {

	CircularGraphShape circularGraph = new CircularGraphShape();
	GradientCircleShape gradientCircle = new GradientCircleShape();

	public Button2() {
		super();
	}

	@Override
	public void release(GL_Wrapper gl) {
		super.release(gl);
		circularGraph.release(gl);
		gradientCircle.release(gl);
	}

	int sampleCount = 512;

	float[] samples = new float[sampleCount];

	RecorderAnalysis recorderAnalysis = new RecorderAnalysis();

	public int currentBeat = 0;

	/**
	 * Per-band counts summed over frames since the last colour change; cleared when the next
	 * colour is picked.
	 */
	public int[] beatCounts=new int[12];

	/**
	 * Seconds per beat; stays 2 until a tempo is detected, then 60/bpm, e.g. 120 bpm gives 0.5.
	 */
	public float beatPeriod = 2;

	public float lastBeatTime = 0;

	public float[] currentColour = new float[3];

	public float[] nextColour = new float[3];

	@Override
	public void render(GL_Wrapper gl, AudioLab_Scene scene) {
		super.render(gl, scene);

		super.bindWrite(gl);

		Recorder rec = scene.recorder;

		int writeIndex = rec.writeIndex;

		float avgLevel = 0;
		// avgLevel averages fftSize-1 band totals, starting at sampleOffset and wrapping modulo
		// fftSize.
		int maxi = rec.fftSize - 1;
		for (int i = 0; i < maxi; i++) {
			int bandIndex = (rec.sampleOffset + i) % rec.fftSize;
			avgLevel += rec.bandTotals[bandIndex];
		}
		avgLevel /= maxi;

		
		// Java's % keeps the sign, so writeIndex 0 gives -1, which is mapped to the last frame.
		int prevWriteIndex = (writeIndex - 1) % rec.frameCount;
		if (prevWriteIndex == -1)
			prevWriteIndex = rec.frameCount - 1;

		float[] m = GL_Matrix.identity();
		m = GL_Matrix.translate(m, 0, 0, 0);
		m = GL_Matrix.scale(m, 1, 1, 1);

		int offset = 4096 * prevWriteIndex / 4;

		int o = 0;

		// Take the samples from the middle of the recorder window.
		int start = Recorder.defaultBufferSize / 2 - sampleCount / 2;
		
		int actualMaxi=sampleCount + start;
		float maxLevel=0;
		
		for (o = o + start; o < actualMaxi; o++) {
			samples[o - start] = rec.window[o];
			maxLevel = Math.max(maxLevel, samples[o - start]);
		}
		
		// Doubling the peak gives the symmetric range passed to the graph, leaving headroom above
		// the loudest sample.
		maxLevel = maxLevel *2;
		
		 float maxLevel2 = avgLevel / 400f > 0.1f ? rec.window[0] : rec.window[0]; 
		
		float pulse = 0;
		
		if(rec.beatDetector.currentTempo!=null) {
			
			beatPeriod=(60f/(rec.beatDetector.currentTempo.bpm));
			// Maps the sine of the phase from [-1,1] to [0,1]; with no tempo pulse stays 0.
			pulse = (float)(Math.sin(rec.beatDetector.currentTempo.phase)+1)/2;
			
		}
		
		recorderAnalysis.update(scene.elapsedMillis/1000f,scene.recorder);
		
		for(int i=0;i<12;i++) {
			this.beatCounts[i]+=recorderAnalysis.bandCounts[i];
		}
		
		float[] colourToUse;
		float colourTimer = 0;
		
		// After a full beat period the colour being blended toward becomes current, and the band
		// with the most counts becomes the next target; strict > makes ties go to the lowest
		// index; all counts reset.
		if(scene.elapsedMillis/1000f>lastBeatTime+beatPeriod) {
			
			this.lastBeatTime=scene.elapsedMillis/1000f;
			
			int maxCount=this.beatCounts[0];
			int mostPopularIndex=0;
			
			this.beatCounts[0]=0;
			
			currentColour=this.nextColour;
			
			for(int i=1;i<12;i++) {
				if(beatCounts[i]>maxCount) {
					maxCount=beatCounts[i];
					mostPopularIndex=i;
				}
				beatCounts[i]=0;
			}
			
			colourToUse=currentColour;
			nextColour=Candidate.noteColour(mostPopularIndex);
			
		}else {
					
			// Fraction of the period elapsed, e.g. 0.25 s into a 0.5 s period blends halfway.
			colourTimer=(scene.elapsedMillis/1000f-lastBeatTime)/beatPeriod;
			
			colourToUse=Colours.blend(currentColour, nextColour, colourTimer);
		}

		gl.setLineWidth(5);
		circularGraph.draw(gl, samples, m, -maxLevel, maxLevel, colourToUse);

		super.bindRead(gl);
		
		gl.setClearColorArray(Colours.black);
		
		float[] pmatrix = m;
		pmatrix = GL_Matrix.translate(pmatrix, 0, 0.02f, 0);
		pmatrix = GL_Matrix.scale(pmatrix, 1 + 0.03f, 1 + 0.03f, 1f);

		// Destination factor 0 (GL_ZERO), so the source scaled by its alpha replaces what lies
		// under it.
		gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, 0);

		gl.enable(GL_Wrapper.BLEND);
		gl.disable(GL_Wrapper.DEPTH_TEST);

		// Redraws the accumulated image moved up 0.02 and scaled by 1.03 with factor 0.97, so
		// older traces drift up, grow and fade each frame.
		scene.blendSquare2.draw(gl, pmatrix, textures[flip], 0.97f);

		gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
		gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);

		gl.disable(gl.DEPTH_TEST);

		gl.disable(GL_Wrapper.GL_BLEND);

		gl.checkError("display().3");

		pmatrix = GL_Matrix.identity();

		scene.squareTexture.draw(gl, GL_Matrix.identity(), textures[flip ^ 1]);
		
		// pulse 0 gives black, 1 the full trace colour.
		float[] colourToDraw=Colours.blend(Colours.black, colourToUse, pulse);

		float[] matrix = GL_Matrix.identity();
		matrix = GL_Matrix.translate(matrix, 0, -0.5f, 0);
		matrix = GL_Matrix.scale(matrix, 0.4f, 0.4f, 1);

		gl.enable(GL_Wrapper.GL_BLEND);
		gradientCircle.draw(gl, matrix, 0, colourToDraw);

		if(rec.beatDetector.currentTempo!=null) {
			
			matrix = GL_Matrix.identity();
			
			matrix = GL_Matrix.translate(matrix, 0,0.8f, 0);
			matrix = GL_Matrix.scale(matrix, 1, 1f, 1);
			
		}
		
		super.swap();

	}

	@Override
	public void init(GL_Wrapper gl, AudioLab_Scene scene, int w, int h)
			throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
		super.init(gl, scene, w, h);
		// The graph is sized to sampleCount to match the samples array filled each frame.
		circularGraph.init(gl, sampleCount);
		gradientCircle.init(gl);

		recorderAnalysis.resetHistory();
		initialised = true;
	}

}
