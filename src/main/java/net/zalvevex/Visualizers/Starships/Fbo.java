/*
 * Builds an offscreen render target. allocate creates a framebuffer with a 16-bit depth
 * renderbuffer of the given size. attachTexture later hooks a TextureData colour texture into it,
 * sizes the viewport to that texture and clears both buffers. TextureData allocates an empty RGBA
 * texture of its own. Call allocate before attachTexture.
 */
package net.zalvevex.Visualizers.Starships;

import net.zalvevex.specificProgram.GL_Wrapper;

/**
 * Creates and saves IDs for a framebuffer and a depth renderbuffer; designed to use them as a pair.
 */
public class Fbo {
    /**
     * Holds the framebuffer name generated in allocate and bound again by attachTexture.
     */
    int[] textureIds = new int[1];
    /**
     * Holds the depth renderbuffer name attached to the framebuffer in allocate.
     */
    int[] framebufferIds = new int[1];


    public void release(GL_Wrapper gl) {
        gl.deleteRenderbuffers(1, framebufferIds, 0);
        gl.deleteFramebuffers(1, textureIds, 0);
    }

    public void allocate(GL_Wrapper gl, int w, int h) {
        // First create a framebuffer and bind it
        gl.genFramebuffers(1, textureIds, 0);
        gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, textureIds[0]);

        gl.genRenderbuffers(1, framebufferIds, 0);
        gl.checkError("CreateFBO");
        gl.bindRenderbuffer(GL_Wrapper.RENDERBUFFER, framebufferIds[0]);
        gl.checkError("CreateFBO");
        gl.renderbufferStorage(GL_Wrapper.RENDERBUFFER, GL_Wrapper.DEPTH_COMPONENT16, w, h);
        gl.framebufferRenderbuffer(GL_Wrapper.FRAMEBUFFER, GL_Wrapper.DEPTH_ATTACHMENT, GL_Wrapper.RENDERBUFFER, framebufferIds[0]);
        gl.checkError("CreateFBO");

        gl.checkError("CreateFBO");
    }

    public void attachTexture(GL_Wrapper gl, TextureData texture) {
        gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, textureIds[0]);
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, texture.textureIds[0]);

        // Attaching texture 0 first detaches whatever colour texture was there before the new one
        // is attached.
        gl.framebufferTexture2D(GL_Wrapper.FRAMEBUFFER, GL_Wrapper.COLOR_ATTACHMENT0, GL_Wrapper.TEXTURE_2D, 0, 0);

        gl.framebufferTexture2D(GL_Wrapper.FRAMEBUFFER, GL_Wrapper.COLOR_ATTACHMENT0, GL_Wrapper.TEXTURE_2D, texture.textureIds[0], 0);

        gl.checkFramebufferStatus();

        // The viewport follows the texture, so a 512 by 256 texture gives a viewport of 0, 0, 512,
        // 256.
        gl.setViewport(0, 0, texture.width, texture.height);

        gl.clear(GL_Wrapper.DEPTH_BUFFER_BIT | GL_Wrapper.COLOR_BUFFER_BIT);
    }

    public static class TextureData {
        public int width;
        public int height;
        public int[] textureIds = new int[1];

        public void release(GL_Wrapper gl) {
            // A zero id means nothing is allocated, so calling release twice deletes the texture
            // only once.
            if (textureIds[0] != 0) {
                gl.deleteTextures(1, textureIds, 0);
                textureIds[0] = 0;
            }
        }


        public void allocate(GL_Wrapper gl, int w, int h) {
            this.width = w;
            this.height = h;
            // generate a texture
            gl.genTexturesInto(1, textureIds, 0);
            gl.bindTexture(GL_Wrapper.TEXTURE_2D, textureIds[0]);

            gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MAG_FILTER, GL_Wrapper.LINEAR);
            gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MIN_FILTER, GL_Wrapper.LINEAR);
            gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_S, GL_Wrapper.CLAMP_TO_EDGE);
            gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_T, GL_Wrapper.CLAMP_TO_EDGE);

            // Passing null allocates w by h storage without uploading pixels; the contents stay
            // undefined until something renders into them.
            gl.texImage2D(GL_Wrapper.TEXTURE_2D, 0, GL_Wrapper.RGBA, w, h, 0, GL_Wrapper.RGBA, GL_Wrapper.UNSIGNED_BYTE, null);

            gl.checkError("glDisableVertexAttribArray");
        }
    }

}
