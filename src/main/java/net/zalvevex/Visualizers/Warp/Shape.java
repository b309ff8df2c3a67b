/*
 * Holds a placed, rotated and scaled sprite and draws it with one of four visualizer shapes chosen
 * by shapeType; update does nothing here.
 */
package net.zalvevex.Visualizers.Warp;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Shape
{
	public float posX;
	public float posY;
	public float scale;
	public float angle;

	public int textureIndex =0;
	public  float[] colour = Colours.white;

	public boolean enabled = true;
	public int shapeType = 0;

	public void update(AudioLab_Scene audioLab_scene, WarpVisualizer warpVisualizer, float v)
	{

	}

	public void draw(GL_Wrapper gl, WarpVisualizer warpVisualizer, int[] textures)
	{
		if (enabled)
		{
			float[] matrix = GL_Matrix.translate(GL_Matrix.identity(), posX, posY, 0);
			matrix = GL_Matrix.rotate(matrix, angle, 0, 0, 1);
			// The matrix is built as translate, then rotate about z, then scale with y negated,
			// which mirrors the shape vertically.
			matrix = GL_Matrix.scale(matrix, scale, -scale, 1);

			// shapeType values 0 to 3 pick a shape; any other value draws nothing. textureIndex
			// must index into textures.
			if (shapeType == 0)
			{
				warpVisualizer.flowerShape.draw(gl, matrix, textures[textureIndex], colour);
			}
			else if (shapeType == 1)
			{
				warpVisualizer.circleOutlineShape.draw(gl, matrix, textures[textureIndex], colour);
			}
			else if (shapeType == 2)
			{
				warpVisualizer.oilShape.draw(gl, matrix, textures[textureIndex], colour);
			}
			else if (shapeType == 3)
			{
				warpVisualizer.circleTextureShape.draw(gl, matrix, textures[textureIndex], colour);
			}
		}
	}
}
