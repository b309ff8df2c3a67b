package net.zalvevex.Visualizers.InBloom;

import net.zalvevex.specificProgram.GL_Wrapper;

 /**
  * A single framebuffer with a 1024x1024 depth renderbuffer. Every texture passed to
  * renderToTexture is drawn through it, so textures larger than 1024 would not get depth for their
  * whole area.
  */
 public class Fbo {
        int[] framebuffers = new int[1];
        int[] depthBuffers = new int[1];

        /**
         * This must run before renderToTexture, because it creates the framebuffer and depth
         * renderbuffer names that renderToTexture binds.
         */
        public void init(GL_Wrapper gl) {
            gl.genFramebuffers(1, framebuffers, 0);
            gl.genRenderbuffers(1, depthBuffers, 0);
            gl.checkGlError("CreateFBO");
            gl.bindRenderbuffer(36161, depthBuffers[0]);

            gl.checkGlError("CreateFBO");

            // GL_RENDERBUFFER, GL_DEPTH_COMPONENT16 storage, fixed at 1024x1024 whatever the size
            // of the target texture.
            gl.renderbufferStorage(36161,
                    33189,
                    1024, 1024);
            gl.checkGlError("CreateFBO");

            gl.checkGlError("CreateFBO");
        }
        /**
         * Leaves the framebuffer bound, the viewport set to the texture size and both buffers
         * cleared. The caller must bind framebuffer 0 again before drawing to the screen.
         */
        public void renderToTexture(GL_Wrapper gl, TextureData textureData) {
            gl.bindFramebuffer(36160, framebuffers[0]);

            gl.bindTexture(3553, textureData.textureIds[0]);

            // Attaches the texture as GL_COLOR_ATTACHMENT0. This replaces whatever texture an
            // earlier call attached.
            gl.framebufferTexture2D(36160,
                    36064,
                    3553, textureData.textureIds[0], 0);

            // Attaches the shared depth renderbuffer as GL_DEPTH_ATTACHMENT.
            gl.framebufferRenderbuffer(36160,
                    36096,
                    36161,
                    depthBuffers[0]);

            // Check the completeness of our framebuffer
            gl.checkFramebufferStatus();

            // Drawing to our FBO
            gl.setViewport(0, 0, textureData.width, textureData.height);
            // GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT (0x4000 | 0x0100 = 17664).
            gl.clear(17664);
        }
        public static class TextureData {
            public int width;
            public int height;
            public int[] textureIds = new int[1];

            /**
             * Creates an RGBA8 texture with no initial pixel data, linear filtering and
             * clamp-to-edge wrapping, so it can be used as a render target.
             */
            public void allocate(GL_Wrapper gl, int width, int height) {
                this.width = width;
                this.height = height;

                gl.genTextures(1, textureIds, 0);
                gl.bindTexture(3553, textureIds[0]);
                gl.texParameteri( 3553,
                        10240, 9729);
                gl.texParameteri( 3553,
                        10241, 9729);
                gl.texParameteri( 3553,
                        10242, 33071);
                gl.texParameteri( 3553,
                        10243, 33071);
                // The null data pointer only reserves storage; the contents are undefined until
                // something renders into it.
                gl.texImage2D( 3553, 0, 6408,
                        width, height, 0,
                        6408, 5121, null);
                gl.checkGlError("glDisableVertexAttribArray");

            }
        }
    }
