/*
 * Runs a photo slideshow in which each photo is also turned into a filtered picture on the GPU,
 * and blends the plain and filtered versions of the shown photo in time with the audio's beat. Two
 * loaders from the shared CEF_MakeTexture are kept: previousLoader holds the finished photo being
 * drawn, and currentLoader advances the next photo's processing by one step per frame. init has to
 * run first, because it loads the passes and the framebuffer that the loaders draw through.
 */
package net.zalvevex.Visualizers.CEF;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import net.zalvevex.Visualizers.Visualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.PhotoListing;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_LoadBitmap;
import net.zalvevex.specificProgram.GL_Wrapper;

public class CEF extends Visualizer
{
	GL_LoadBitmap.TextureData bitmap;
	CEF_MakeTexture maker= new CEF_MakeTexture();
	mixShape mixer= new mixShape();
	Random random= new Random();
	/**
	 * Seconds since the scene started, taken at the last photo switch. A switch happens once 10
	 * seconds have passed and the next photo has finished processing.
	 */
	float lastSwitchTime= -1000;
	int[] textureIds= new int[1];
	CEF_MakeTexture.TextureData pendingTexture= null,placeholderTexture= null;
	RecorderAnalysis analysis= new RecorderAnalysis();
	CEF_MakeTexture.Loader currentLoader= null,previousLoader= null;

	@Override
	public void release(GL_Wrapper gl)
	{
		super.release(gl);
		if (currentLoader!=null)
			currentLoader.release(gl);
		if (previousLoader!=null)
			previousLoader.release(gl);
		maker.release(gl);
		gl.deleteTextures(1,textureIds,0);
	}

	@Override
	public void render(GL_Wrapper gl,AudioLab_Scene scene)
		{
		super.render(gl,scene);

		Recorder recorder= scene.recorder;
		analysis.update(scene.elapsedMillis/1000f,scene.recorder);

		boolean restarted= PhotoListing.syncSelectedDirectory();

		// On the first frame, or when the photo directory changes, both loaders are dropped. The
		// first photo is processed to completion within this frame, by calling advance until it
		// returns true, so there is something to show at once. Work on the following photo is then
		// spread over later frames.
		if (currentLoader==null || restarted)
			{
			if (currentLoader!=null)
				currentLoader.release(gl);
			if (previousLoader!=null)
				previousLoader.release(gl);
			currentLoader= null;
			previousLoader= null;
			File photoFile= PhotoListing.nextPhoto();
			if (photoFile!=null)
				{
				System.out.println (photoFile.getAbsolutePath());
				currentLoader= maker.new Loader();
				currentLoader.setFile(gl,photoFile);
				while (currentLoader.advance(gl)==false);
				previousLoader= currentLoader;
				photoFile= PhotoListing.nextPhoto();
				currentLoader= maker.new Loader();
				currentLoader.setFile(gl,photoFile);
				}
			lastSwitchTime= scene.elapsedMillis/1000f;
			}

		// After the delay, and with the next photo finished, the shown photo's textures are freed
		// and the finished loader takes its place. Otherwise the unfinished loader gets exactly
		// one advance step, which keeps the cost of a frame to one state.
		if (scene.elapsedMillis/1000f>lastSwitchTime+10.0f && currentLoader!=null && currentLoader.done)
			{
			previousLoader.release(gl);
			previousLoader= currentLoader;
			File photoFile= PhotoListing.nextPhoto();
			currentLoader= maker.new Loader();
			currentLoader.setFile(gl,photoFile);
			lastSwitchTime= scene.elapsedMillis/1000f;
			}

		else if (currentLoader!=null && !currentLoader.done)
			currentLoader.advance(gl);

		if (bitmap!=null)
			{
			float screenAspect= scene.viewportWidth/(float)scene.viewportHeight;
			float bitmapAspect= bitmap.width/(float)bitmap.height;
			boolean exceed= screenAspect>bitmapAspect;
			}

		gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER,0);
		gl.setViewport(0,0,scene.viewportWidth,scene.viewportHeight);



		// Fits the photo inside the screen without distortion. For example, a 16:9 screen (1.778)
		// and a 4:3 photo (1.333) take the first branch, giving scaleX = 0.75 and scaleY = 1, with
		// bars left and right.
		if (previousLoader!=null)
			{
			float screenAspect= scene.viewportWidth/(float)scene.viewportHeight;
			float imageAspect= previousLoader.image.width/(float)previousLoader.image.height;
			float scaleX,scaleY;
			if (screenAspect>=imageAspect)
				{
				scaleX= imageAspect/screenAspect;
				scaleY= 1;
				}
			else
				{
				scaleY= screenAspect/imageAspect;
				scaleX= 1;
				}

			float[] mvpMatrix= GL_Matrix.scale(GL_Matrix.identity(),scaleX,scaleY,1);
			mvpMatrix= GL_Matrix.translate(mvpMatrix,-0.5f,0.5f,0);
			mvpMatrix= GL_Matrix.scale(mvpMatrix,0.5f,0.5f,1);

			mvpMatrix= GL_Matrix.scale(GL_Matrix.identity(),scaleX,scaleY,1);
			mvpMatrix= GL_Matrix.translate(mvpMatrix,0.5f,0.5f,0);
			mvpMatrix= GL_Matrix.scale(mvpMatrix,0.5f,0.5f,1);

			mvpMatrix= GL_Matrix.scale(GL_Matrix.identity(),scaleX,scaleY,1);
			mvpMatrix= GL_Matrix.translate(mvpMatrix,-0.5f,-0.5f,0);
			mvpMatrix= GL_Matrix.scale(mvpMatrix,0.5f,0.5f,1);

			mvpMatrix= GL_Matrix.scale(GL_Matrix.identity(),scaleX,scaleY,1);
			mvpMatrix= GL_Matrix.translate(mvpMatrix,0.5f,-0.5f,0);
			mvpMatrix= GL_Matrix.scale(mvpMatrix,0.5f,0.5f,1);

			// The blend factor is the sine of the strongest beat's phase, mapped from -1..1 to
			// 0..1. It is 0 when no beat is found or the window level is not above the silence
			// level.
			float sin= recorder.beatDetector.strongest!=null && analysis.windowLevel>analysis.silenceLevel?((float)Math.sin(recorder.beatDetector.strongest.phase)+1f)/2f:0;
			mvpMatrix= GL_Matrix.scale(GL_Matrix.identity(),scaleX,scaleY,1);

			float showRatio= lastSwitchTime;
				// When the cef_show setting equals Abstract, the factor is held at 1 whatever the
				// beat does.
				sin= ((String)GL_Enviroment.settings.entries.get("cef_show").value).equals("Abstract")?1:sin;
			mixer.draw(gl,mvpMatrix,previousLoader.image.textureId[0],previousLoader.result.textureId[0],sin,previousLoader.image.width,previousLoader.image.height);
			}

		gl.checkError("RoundedSquareShape.draw");

		}

	@Override
	public void init(GL_Wrapper gl,AudioLab_Scene scene,int windowWidth,int windowHeight) throws IOException,ClassNotFoundException,IllegalAccessException,InstantiationException
	{
		super.init(gl,scene,windowWidth,windowHeight);
		maker.render(gl,scene,windowWidth,windowHeight);
		mixer.load(gl);

		analysis.resetHistory();
		gl.genTexturesInto(1,textureIds,0);
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D,textureIds[0]);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,GL_Wrapper.GL_TEXTURE_MAG_FILTER,GL_Wrapper.GL_LINEAR);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,GL_Wrapper.GL_TEXTURE_MIN_FILTER,GL_Wrapper.GL_LINEAR);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,GL_Wrapper.GL_TEXTURE_WRAP_S,GL_Wrapper.GL_CLAMP_TO_EDGE);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,GL_Wrapper.GL_TEXTURE_WRAP_T,GL_Wrapper.GL_CLAMP_TO_EDGE);
		initialised= true;
	}
}
