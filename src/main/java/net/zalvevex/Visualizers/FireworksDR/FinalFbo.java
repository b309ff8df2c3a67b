/*
 * Sets up an offscreen framebuffer whose render target is one 512x512 texture. create must run
 * before attach. create generates the framebuffer name and fills texture slot 0. attach reads
 * framebuffers[0] and textures[0] to bind the texture as the colour target, size the viewport to
 * it and clear it. TextureData holds one generated texture id with its size, and its type argument
 * picks which format triple goes to texImage2D.
 */
package net.zalvevex.Visualizers.FireworksDR;

import net.zalvevex.specificProgram.GL_Wrapper;

public class FinalFbo {

    /**
     * Holds the single framebuffer name that genFramebuffers writes in create.
     */
    int[] framebuffers = new int[1];
    int[] spareIds = new int[2];
    /**
     * Only slot 0 is ever filled, by create; attach dereferences it, so calling attach before
     * create throws a NullPointerException.
     */
    TextureData[] textures = new TextureData[5];


    public void attach(GL_Wrapper gl, TextureData fireTextureData, TextureData smokeTextureData, TextureData flareTextureData) {
        //GET FBO READY
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, framebuffers[0]);
        // Attaches mip level 0 of texture slot 0 as colour attachment 0 of the bound framebuffer.
        gl.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_COLOR_ATTACHMENT0, GL_Wrapper.GL_TEXTURE_2D, textures[0].ids[0], 0);
        gl.checkFramebufferStatus();

        //SET VIEWPORT AND CLEAR
        gl.viewport(0, 0, textures[0].width, textures[0].height);
        // Clearing to alpha 0 leaves the texture transparent wherever nothing is drawn afterwards.
        gl.clearColor(0 / 255.0f, 0 / 255.0f, 0 / 255.0f, 0.0f);
        gl.clear(17664);

        gl.checkError("CreateFBO");
    }

    public void create(GL_Wrapper gl, boolean widthChanged) {
        // Each call generates a fresh framebuffer name and a fresh texture, replacing whatever
        // framebuffers[0] and textures[0] held.
        gl.genFramebuffers(1, framebuffers, 0);


        //RECREATE FROM SCRATCH
        {
            textures[0] = new TextureData();
            textures[0].init(gl, 512, 512, 0);
        }


        gl.checkError("CreateFBO");
    }

    public static class TextureData {

        public int width, height ;
        public int[] ids = new int[1];

        /**
         * Stores the size first so attach can size the viewport. It then generates and binds a
         * texture with linear filtering and repeat wrapping, and allocates storage with null
         * pixels, so the contents are undefined until something renders into it.
         */
        public void init(GL_Wrapper gl, int width, int height, int type) {
            this.width = width;
            this.height = height;

            gl.genTextures(1, ids, 0);



            gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, ids[0]);
            gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
            gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
            gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_REPEAT);
            gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_REPEAT);

            // type 0: RGBA bytes, type 1: half-float RGBA, anything else: float depth
            int internalformat,format,type2;
            // Any type other than 0 or 1 falls through to the last branch.
            if(type == 0){
                gl.checkError("glDisableVertexAttribArray");
                internalformat = 6408;
                format = 6408;
                type2 = 5121;
            }
            else if(type == 1){
                gl.checkError("glDisableVertexAttribArray");
                internalformat = 34836;
                format = 6408;
                type2 = 5126;
            }
            else
            {
                gl.checkError("glDisableVertexAttribArray");
                internalformat = 36012;
                format = 6402;
                type2 = 5126;
            }
            gl.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, internalformat, width, height, 0, format, type2, null);
            gl.checkError("glDisableVertexAttribArray");
            gl.checkError("glDisableVertexAttribArray");
        }

    }


}
