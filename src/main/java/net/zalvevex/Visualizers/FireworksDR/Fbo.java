/*
 * Sets up an offscreen framebuffer with two colour textures and one depth texture, all 512 × 512.
 * create generates the framebuffer name and allocates the three textures. attachTextures binds the
 * framebuffer, attaches the textures, sets the draw buffers, sets the viewport to the texture size
 * and clears. release deletes the framebuffer and the textures. create must run before
 * attachTextures and release, since both read the textures array it fills.
 */
package net.zalvevex.Visualizers.FireworksDR;

import net.zalvevex.specificProgram.GL_Wrapper;

public class Fbo {

    /**
     * Holds one texture name and its size; a name of 0 marks it as not allocated or already
     * released, so a second release call deletes nothing.
     */
    public static class TextureData {
        public int textureIds[] = new int[1];
        public int width, height;

        public void release(GL_Wrapper gl_wrapper)
        {
            if (this.textureIds[0] != 0)
            {
                gl_wrapper.deleteTextures(1, this.textureIds, 0);
                this.textureIds[0] = 0;
            }
        }

        /**
         * Creates a linear-filtered, repeat-wrapped texture and reserves storage with no pixel
         * data (null). Formats 0 and 1 pick two colour layouts that differ in internal format and
         * data type. Any other value picks the depth layout and switches filtering to nearest.
         */
        public void allocate(GL_Wrapper gl_wrapper, int width, int height, int format) {

            int internalFormat;
            int pixelFormat;
            int dataType;

            this.width = width;
            this.height = height;

            // genTexturesInto overwrites textureIds[0], so allocating again without release drops
            // the earlier name.
            gl_wrapper.genTexturesInto(1, this.textureIds, 0);
            gl_wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, this.textureIds[0]);
            gl_wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
            gl_wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);

            gl_wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_REPEAT);
            gl_wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_REPEAT);

            if (format == 0) {
                gl_wrapper.checkError("glDisableVertexAttribArray");
                internalFormat = 6408;
                pixelFormat = 6408;
                dataType = 5121;
            } else if (format == 1) {
                gl_wrapper.checkError("glDisableVertexAttribArray");
                internalFormat = 34836;
                pixelFormat = 6408;
                dataType = 5126;
            } else {
                gl_wrapper.checkError("glDisableVertexAttribArray");
                // ES 3 cannot filter depth linearly (the texture would read as 0), so nearest.
                gl_wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_NEAREST);
                gl_wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_NEAREST);
                internalFormat = 6402;
                pixelFormat = 6402;
                dataType = 5123;
            }

            gl_wrapper.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, pixelFormat, dataType, null);
            gl_wrapper.checkError("glDisableVertexAttribArray");
            gl_wrapper.checkError("glDisableVertexAttribArray");
        }

    }

    int[] framebuffer = new int[1];
    int[] renderBuffers = new int[2];
    /**
     * Slots 0 and 1 are the colour attachments and slot 2 the depth attachment, in the order
     * create fills them.
     */
    TextureData[] textures = new TextureData[3];

    /**
     * Deletes the framebuffer, then each of the three textures; every slot has to have been filled
     * by create first.
     */
    public void release(GL_Wrapper gl_wrapper) {
        gl_wrapper.deleteFramebuffers(1, this.framebuffer, 0);
        for (int i = 0; i < this.textures.length; i++) {
            this.textures[i].release(gl_wrapper);
        }

    }

    /**
     * Attaches the three textures held in this object's textures array as colour attachment 0,
     * colour attachment 1 and depth. The framebuffer is left bound, so later draws go into these
     * textures until another framebuffer is bound.
     */
    public void attachTextures(GL_Wrapper gl_wrapper, TextureData colourAttachment0, TextureData colourAttachment1, TextureData depthAttachment) {
        gl_wrapper.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, this.framebuffer[0]);
        gl_wrapper.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_COLOR_ATTACHMENT0, GL_Wrapper.GL_TEXTURE_2D, this.textures[0].textureIds[0], 0);
        gl_wrapper.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_COLOR_ATTACHMENT1, GL_Wrapper.GL_TEXTURE_2D, this.textures[1].textureIds[0], 0);
        gl_wrapper.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_DEPTH_ATTACHMENT, GL_Wrapper.GL_TEXTURE_2D, this.textures[2].textureIds[0], 0);

        gl_wrapper.checkFramebufferStatus();

        int[] drawBuffers = {36064, 36065};
        gl_wrapper.drawBuffers(2, drawBuffers, 0);

        // The viewport follows texture 0's size, 512 × 512 after create, so rendering covers the
        // whole attachment.
        gl_wrapper.setViewport(0, 0, this.textures[0].width, this.textures[0].height);
        gl_wrapper.setClearColor(0, 0, 0, 0);
        // colour, depth and stencil buffer bits
        gl_wrapper.clear(17664);
        gl_wrapper.checkError("CreateFBO");
    }

    /**
     * texture_format is 0 for both colour textures, so they share one layout; the third texture is
     * given format 2 and so takes the depth branch of allocate.
     */
    public void create(GL_Wrapper gl_wrapper, boolean useHalfFloats)
    {
        int texture_format = 0;
        gl_wrapper.genFramebuffers(1, this.framebuffer,0);

            this.textures[0] = new TextureData();
            this.textures[0].allocate(gl_wrapper, 512, 512, texture_format);
            this.textures[1] = new TextureData();
            this.textures[1].allocate(gl_wrapper, 512, 512, texture_format);
            this.textures[2] = new TextureData();
            this.textures[2].allocate(gl_wrapper, 512, 512,2);

        gl_wrapper.checkError("CreateFBO");
    }
}
