/*
 * Groups an EdgeShape, RD1_Shape, RD2_Shape and RD3_Shape instances, an Fbo with its TextureData,
 * and currentIndex starting at 0.
 */
package net.zalvevex.Visualizers.Warp;

import net.zalvevex.commonProgram.RD1_Shape;
import net.zalvevex.commonProgram.RD2_Shape;
import net.zalvevex.commonProgram.RD3_Shape;

public class RD
{
	EdgeShape edgeShape = new EdgeShape();
	RD1_Shape rd1Shape = new RD1_Shape();
	RD2_Shape rd2Shape = new RD2_Shape();
	RD3_Shape rd3Shape = new RD3_Shape();

	Fbo.TextureData texture = new Fbo.TextureData();
	Fbo fbo = new Fbo();

	public int currentIndex = 0;

}
