package net.zalvevex.Visualizers.Warp;

import net.zalvevex.specificProgram.GL_Wrapper;

/**
 * The depth renderbuffer is fixed at 1024×1024, so attached textures should be no larger than
 * that.
 */
public class Fbo
{
	int[] frameBuffer = new int[1];
	int[] renderBuffer = new int[1];

	public void create(GL_Wrapper gl)
	{
		gl.genFramebuffers(1, frameBuffer, 0);
		gl.genRenderbuffers(1, renderBuffer, 0);
		gl.checkError("CreateFBO");

		// 36161 = GL_RENDERBUFFER
		gl.bindRenderbuffer(36161, renderBuffer[0]);
		gl.checkError("CreateFBO");

		// 33189 = GL_DEPTH_COMPONENT16
		gl.renderbufferStorage(36161, 33189, 1024, 1024);
		gl.checkError("CreateFBO");

		gl.checkError("CreateFBO");
	}

	/**
	 * Leaves the framebuffer bound and the viewport set to the texture's size; callers are
	 * responsible for rebinding afterwards.
	 */
	public void renderInto(GL_Wrapper gl, TextureData textureData)
	{
		// 36160 = GL_FRAMEBUFFER
		gl.bindFramebuffer(36160, frameBuffer[0]);
		gl.bindTexture(3553, textureData.texture[0]);
		// 36064 = GL_COLOR_ATTACHMENT0, 36096 = GL_DEPTH_ATTACHMENT
		gl.framebufferTexture2D(36160, 36064, 3553, textureData.texture[0], 0);
		gl.framebufferRenderbuffer(36160, 36096, 36161, renderBuffer[0]);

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
		 * Passing null allocates storage for the texture without uploading any texels.
		 */
		public void allocate(GL_Wrapper gl, int width, int height)
		{
			this.width = width;
			this.height = height;
			gl.genTextures(1, texture, 0);
			gl.bindTexture(3553, texture[0]);
			// linear filtering, repeat wrapping
			gl.texParameteri(3553, 10240, 9729);
			gl.texParameteri(3553, 10241, 9729);
			gl.texParameteri(3553, 10242, 10497);
			gl.texParameteri(3553, 10243, 10497);

			// RGBA, unsigned byte texels
			gl.texImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, null);
			gl.checkError("glDisableVertexAttribArray");
		}
	}
}
