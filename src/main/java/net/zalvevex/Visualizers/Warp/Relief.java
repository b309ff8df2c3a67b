/*
 * Renders a relief pass in two steps. The edge shader first draws the accumulation texture into a
 * private 512 by 512 texture through the Fbo. The relief shape then draws using both the
 * accumulation texture and that result. load must run before draw.
 */
package net.zalvevex.Visualizers.Warp;

import java.io.IOException;

import net.zalvevex.Visualizers.Warp.Shapes.Relief2Shape;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Relief
{
	EdgeShape edgeShape = new EdgeShape();
	Relief2Shape reliefShape = new Relief2Shape();

	Fbo.TextureData texture = new Fbo.TextureData();
	Fbo fbo = new Fbo();

	public void dispose(GL_Wrapper gl)
	{
		edgeShape.dispose(gl);
		reliefShape.dispose(gl);
	}

	public void load(GL_Wrapper gl, AudioLab_Scene scene, WarpVisualizer visualizer) throws IOException
	{
		edgeShape.load(gl);
		reliefShape.load(gl);
		reliefShape.bindPositions(gl, null);
		reliefShape.bindUvs(gl, null);

		// This 512 by 512 size must match the sizes passed to edgeShape.draw.
		texture.allocate(gl, 512, 512);

		fbo.create(gl);
	}

	public void draw(GL_Wrapper gl, AudioLab_Scene scene, WarpVisualizer visualizer)
	{
		try
		{
			// From here on, drawing goes into the texture until accumulation.bindRead switches the
			// target.
			fbo.renderInto(gl, texture);

			float[] matrix = GL_Matrix.identity();
			// Zeroed twelve colours (48 floats) and twelve mods for the edge shader.
			float[] handles = new float[12];
			edgeShape.draw(gl, matrix, visualizer.accumulation.textures[visualizer.accumulation.flip], new float[48], handles, 512, 512);

			visualizer.accumulation.bindRead(gl);

			reliefShape.draw(gl, matrix, visualizer.accumulation.textures[visualizer.accumulation.flip], texture.texture[0]);


		}
		catch (Exception ex)
		{
			// Any exception is printed and swallowed, so a failing frame does not stop rendering.
			ex.printStackTrace();
		}
	}

}
