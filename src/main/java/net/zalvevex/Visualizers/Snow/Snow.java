/*
 * Music visualizer that shows a photo slideshow with snow falling over it. init builds the helper
 * shapes, the compute pass, a 32-layer snowflake texture array and empty photo and accumulator
 * textures. Each render swaps the photo every ten seconds and renders it through the edge shader
 * into the accumulator, then steps the particle simulation against that accumulator and spawns up
 * to five flakes in the mapped buffers. It finishes by drawing the photo, the flurry and the
 * particles to the screen, and release frees what init created.
 */
package net.zalvevex.Visualizers.Snow;

import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

import net.zalvevex.Visualizers.Visualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.PhotoListing;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_LoadBitmap;
import net.zalvevex.specificProgram.GL_Wrapper;

/**
 * Visualizator for music
 */
public class Snow extends Visualizer
{
	GL_LoadBitmap.TextureData photo;
	GL_Enviroment.TextureData snowTexture = new GL_Enviroment.TextureData();
	SnowFlake flake = new SnowFlake();
	SnowflakeShape flakeShape = new SnowflakeShape();
	EdgeShape edgeShape = new EdgeShape();
	FlurryShape flurryShape = new FlurryShape();
	
	Snow_Compute compute = new Snow_Compute();
	Snow_Particles particles = new Snow_Particles();

	Random random = new Random();
	/**
	 * Scene time in seconds of the last photo check; starting at -1000 makes the first frame load
	 * a photo at once.
	 */
	float lastPhotoTime = -1000;

	int[] photoTextureIds = new int[1];
	int[] accumTextureIds = new int[1];
	int[] accumFramebufferIds = new int[1];

	/**
	 * Frees the six helpers, then the accumulator texture and framebuffer, the photo texture and
	 * the flake texture array.
	 */
	@Override
	public void release(GL_Wrapper gl)
	{
		super.release(gl);
		
		flake.dispose(gl);
		flakeShape.dispose(gl);
		edgeShape.dispose(gl);
		flurryShape.dispose(gl);
		compute.dispose(gl);
		particles.dispose(gl);
		
		gl.deleteTextures(1, accumTextureIds, 0);
		gl.deleteFramebuffers(1, accumFramebufferIds, 0);
		gl.deleteTextures(1, photoTextureIds, 0);
		gl.deleteTextures(1, snowTexture.textureId, 0);
	}
	
	
	@Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene)
    {
		super.render(gl, scene);
		
		// A changed photo directory resets the timer so the next check loads from it immediately.
		if (PhotoListing.syncSelectedDirectory())
		{
			lastPhotoTime = -1000.0f;
		}
		
		if (scene.elapsedMillis/1000.0f > lastPhotoTime + 10)
		{
			File f = PhotoListing.nextPhoto();
			if (f != null)
			{
				// Load photo
				gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, photoTextureIds[0]);
				gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
				gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
				gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
				gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
				photo = GL_LoadBitmap.loadTexture(gl, f.getAbsolutePath());

				// Render it once to the accumulator
				gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, accumFramebufferIds[0]);
				gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, accumTextureIds[0]);
				// The accumulator is resized to the photo's pixel size with no initial data, then
				// attached as the framebuffer's colour target.
				gl.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_RGBA, photo.width, photo.height, 0, GL_Wrapper.GL_RGBA, GL_Wrapper.GL_UNSIGNED_BYTE, null);
				gl.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_COLOR_ATTACHMENT0, GL_Wrapper.GL_TEXTURE_2D, accumTextureIds[0], 0);
				gl.checkFramebufferStatus();
				// The viewport matches the photo so the clip-space quad covers every accumulator
				// pixel; framebuffer and viewport are put back for the screen further down.
				gl.setViewport(0, 0, photo.width, photo.height);
				float[] mvp = GL_Matrix.identity();
				edgeShape.draw(gl, mvp, photoTextureIds[0], null, null, photo.width, photo.height);				
			}
			
			// The timer moves on even when nextPhoto returns null, so an empty listing is tried
			// again ten seconds later.
			lastPhotoTime = scene.elapsedMillis/1000.0f;
		}
		
		float aspectAdjX = 0;
		float aspectAdjY = 0;
		if (photo != null)
		{
			float fx = scene.viewportWidth;
			float fy = scene.viewportHeight;
			// Example: a 1920x1080 viewport (1.778) and a 4:3 photo (1.333) take the first branch,
			// giving aspectAdjX 0.75 and aspectAdjY 1. With no photo both stay 0.
			float viewportAspect = fx/fy;
			float photoAspect = (float) photo.width / (float) photo.height;
			if (viewportAspect >= photoAspect)
			{
				aspectAdjX = photoAspect / viewportAspect;
				aspectAdjY = 1;
			}
			else
			{
				aspectAdjX = 1;
				aspectAdjY = viewportAspect / photoAspect;
			}
		}
		
		// Build the particles
		compute.compute(gl, scene.elapsedMillis/1000.0f, scene.deltaMillis/1000.0f, this, accumTextureIds[0], aspectAdjX ,  aspectAdjY);
		
		// Refresh particle buffer
		IntBuffer ivb = (IntBuffer) compute.indexBuffer.mappedBuffer;
		FloatBuffer vb = (FloatBuffer) compute.particleBuffer.mappedBuffer;
		
		int pi = 0;
		// Up to five spawns per frame; pi is not reset between passes, so each search resumes
		// after the last slot filled, and fewer spawn once no inactive slot remains.
		for (int i = 0 ; i < 5 ; i++)
		{
			for (  ; pi < compute.particleCount; pi++)
			{
				// Active flag
				if (ivb.get( (compute.indexStride/4) * pi+1) != 0 )
				{
					continue;
				}
				ivb.put((compute.indexStride/4)  * pi+1, 1);	// set 'active' flag to true
				// A random value from 0 to 31, the same range as the layers of the flake texture
				// array.
				ivb.put((compute.indexStride/4)  * pi+2, random.nextInt(32));
				
				
				float x = random.nextFloat() * 2.0f - 1.0f;
				// New flakes start at y = 1, the top of clip space, with x and z spread over -1 to
				// 1.
				float y = 1;
				float z = (random.nextFloat() * 2.0f - 1.0f);
								
				vb.put((compute.particleStride/4)  * pi +0, x);
				vb.put((compute.particleStride/4)  * pi +1,  y);
				vb.put((compute.particleStride/4)  * pi+2,  z);
				random.nextFloat();	// value not used
				vb.put((compute.particleStride/4)  * pi+3, scene.elapsedMillis/1000.0f);
				
				// Velocity
				vb.put((compute.particleStride/4)  * pi+8, random.nextFloat()*0.2f-0.1f);
				vb.put((compute.particleStride/4)  * pi+9, random.nextFloat()*0.2f-0.1f);
				vb.put((compute.particleStride/4)  * pi+10, 0.0f);

				vb.put((compute.particleStride/4)  * pi+12, 0.04f);
				vb.put((compute.particleStride/4)  * pi+13, 0.04f);
				
				// Colour
				float[] c = Colours.white;				
				// The same white fills floats 16 to 19 and again 20 to 23.
				vb.put((compute.particleStride/4)  * pi+16, c[0]);
				vb.put((compute.particleStride/4)  * pi+17, c[1]);
				vb.put((compute.particleStride/4)  * pi+18, c[2]);
				vb.put((compute.particleStride/4)  * pi+19, c[3]);
				vb.put((compute.particleStride/4)  * pi+20, c[0]);
				vb.put((compute.particleStride/4)  * pi+21, c[1]);
				vb.put((compute.particleStride/4)  * pi+22, c[2]);
				vb.put((compute.particleStride/4)  * pi+23, c[3]);

				// Moves past the filled slot so the next pass starts its search on the following
				// one.
				pi++;
				break;
			}
		}
		// Hands the spawns on to the GPU, where the next step and the draws read them.
		compute.indexBuffer.readBuffer(gl, compute.indexBuffer.bufferId[0], compute.particleCount, compute.indexStride);
		compute.particleBuffer.readBuffer(gl, compute.particleBuffer.bufferId[0], compute.particleCount, compute.particleStride);

		
		
		// Back to the default framebuffer and full viewport, undoing the accumulator settings from
		// a photo load.
		gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
		gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);

		// Draw the photo
		if (photo != null)
		{			
			float fx = scene.viewportWidth;
			float fy = scene.viewportHeight;
			float viewportAspect = fx/fy;
			float photoAspect = (float) photo.width / (float) photo.height;
			float scalex = 0, scaley = 0;
			// Same fit as above: the unit quad shrinks on one axis so the photo keeps its aspect
			// inside the viewport.
			if (viewportAspect >= photoAspect)
			{
				scalex = photoAspect / viewportAspect;
				scaley = 1;
			}
			else
			{
				scalex = 1;
				scaley = viewportAspect / photoAspect;
			}
			float[] mvp = GL_Matrix.identity();
			mvp = GL_Matrix.scale(mvp, scalex, scaley, 1);
			scene.blendSquare.draw(gl, mvp, photoTextureIds[0], 1.0f);
		}
		
		// Blending stays on for the flurry and the particles.
		gl.enable(GL_Wrapper.BLEND);
		
		// Flurry overlay
		flurryShape.draw(gl, GL_Matrix.identity(), scene.elapsedMillis/1000.0f);
		
		// Particles on top of it all :)
		particles.draw(gl, compute, GL_Matrix.identity(), scene.elapsedMillis/1000.0f, snowTexture.textureId[0]);

		
		
		// 4x8 test
		for (int y = 0; y < 4; y++)
		{
			for (int x = 0; x < 8; x++)
			{
				float[] mvp = GL_Matrix.identity();
				mvp = GL_Matrix.translate(mvp, x/4.0f-1.0f+0.125f, y/2.0f-1.0f+0.25f, 0.0f);
				mvp = GL_Matrix.scale(mvp, 1.0f/8.0f, 1.0f/4.0f, 1);
			}
		}

		gl.checkError("RoundedSquareShape.draw");
		
		return;
    }

	
	@Override
	public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException
	{
		super.init(gl, scene, width, height);
		
		flake.init(gl);
		flakeShape.init(gl);
		edgeShape.init(gl);
		flurryShape.init(gl);
		compute.init(gl);
		// compute is initialised first because particles.init takes it as an argument.
		particles.init(gl, compute);
		
		// Needs flake.init done, as it renders through that framebuffer and line shader.
		snowTexture = flake.buildTextureArray(gl);

		// buildTextureArray leaves the flake framebuffer bound with a 128-pixel viewport, so the
		// screen settings are restored here.
		gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
		gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);

		// buffer for photo
		gl.genTexturesInto(1, photoTextureIds, 0);
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, photoTextureIds[0]);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);


		// Create our accumulator buffer
		gl.genTexturesInto(1, accumTextureIds, 0);
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, accumTextureIds[0]);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
		gl.genFramebuffers(1, accumFramebufferIds, 0);
		
		initialised = true;
	}
}
