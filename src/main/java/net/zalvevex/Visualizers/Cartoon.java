/*
 * Shows photos from PhotoListing one at a time, ten seconds each, through CartoonShape with the
 * twelve note colours. Each note also has a level that jumps to 1 when its band is counted and
 * fades back over about a second. init creates the texture id and colour table that render and
 * release use. A change of selected directory makes render load a new photo at once.
 */
package net.zalvevex.Visualizers;

import java.io.File;
import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.CartoonShape;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.commonProgram.PhotoListing;
import net.zalvevex.commonProgram.PhotoShape;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_LoadBitmap;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Cartoon extends Visualizer {

	public PhotoShape photoShape = new PhotoShape();

	public Cartoon() {
		super();
	}

	@Override
	public void release(GL_Wrapper gl) {
		super.release(gl);
		gl.deleteTextures(1, textureId, 0 );
		photoShape.release(gl);
		cartoonShape.release(gl);
	}

	public CartoonShape cartoonShape = new CartoonShape();

	int textureId[] = new int[1];
	GL_LoadBitmap.TextureData texture ;

	RecorderAnalysis recorderAnalysis = new RecorderAnalysis();

	/**
	 * -100 puts the first frame well past lastPhotoTime + 10, so a photo loads immediately.
	 */
	float lastPhotoTime = -100;

	/**
	 * Four floats (RGBA) per note for twelve notes.
	 */
	float[] colours = new float[12 * 4];

	float[] levels = new float[12];

	@Override
	public void render(GL_Wrapper gl, AudioLab_Scene scene) {
		super.render(gl, scene);

		recorderAnalysis.update(scene.elapsedMillis / 1000f, scene.recorder);

		for (int i = 0; i < 12; i++) {
			if (recorderAnalysis.bandCounts[i] > 0) {
				levels[i] = 1;
			} else {
				// Decays by elapsed seconds, e.g. at about 16.7 ms per frame a level falls from 1
				// to 0 in about 60 frames without hits.
				levels[i] -= scene.deltaMillis / 1000f;
				levels[i] = MyMath.clamp(0, 1, levels[i]);
			}
		}

		if(PhotoListing.syncSelectedDirectory()) {
			// Resetting the timer makes the photo check just below pass on this same frame.
			lastPhotoTime=-100;
		}
		
		// Show the next photo every 10 seconds.
		if (scene.elapsedMillis / 1000f > lastPhotoTime + 10) {

			File image = PhotoListing.nextPhoto();
			
			if(image!=null) {
				
				gl.bindTexture( GL_Wrapper.GL_TEXTURE_2D, textureId[0] );
	
				// Cartoon texture configuration.
				gl.setTexParameteri( GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR );
				gl.setTexParameteri( GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR );
				gl.setTexParameteri( GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE );
				gl.setTexParameteri( GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE );
	
				texture = GL_LoadBitmap.loadTexture(gl, image.getAbsolutePath());
			}

			// The timer resets even when no photo comes back, so the listing is asked again only
			// ten seconds later.
			lastPhotoTime = scene.elapsedMillis / 1000f;

		}

		// Nothing is drawn until a photo has loaded.
		if (texture != null) {
			float viewAspect = (float) scene.viewportWidth / (float) scene.viewportHeight;
			float imageAspect = (float) texture.width / (float) texture.height;

			float sx, sy;
			// Fits the image inside the view keeping its aspect: a 16:9 view (1.78) with a 4:3
			// image (1.33) gives sx 0.75, sy 1; a 9:16 view (0.56) gives sx 1, sy 0.42.
			if (viewAspect >= imageAspect) {
				// Wide screen: scale down in X
				sx = imageAspect / viewAspect;
				sy = 1.0f;
			} else {
				// Tall screen: scale down in Y
				sx = 1.0f;
				sy = viewAspect / imageAspect;
			}

			float[] scale = GL_Matrix.scale(GL_Matrix.identity(), sx, sy, 1.0f);
			cartoonShape.draw(gl, scale, textureId[0], colours, levels, texture.width, texture.height);
		}

	}

	@Override
	public void init(GL_Wrapper gl, AudioLab_Scene scene, int w, int h)
			throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
		super.init(gl, scene, w, h);

		photoShape.init(gl);
		cartoonShape.init(gl);

		gl.genTexturesInto( 1, textureId, 0 );
		 gl.bindTexture( GL_Wrapper.GL_TEXTURE_2D, textureId[0] );

		// Cartoon texture configuration.
		gl.setTexParameteri( GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR );
		gl.setTexParameteri( GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR );
		gl.setTexParameteri( GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE );
		gl.setTexParameteri( GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE );

		// Entries 0 to 10 get note colours and a zero level; entry 11 is set below to opaque
		// black.
		for (int i = 0; i < 11; i++) {

			float[] c = Candidate.noteColour(i);
			colours[i * 4 + 0] = c[0];
			colours[i * 4 + 1] = c[1];
			colours[i * 4 + 2] = c[2];
			colours[i * 4 + 3] = c[3];

			levels[i] = 0;

		}

		colours[11 * 4 + 0] = 0;
		colours[11 * 4 + 1] = 0;
		colours[11 * 4 + 2] = 0;
		colours[11 * 4 + 3] = 1;


		recorderAnalysis.resetHistory();

		initialised = true;

	}

}
