/*
 * Wraps one framebuffer and a 1024 by 1024 16-bit depth renderbuffer for rendering into textures.
 * create must run once before renderInto. renderInto attaches a TextureData texture as the colour
 * target plus the depth renderbuffer, sets the viewport to the texture's size and clears.
 * TextureData allocates an empty RGBA texture of a given size.
 */
package net.zalvevex.Visualizers.Warp;

import net.zalvevex.specificProgram.GL_Wrapper;

public class Fbo
{
	int[] frameBuffer = new int[1];
	int[] renderBuffer = new int[1];

	public void create(GL_Wrapper gl)
	{
		gl.genFramebuffers(1, frameBuffer, 0);
		gl.genRenderbuffers(1, renderBuffer, 0);
		gl.checkError("CreateFBO");

		gl.bindRenderbuffer(GL_Wrapper.GL_RENDERBUFFER, renderBuffer[0]);
		gl.checkError("CreateFBO");

		gl.renderbufferStorage(GL_Wrapper.GL_RENDERBUFFER, GL_Wrapper.GL_DEPTH_COMPONENT16, 1024, 1024);
		gl.checkError("CreateFBO");

		gl.checkError("CreateFBO");
	}

	/**
	 * Leaves the framebuffer bound, so later draws land in the texture until another framebuffer
	 * is bound. textureData must already be allocated.
	 */
	public void renderInto(GL_Wrapper gl, TextureData textureData)
	{
		gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, frameBuffer[0]);
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureData.texture[0]);
		gl.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_COLOR_ATTACHMENT0, GL_Wrapper.GL_TEXTURE_2D, textureData.texture[0], 0);
		gl.framebufferRenderbuffer(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_DEPTH_ATTACHMENT, GL_Wrapper.GL_RENDERBUFFER, renderBuffer[0]);

		gl.checkFramebufferStatus();

		gl.viewport(0, 0, textureData.width, textureData.height);

		// clears the depth and colour buffers
		gl.clear(17664);
	}

	public static class TextureData
	{
		public int width;
		public int height;
		public int[] texture = new int[1];

		/**
		 * Records the size that renderInto uses for the viewport. texImage2D receives null data,
		 * so storage is reserved at width by height with undefined contents until something
		 * renders into it.
		 */
		public void allocate(GL_Wrapper gl, int width, int height)
		{
			this.width = width;
			this.height = height;
			gl.genTextures(1, texture, 0);
			gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texture[0]);
			// linear filtering, repeat wrapping
			gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
			gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
			gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_REPEAT);
			gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_REPEAT);

			// RGBA, unsigned byte texels
			gl.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_RGBA, width, height, 0, GL_Wrapper.GL_RGBA, GL_Wrapper.GL_UNSIGNED_BYTE, null);
			gl.checkError("glDisableVertexAttribArray");
		}
	}
}
