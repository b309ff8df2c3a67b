/*
 * Redirects drawing into a texture by pairing one framebuffer with a depth renderbuffer. init must
 * run once first to create both objects, and TextureData.allocate creates each colour texture.
 * renderToTexture then attaches that texture and the depth buffer, sets the viewport to the
 * texture size and clears it. It leaves the framebuffer bound, so later draws land in the texture
 * until the caller binds framebuffer 0 again. One Fbo serves many textures because each call
 * replaces the colour attachment.
 */
package net.zalvevex.Visualizers.InBloom;

import net.zalvevex.specificProgram.GL_Wrapper;

 public class Fbo {
        /**
         * Single-element arrays because the gen and delete calls write and read object names
         * through an array plus offset.
         */
        int[] framebuffers = new int[1];
        int[] depthBuffers = new int[1];

        public void init(GL_Wrapper gl) {
            gl.genFramebuffers(1, framebuffers, 0);
            gl.genRenderbuffers(1, depthBuffers, 0);
            gl.checkGlError("CreateFBO");
            gl.bindRenderbuffer(GL_Wrapper.GL_RENDERBUFFER, depthBuffers[0]);

            gl.checkGlError("CreateFBO");

            // Depth storage is fixed at 1024x1024, whatever size the attached texture has.
            gl.renderbufferStorage(GL_Wrapper.GL_RENDERBUFFER,
                    GL_Wrapper.GL_DEPTH_COMPONENT16,
                    1024, 1024);
            gl.checkGlError("CreateFBO");

            gl.checkGlError("CreateFBO");
        }
        public void renderToTexture(GL_Wrapper gl, TextureData textureData) {
            // The binding stays in effect after return; callers switch back with
            // bindFramebuffer(GL_FRAMEBUFFER, 0).
            gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, framebuffers[0]);

            gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureData.textureIds[0]);

            gl.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER,
                    GL_Wrapper.GL_COLOR_ATTACHMENT0,
                    GL_Wrapper.GL_TEXTURE_2D, textureData.textureIds[0], 0);

            gl.framebufferRenderbuffer(GL_Wrapper.GL_FRAMEBUFFER,
                    GL_Wrapper.GL_DEPTH_ATTACHMENT,
                    GL_Wrapper.GL_RENDERBUFFER,
                    depthBuffers[0]);

            // Check the completeness of our framebuffer
            gl.checkFramebufferStatus();

            // Drawing to our FBO
            gl.setViewport(0, 0, textureData.width, textureData.height);
            gl.clear(17664);
        }
        /**
         * A colour texture name plus the size that renderToTexture uses for its viewport.
         */
        public static class TextureData {
            public int width;
            public int height;
            public int[] textureIds = new int[1];

            /**
             * Creates an RGBA texture with one byte per channel, linear filtering and edge
             * clamping. Passing null reserves storage without filling it, so 256x256 reserves
             * 262144 bytes.
             */
            public void allocate(GL_Wrapper gl, int width, int height) {
                this.width = width;
                this.height = height;

                gl.genTextures(1, textureIds, 0);
                gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIds[0]);
                gl.texParameteri( GL_Wrapper.GL_TEXTURE_2D,
                        GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
                gl.texParameteri( GL_Wrapper.GL_TEXTURE_2D,
                        GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
                gl.texParameteri( GL_Wrapper.GL_TEXTURE_2D,
                        GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
                gl.texParameteri( GL_Wrapper.GL_TEXTURE_2D,
                        GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
                gl.texImage2D( GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_RGBA,
                        width, height, 0,
                        GL_Wrapper.GL_RGBA, GL_Wrapper.GL_UNSIGNED_BYTE, null);
                gl.checkGlError("glDisableVertexAttribArray");

            }
        }
    }
