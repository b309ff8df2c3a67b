/*
 * Turns a photo into a filtered picture through a chain of GPU passes. After a downscale to at
 * most 512 pixels a side, it repeatedly builds an edge-structure texture (Scharr edges, then
 * diffusion or merging, then an integer blur), blurs the picture along it, and optionally sharpens
 * it with a shock filter. Each helper draws into a newly allocated texture through the single
 * shared framebuffer, and the caller owns and releases the result. Loader spreads this work over
 * many calls as a state machine. render must run before any pass, since it loads the pass objects
 * and creates the framebuffer.
 */
package net.zalvevex.Visualizers.CEF;

import java.io.File;
import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.specificProgram.GL_LoadBitmap;
import net.zalvevex.specificProgram.GL_Wrapper;

public class CEF_MakeTexture
{
	scharrShape scharrPass= new scharrShape();
	restrictShape restrictPass= new restrictShape();
	interpolateShape interpolatePass= new interpolateShape();
	gauss3Shape gauss3Pass= new gauss3Shape();
	stShape stPass= new stShape();
	mergeShape mergePass= new mergeShape();
	gaussFilterXYShape gaussFilterPass= new gaussFilterXYShape();
	gaussFilterXYIntShape gaussFilterIntPass= new gaussFilterXYIntShape();
	rgb2grayShape grayscalePass= new rgb2grayShape();
	flogShape flogPass= new flogShape();
	shockShape shockPass= new shockShape();
	shiftShape shiftPass= new shiftShape();
	jacobiShape jacobiPass= new jacobiShape();

	/**
	 * The one framebuffer every pass draws through; bindFramebuffer swaps its color attachment for
	 * each target.
	 */
	int[] framebufferIds= new int[1];

	/**
	 * Settings read by Loader.advance. iterationCount is the number of pass pairs; firstWeight is
	 * the blur radius, firstStep the edge sigma and firstPasses the Jacobi pass count given to
	 * enhanceDetail; secondWeight, secondStep and secondFlag become phi, sigma and smooth for
	 * gauss3Blur.
	 */
	public int iterationCount=5;
	public float firstWeight=0.75f;
	public float firstStep=0.002f;
	public int firstPasses=5;
	public float secondWeight=6;
	public float secondStep=1;
	public boolean secondFlag=true;
	/**
	 * enableRefine turns on the second half of each pass pair. offsetWeight is the blur sigma for
	 * the grayscale copy, refineWeight goes to applyFlog, and finalSmooth adds one more gauss3Blur
	 * in state 3.
	 */
	public boolean enableRefine=true;
	public float offsetWeight=0;
	public float refineWeight=1.5f;
	public boolean finalSmooth=true;

	/**
	 * Replaced by each Loader as it leaves state 0, and polled by the Loader that is in state 1.
	 * CEF advances only one Loader at a time, so the two never share it mid-load.
	 */
	PhotoLoader photoLoader= null;

	public TextureData toGrayscale(GL_Wrapper gl,TextureData texture)
		{
		TextureData result= new TextureData();
		result.allocate(gl,texture.width,texture.height);
		bindFramebuffer(gl,result);
		grayscalePass.draw(gl,GL_Matrix.identity(),texture.textureId[0],texture.width,texture.height);
		return result;
		}

	// returns only blurred texture
	public TextureData gaussianBlur(GL_Wrapper gl,TextureData texture,float sigma,float sampleDensity)
		{
		// A negative sigma hands back the input object itself, not a copy. Otherwise the blur is
		// separable: direction (1,0) into intermediate, then (0,1) into result, with each source
		// switched to nearest sampling before it is read.
		if (sigma<0) return texture;
		TextureData result= new TextureData();
		result.allocate(gl,texture.width,texture.height);
		TextureData intermediate= new TextureData();
		intermediate.allocate(gl,texture.width,texture.height);
		texture.setNearestFilter(gl);
		bindFramebuffer(gl,intermediate);
		gaussFilterPass.draw(gl,GL_Matrix.identity(),texture.textureId[0],texture.width,texture.height,1,0,sigma,sampleDensity);
		intermediate.setNearestFilter(gl);
		bindFramebuffer(gl,result);
		gaussFilterPass.draw(gl,GL_Matrix.identity(),intermediate.textureId[0],intermediate.width,intermediate.height,0,1,sigma,sampleDensity);
		intermediate.release(gl);
		return result;
		}

	/**
	 * Recurses on half-size copies until a side is 2 or less; that smallest level is returned as
	 * is. The smoothed coarse result is interpolated up to seed the Jacobi passes, then
	 * released.
	 */
	public TextureData diffuse(GL_Wrapper gl,TextureData texture,int passes)
		{
		// Example with a 10x6 input: downscale gives 5x3 and then 3x2, which ends the recursion
		// and comes back as the same object as down. The second of the two releases then deletes
		// nothing, because release zeroes the id.
		if (texture.width<=2 || texture.height<=2) return texture;
		TextureData down= downscale(gl,texture);
		TextureData smoothDown= diffuse(gl,down,passes);
		TextureData depth= interpolate(gl,texture,smoothDown);
		down.release(gl);
		smoothDown.release(gl);
		// Each Jacobi pass reads depth and writes a new integer texture, after which the previous
		// one is freed, so only one pass result is alive at a time.
		int k=0;
		while (k<passes)
			{
			TextureData jacobiData= new TextureData();
			jacobiData.allocateFloat(gl,depth.width,depth.height);
			bindFramebuffer(gl,jacobiData);
			jacobiPass.draw(gl,GL_Matrix.identity(),depth.textureId[0],depth.width,depth.height);
			depth.release(gl);
			depth= jacobiData;
			k++;
			}
		return depth;
		}

	public TextureData interpolate(GL_Wrapper gl,TextureData destination,TextureData source)
		{
		TextureData result= new TextureData();
		// The result takes the finer destination's size, while the pass samples both the fine
		// texture and the coarse one.
		result.allocateFloat(gl,destination.width,destination.height);
		bindFramebuffer(gl,result);
		interpolatePass.draw(gl,GL_Matrix.identity(),destination.textureId[0],source.textureId[0],destination.width,destination.height,source.width,source.height);
		return result;
		}

	public TextureData applyFlog(GL_Wrapper gl,TextureData source,TextureData direction,float effect)
		{
		TextureData result= new TextureData();
		result.allocateFloat(gl,source.width,source.height);
		bindFramebuffer(gl,result);
		flogPass.draw(gl,GL_Matrix.identity(),source.textureId[0],direction.textureId[0],source.width,source.height);
		return result;
		}

	public TextureData enhanceDetail(GL_Wrapper gl,TextureData texture,TextureData st,float blurRadius,float edgeSigma,int iterationCount)
		{
		// Scharr edges of the picture go to refine, which merges them with the earlier structure
		// texture st, or diffuses them when st is null.
		TextureData scharr= scharrEdges(gl,texture);
		TextureData edges= refine(gl,scharr,st,edgeSigma,iterationCount);
		// The blur takes the refined edges; both intermediates are released afterwards.
		TextureData result= blurInt(gl,edges,blurRadius,2f);
		scharr.release(gl);
		edges.release(gl);
		return result;
		}

	public TextureData gauss3Blur(GL_Wrapper gl,TextureData texture,TextureData streamTexture,float phi,float sigma,boolean smooth)
		{
		TextureData result= new TextureData();
		result.allocate(gl,texture.width,texture.height);
		bindFramebuffer(gl,result);
		// Draws the directional pass, guided by streamTexture, into a new RGBA texture the same
		// size as texture.
		gauss3Pass.draw(gl,GL_Matrix.identity(),texture.textureId[0],streamTexture.textureId[0],texture.width,texture.height,phi,sigma,smooth);
		return result;
		}

	public TextureData refine(GL_Wrapper gl,TextureData tf,TextureData stGaussian,float sigma,int iterationCount)
		{
		// A structure texture from an earlier step selects a single merge pass. Without one, as on
		// the first iteration, the edges are diffused over the full pyramid.
		if (stGaussian!=null)
			{
			return mergeTextures(gl,tf,stGaussian,iterationCount);
			}
		else
			return diffuse(gl,tf,iterationCount);
		}

	public TextureData mergeTextures(GL_Wrapper gl,TextureData texture,TextureData other,int passes)
		{
		// A texture with a side of 2 or less comes back as the same object, matching the base case
		// of diffuse.
		if (texture.width<=2 || texture.height<=2)
			return texture;
		TextureData result= new TextureData();
		result.allocateFloat(gl,texture.width,texture.height);
		bindFramebuffer(gl,result);
		mergePass.draw(gl,GL_Matrix.identity(),texture.textureId[0],other.textureId[0],texture.width,texture.height);
		return result;
		}

	public TextureData shockFilter(GL_Wrapper gl,TextureData st,TextureData direction,TextureData taf,TextureData texture,float halfWidth,float stepSize)
	{
	TextureData result= new TextureData();
	result.allocate(gl,texture.width,texture.height);
	bindFramebuffer(gl,result);
	shockPass.draw(gl,GL_Matrix.identity(),direction.textureId[0],st.textureId[0],texture.textureId[0],taf.textureId[0],texture.width,texture.height,2,0.005f);
	return result;
	}

	public void release(GL_Wrapper gl)
	{
	// Frees every pass and the shared framebuffer; textures held by loaders are freed through
	// Loader.release instead.
	this.scharrPass.release(gl);
	this.restrictPass.release(gl);
	this.interpolatePass.release(gl);
	this.gauss3Pass.release(gl);
	this.stPass.release(gl);
	this.mergePass.release(gl);
	this.gaussFilterPass.release(gl);
	this.gaussFilterIntPass.release(gl);
	this.grayscalePass.release(gl);
	this.flogPass.release(gl);
	this.shockPass.release(gl);
	this.shiftPass.release(gl);
	this.jacobiPass.release(gl);
	gl.deleteFramebuffers(1,framebufferIds,0);
	}

	public void render(GL_Wrapper gl,AudioLab_Scene scene,int windowWidth,int windowHeight) throws IOException
	{
	// Loads or initialises every pass, restores the default framebuffer and viewport, and creates
	// the shared framebuffer id that bindFramebuffer needs.
	this.scharrPass.load(gl);
	this.mergePass.load(gl);
	this.restrictPass.load(gl);
	this.interpolatePass.init(gl);
	this.gauss3Pass.init(gl);
	this.stPass.init(gl);
	this.gaussFilterPass.init(gl);
	this.gaussFilterIntPass.init(gl);
	this.grayscalePass.load(gl);
	this.flogPass.init(gl);
	this.shockPass.init(gl);
	this.shiftPass.load(gl);
	this.jacobiPass.load(gl);
	gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER,0);
	gl.setViewport(0,0,scene.viewportWidth,scene.viewportHeight);
	gl.genFramebuffers(1,framebufferIds,0);
	}


	public TextureData scharrEdges(GL_Wrapper gl,TextureData texture)
		{
		TextureData result= new TextureData();
		result.allocateFloat(gl,texture.width,texture.height);
		bindFramebuffer(gl,result);
		gl.checkError("glDisableVertexAttribArray");
		scharrPass.draw(gl,GL_Matrix.identity(),texture.textureId[0],null,null,texture.width,texture.height);
		return result;
	 	}

	public TextureData blurInt(GL_Wrapper gl,TextureData texture,float sigma,float sampleDensity)
		{
		// Uses the same two-pass separable scheme as gaussianBlur, but into integer textures, and
		// a negative sigma again hands back the input itself.
		if (sigma<0) return texture;
		TextureData result= new TextureData();
		result.allocateFloat(gl,texture.width,texture.height);
		TextureData intermediate= new TextureData();
		intermediate.allocateFloat(gl,texture.width,texture.height);
		texture.setNearestFilter(gl);
		bindFramebuffer(gl,intermediate);
		gaussFilterIntPass.draw(gl,GL_Matrix.identity(),texture.textureId[0],texture.width,texture.height,1,0,sigma,sampleDensity);
		intermediate.setNearestFilter(gl);
		bindFramebuffer(gl,result);
		gaussFilterIntPass.draw(gl,GL_Matrix.identity(),intermediate.textureId[0],intermediate.width,intermediate.height,0,1,sigma,sampleDensity);
		intermediate.release(gl);
		return result;
		}



	public TextureData downscale(GL_Wrapper gl,TextureData texture)
		{
		TextureData down= new TextureData();
		// Halving rounds up, so an odd side keeps its last texel: 5 becomes 3, and 3 becomes 2.
		down.allocateFloat(gl,(texture.width+1)/2,(texture.height+1)/2);
		bindFramebuffer(gl,down);
		restrictPass.draw(gl,GL_Matrix.identity(),texture.textureId[0],null,null,down.width,down.height);
		return down;
		}

	/**
	 * Makes the target the color attachment of the shared framebuffer and sizes the viewport to
	 * it, so the next draw covers the whole target and the previous target is no longer written.
	 */
	public void bindFramebuffer(GL_Wrapper gl,TextureData texture)
		{
		gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER,framebufferIds[0]);
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D,texture.textureId[0]);
		gl.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER,GL_Wrapper.GL_COLOR_ATTACHMENT0,GL_Wrapper.GL_TEXTURE_2D,texture.textureId[0],0);
		gl.checkFramebufferStatus();
		gl.setViewport(0,0,texture.width,texture.height);
		}

	/**
	 * A GL texture id together with its size. allocate makes an RGBA8 texture with linear
	 * sampling; allocateFloat makes a 32-bit integer RGBA texture with nearest sampling, which
	 * integer textures need because they cannot be linearly filtered.
	 */
	public static class TextureData
	{
	public int width;
	public int height;
	public int[] textureId= new int[1];

	public void setNearestFilter(GL_Wrapper gl)
		{
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D,textureId[0]);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,GL_Wrapper.GL_TEXTURE_MAG_FILTER,GL_Wrapper.GL_NEAREST);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,GL_Wrapper.GL_TEXTURE_MIN_FILTER,GL_Wrapper.GL_NEAREST);
	}

	public void allocate(GL_Wrapper gl,int width,int height)
	{
	this.width= width;
	this.height= height;
	gl.genTexturesInto(1,textureId,0);
	gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D,textureId[0]);
	gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,GL_Wrapper.GL_TEXTURE_MAG_FILTER,GL_Wrapper.GL_LINEAR);
	gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,GL_Wrapper.GL_TEXTURE_MIN_FILTER,GL_Wrapper.GL_LINEAR);
	gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,GL_Wrapper.GL_TEXTURE_WRAP_S,GL_Wrapper.GL_CLAMP_TO_EDGE);
	gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,GL_Wrapper.GL_TEXTURE_WRAP_T,GL_Wrapper.GL_CLAMP_TO_EDGE);
	gl.texImage2D(GL_Wrapper.GL_TEXTURE_2D,0,GL_Wrapper.GL_RGBA,width,height,0,GL_Wrapper.GL_RGBA,GL_Wrapper.GL_UNSIGNED_BYTE,null);
	gl.checkError("glDisableVertexAttribArray");
	}

	public void release(GL_Wrapper gl)
	{
	// Zeroing the id turns a second release into a no-op. This matters where a helper returns its
	// input and both names are released.
	if (this.textureId[0]!=0)
		{
		gl.deleteTextures(1,textureId,0);
		textureId[0]=0;
		}
	}

	public void allocateFloat(GL_Wrapper gl,int width,int height)
	{
	this.width= width;
	this.height= height;
	gl.genTexturesInto(1,textureId,0);
	gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D,textureId[0]);
	gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,GL_Wrapper.GL_TEXTURE_MAG_FILTER,GL_Wrapper.GL_NEAREST);
	gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,GL_Wrapper.GL_TEXTURE_MIN_FILTER,GL_Wrapper.GL_NEAREST);
	gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,GL_Wrapper.GL_TEXTURE_WRAP_S,GL_Wrapper.GL_CLAMP_TO_EDGE);
	gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,GL_Wrapper.GL_TEXTURE_WRAP_T,GL_Wrapper.GL_CLAMP_TO_EDGE);
	// GL_RGBA32I, GL_RGBA_INTEGER, GL_INT
	gl.texImage2D(GL_Wrapper.GL_TEXTURE_2D,0,GL_Wrapper.GL_RGBA32I,width,height,0,GL_Wrapper.GL_RGBA_INTEGER,GL_Wrapper.GL_INT,null);
	gl.checkError("glDisableVertexAttribArray");
	}
	}

	/**
	 * Processes one photo across many advance calls, one state step per call. State 0 starts the
	 * load, 1 polls until the photo is loaded and uploads it, 2 runs the filter iterations, 3
	 * smooths the picture and publishes it as result, and 4 only reports completion. With the
	 * default settings, the call that finishes state 3 comes after 1 + polls + 10 calls.
	 */
	public class Loader
	{
	File file=null;
	public TextureData image=null,result=null;
	public boolean done=false;
	/**
	 * iteration counts finished pass pairs, and pass says which half of the pair runs next.
	 * scratch carries the structure texture between iterations, and working is the picture being
	 * filtered.
	 */
	int state=0,iteration=0,pass=0;
	TextureData scratch=null,working=null;

	public void setFile(GL_Wrapper gl,File file)
		{
		this.file= file;
		}

	public boolean advance(GL_Wrapper gl)
		{
		long startTime= System.currentTimeMillis();
		boolean result= true;
		if (state==0)
			{
			photoLoader= new PhotoLoader();
			photoLoader.setFile(file);
			photoLoader.start();
			state=1;
			result= false;
			}

		else if (state==1)
			{
			if (photoLoader.status.equals("Loaded"))
				{
				this.image= new TextureData();
				gl.genTexturesInto(1,image.textureId,0);
				gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D,image.textureId[0]);
				gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,GL_Wrapper.GL_TEXTURE_MAG_FILTER,GL_Wrapper.GL_LINEAR);
				gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,GL_Wrapper.GL_TEXTURE_MIN_FILTER,GL_Wrapper.GL_LINEAR);
				gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,GL_Wrapper.GL_TEXTURE_WRAP_S,GL_Wrapper.GL_CLAMP_TO_EDGE);
				gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D,GL_Wrapper.GL_TEXTURE_WRAP_T,GL_Wrapper.GL_CLAMP_TO_EDGE);
				GL_LoadBitmap.TextureData texture= photoLoader.getTexture(gl);
				image.width= texture.width;
				image.height= texture.height;
				// A photo larger than 512 on a side is redrawn to fit 512 with its aspect kept,
				// and the full-size texture is freed. For example, 1024x768 becomes 512x384, since
				// (int)(512*0.75) = 384.
				if (image.width>512 || image.height>512)
					{
					TextureData shifted= new TextureData();

					if (image.width>image.height)
						{
						int shiftedWidth= 512;
						int shiftedHeight= (int)(512*(image.height/(float)image.width));
						shifted.allocate(gl,shiftedWidth,shiftedHeight);
						}
					else
						{
						int shiftedHeight= 512;
						int shiftedWidth= (int)(512*(image.width/(float)image.height));
						shifted.allocate(gl,shiftedWidth,shiftedHeight);
						}

					bindFramebuffer(gl,shifted);
					shiftPass.draw(gl,GL_Matrix.identity(),image.textureId[0],0,0);
					image.release(gl);
					image= shifted;
					}
				working= image;
				state=2;
				}
			result= false;
			}

		else if (state==2)
			{
   			 if (iteration<iterationCount && pass<2)
				{
				// Pass 0 rebuilds the structure texture from the current picture, using the
				// previous one when there is one, then blurs the picture along it.
				if (pass==0)
					{
					TextureData old= scratch;
					scratch= enhanceDetail(gl,working,scratch,firstWeight,firstStep,firstPasses);
					if (old!=null) old.release(gl);
					old= working;
					working= gauss3Blur(gl,working,scratch,secondWeight,secondStep,secondFlag);
					// On iteration 0 the old working is image, which CEF keeps drawing, so only
					// later intermediates are freed.
					if (iteration!=0) old.release(gl);
                    pass= 1;
					}
				else if (pass==1)
					{
					// Pass 1 repeats the structure step and then sharpens with the shock filter,
					// fed by a blurred grayscale copy and the flog output. It finally redraws the
					// picture through the shift pass at -0.5, -0.5 into a fresh RGBA texture. The
					// old scratch released here is never null, because pass 0 of the same
					// iteration set it.
					if (enableRefine)
						{
						TextureData old= scratch;
						scratch= enhanceDetail(gl,working,scratch,firstWeight,firstStep,firstPasses);
						old.release(gl);
						TextureData grayscale= toGrayscale(gl,working);
						TextureData blurred= gaussianBlur(gl,grayscale,offsetWeight,2f);
						TextureData taf= applyFlog(gl,scratch,blurred,refineWeight);
						old= working;
						working= shockFilter(gl,blurred,scratch,taf,working,2,0.005f);
						old.release(gl);
						grayscale.release(gl);
						blurred.release(gl);
						taf.release(gl);
						TextureData shifted= new TextureData();
						shifted.allocate(gl,working.width,working.height);
						bindFramebuffer(gl,shifted);
						shiftPass.draw(gl,GL_Matrix.identity(),working.textureId[0],-0.5f,-0.5f);
						working.release(gl);
						working= shifted;
						}
					// A pair ends here whether or not refine ran. After iterationCount pairs the
					// loader moves to state 3; with the default of 5 that takes 10 calls in state
					// 2.
					pass= 0;
					iteration++;
					if (iteration==iterationCount)
						state=3;
					}
				}
			result= false;
			}

		else if (state==3)
			{
			// working becomes result, so both fields point at one texture, and scratch is already
			// deleted. The repeated releases in Loader.release then do nothing, thanks to the
			// zeroed ids.
			if (finalSmooth)
				{
				TextureData old= working;
				working= gauss3Blur(gl,working,scratch,0,2,true);
				old.release(gl);
				}
			this.result= working;
			this.scratch.release(gl);
			state=4;
			}

		else if (state==4)
			{

			}

		else
			result= false;

		long endTime= System.currentTimeMillis();
		// done mirrors the return value, and CEF reads it to decide when to switch photos.
		done= result;
		return result;
		}

	public void release(GL_Wrapper gl)
		{
		this.file= null;
		if (image!=null) image.release(gl);
		if (result!=null) result.release(gl);
		if (scratch!=null) scratch.release(gl);
		if (working!=null) working.release(gl);
		}
	}
}
