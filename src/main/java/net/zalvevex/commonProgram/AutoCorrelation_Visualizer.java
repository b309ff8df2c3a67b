/*
 * Cycles a slowly changing colour and draws a pair of textures held by Acculation_FBO, whose
 * current one flips on each swap. update binds the draw target and moves the colour toward a
 * random target. The blend-shader draw renders the current texture, scaled by a zoom, with alpha
 * blending. The square-shader draw shows the other texture and then swaps the pair.
 */
package net.zalvevex.commonProgram;

import java.util.Random;

import net.zalvevex.specificProgram.GL_Wrapper;

public class AutoCorrelation_Visualizer extends Acculation_FBO
{

	float[] startColour = {1.0f,1.0f,1.0f,1.0f};
	float[] endColour = {1.0f,1.0f,1.0f,1.0f};
	public float[] currentColour = new float[4];
	
	float lastSwitch = 0.0f;
	
	Random random = new Random();
	
	public void update(GL_Wrapper gl, float time)
	{
		super.bindForDraw(gl);
		
		// After more than a second the old target becomes the start and a new one is picked, so
		// the blend factor time-lastSwitch runs from 0 up to about 1; at lastSwitch 3.0 and time
		// 3.5 it is 0.5.
		if (time > lastSwitch + 1.0f)
		{
			startColour = Colours.copyOf(endColour);
			pickNewColour();
			lastSwitch = time;
		}
		currentColour = Colours.blend(startColour, endColour, time-lastSwitch);
	}
	
	@Override
	public void init(GL_Wrapper gl, int width, int height)
	{
		super.init(gl, width, height);
	}
	
	public void draw(GL_Wrapper gl, BlendSquareTextureShape blendSquareShader, float zoom_out, float blendOpacity)
	{

		super.bindPrevious(gl);
		

		
		float[] mvp = GL_Matrix.identity();

		
		gl.enable(Constants.GL_BLEND);
		gl.setBlendFunc(Constants.GL_SRC_ALPHA, Constants.GL_ONE_MINUS_SRC_ALPHA);
		
		// A zoom_out of 2 gives a scale of 1.2; z is scaled by 0.
		float zoom = 1.0f + (0.1f * zoom_out);
		
		mvp = GL_Matrix.scale(mvp, zoom, zoom, 0.0f);
		
		blendSquareShader.draw(gl, mvp, textures[currentIndex], blendOpacity);
	}
	



	public void draw(GL_Wrapper gl, SquareTextureShape squareShader) {
		squareShader.draw(gl, GL_Matrix.identity(), textures[currentIndex^1]);
		swap();
		
	}

	public void pickNewColour() 
	{

		
		// Each RGB channel lands in [0.5, 1.0); alpha is not touched and stays at its starting
		// 1.0.
		endColour[0] = (random.nextFloat() * 0.5f) + 0.5f;
		endColour[1] = (random.nextFloat() * 0.5f) + 0.5f;
		endColour[2] = (random.nextFloat() * 0.5f) + 0.5f;

		
	}

}
