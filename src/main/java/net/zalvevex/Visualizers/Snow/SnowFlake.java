/*
 * Renders random six-armed snowflakes into textures and packs 32 of them into a texture array.
 * renderTexture builds a chain of up to five Line records, each no longer than the one before,
 * then draws that chain six times, 60 degrees apart, through LineShape into a fresh square texture
 * on the class's framebuffer. drawBranches and drawSegment recurse down the chain, each segment
 * starting where its parent ended. init must run before buildTextureArray, which calls
 * renderTexture once per layer.
 */
package net.zalvevex.Visualizers.Snow;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.vecmath.Point2f;

import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

public class SnowFlake
{
	// Renders the snowflake textures
	public int[] framebufferIds = new int[1];
	public int[] textureIds = new int[1];
	
	/**
	 * Edge length in pixels of each flake texture and array layer.
	 */
	public int size = 128;
	
	SolidSquareShape square = new SolidSquareShape();
	LineShape lineShape = new LineShape();
	Random random = new Random();
	
	public SnowFlake()
	{
		
	}

	public void init(GL_Wrapper gl) throws IOException
	{
		gl.genFramebuffers(1, framebufferIds, 0);
		gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, framebufferIds[0]);
		square.init(gl);
		lineShape.init(gl);
		
		gl.checkError("Acculation_FBO.init");
	}
		
	public GL_Enviroment.TextureData buildTextureArray(GL_Wrapper gl)
	{
		GL_Enviroment.TextureData ret = new GL_Enviroment.TextureData();
		ret.width = size;
		ret.height = size;

		gl.genTexturesInto(1, ret.textureId, 0);
		
		
		FloatBuffer fb = FloatBuffer.allocate(size * size * 4 * 8);
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D_ARRAY, ret.textureId[0]);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D_ARRAY, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D_ARRAY, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D_ARRAY, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D_ARRAY, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
		// Allocates 32 layers of size by size RGBA for the array.
		gl.texImage3D(GL_Wrapper.GL_TEXTURE_2D_ARRAY, 0, GL_Wrapper.GL_RGBA, size, size, 32, 0, GL_Wrapper.GL_RGBA, GL_Wrapper.GL_UNSIGNED_BYTE, fb);
		gl.checkError("Acculation_FBO.init");
		

		for (int i = 0 ; i < 32 ; i++)
		{
			// renderTexture leaves its framebuffer bound with the new flake attached, and that is
			// what the copy below reads from.
			GL_Enviroment.TextureData td = renderTexture(gl);
			gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D_ARRAY, ret.textureId[0]);
			gl.checkError("Acculation_FBO.init");
			// Copies the bound framebuffer's size by size pixels into layer i; only after that is
			// the temporary texture deleted.
			gl.copyTexSubImage3D(35866, 0, 0, 0, i, 0, 0, size, size);
			gl.checkError("Acculation_FBO.init");
			gl.deleteTextures(1, td.textureId, 0);
			gl.checkError("Acculation_FBO.init");
		}
		
		return ret;
	}

	
	
	/**
	 * One link of a flake arm; child is the next link further out.
	 */
	public class Line
	{
		Point2f origin;
		Point2f end;
		int branchCount;
		float angle;
		float length;
		Line child;
		float level;
	}

	public void drawBranches(GL_Wrapper gl, Line line, float[] parentEnd, float angle)
	{
		// Cases fall through: with branchCount 3 and line.angle t, segments go at angle, angle - t
		// and angle + t; with 2 only the last two; with 1 just angle.
		switch (line.branchCount)
		{
		case 3:
			drawSegment(gl, line, parentEnd, angle);
		case 2:
			drawSegment(gl, line, parentEnd, angle - line.angle);
			angle += line.angle;
		case 1:
			drawSegment(gl, line, parentEnd, angle);
			break;
		}		
	}



	public void drawSegment(GL_Wrapper gl, Line line, float[] origin, float angle)
	{
		float[] end = new float[3];
		// Angle 0 points along +y and turns toward +x; for length 0.3 and angle pi/2 the end lies
		// 0.3 to the right of origin.
		end[0] = (float) (line.length * Math.sin(angle));
		end[1] = (float) (line.length * Math.cos(angle));
		end[0] += origin[0];
		end[1] += origin[1];
		
		float[] mvp = GL_Matrix.identity();
		
		gl.setLineWidth(line.level);
		lineShape.draw(gl, origin, end, Colours.white, mvp);

		// draw the child segments
		if (line.child != null)
		{
			drawBranches(gl, line.child, end, angle);
		}
	}
	
	// Draw and return texture
	public GL_Enviroment.TextureData renderTexture(GL_Wrapper gl)
	{
		GL_Enviroment.TextureData ret = new GL_Enviroment.TextureData();
		ret.width = size;
		ret.height = size;

		gl.genTexturesInto(1, ret.textureId, 0);

		// Generate texture to draw into
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, ret.textureId[0]);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
		gl.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_RGBA, size, size, 0, GL_Wrapper.GL_RGBA, GL_Wrapper.GL_UNSIGNED_BYTE, null);
		// The flake is drawn into the new texture through the shared framebuffer, which stays
		// bound on return.
		gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, framebufferIds[0]);
		gl.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_COLOR_ATTACHMENT0, GL_Wrapper.GL_TEXTURE_2D, ret.textureId[0], 0);
		gl.checkFramebufferStatus();
		
		gl.setViewport(0, 0, size, size);
		
		// Transparent black background, so only the lines carry colour.
		gl.setClearColor(0, 0, 0, 0);
		gl.clear(17664);

		// Calculate the points we need to draw
		Line root = null;
		Line last = null;
		for ( int i = 0 ; i < 5 ; i++)
		{
			Line line = new Line();
			if (i == 0 )
			{
				line.origin = new Point2f(0.0f, 0.0f);
				line.length = 0.3f;
				root = line;
			}
			else
			{
				line.origin = new Point2f(last.end.x, last.end.y);
				// Each length is a random fraction of the previous one, so none exceeds the root's
				// 0.3.
				line.length = random.nextFloat() * (last.length) ;
			}

			if (line.length <= 1.0f)
			{
				line.end = new Point2f(line.origin.x + random.nextFloat(), line.origin.y + random.nextFloat());
				line.branchCount = random.nextInt(3) + 1;
				line.angle = (float) ((random.nextFloat() * Math.PI)/2);
				// Line width falls from 5 at the root to 1 at the fifth link, so arms thin toward
				// their tips.
				line.level = 5-i;
				random.nextFloat();	// value not used
				
				if (i != 0) // Root does not have a parent
				{
					last.child = line;
				}
				last = line;
			}
			else
			{
				break;
			}
		}			
		
		for ( int i = 0 ; i < 6 ; i++)
		{
			float[] zero = {0,0,0};
			// Six copies of the arm from the centre, rotated by i times 60 degrees.
			drawBranches(gl, root, zero, (float) (i * Math.PI*2 / 6));
		}
				
		gl.checkError("Acculation_FBO.init");
	
		return ret;
	}
	
	public void dispose(GL_Wrapper gl)
	{
		gl.deleteFramebuffers(1, framebufferIds, 0);
		square.dispose(gl);
	}
}
