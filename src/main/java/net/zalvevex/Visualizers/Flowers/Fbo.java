/*
 * Sets up an offscreen render target. create makes one framebuffer object plus a 512x512 depth
 * renderbuffer, and renderTo binds that framebuffer, attaches a TextureData texture as its colour
 * target and the renderbuffer as its depth target, then clears both. TextureData owns the colour
 * texture: allocate must run before it is passed to renderTo, and release frees it again.
 */
package net.zalvevex.Visualizers.Flowers;

import net.zalvevex.specificProgram.GL_Wrapper;

public class Fbo {
    /**
     * One-element arrays, because the gen calls write each new GL name into an array at an offset.
     */
    int[] framebufferId=new int[1];
    int[] renderbufferId=new int[1];
    public void create(GL_Wrapper gl)
    {
        gl.genFramebuffers(1,framebufferId,0);
        gl.genRenderbuffers(1, renderbufferId, 0);
        gl.checkError("CreateFBO");
        gl.bindRenderbuffer(GL_Wrapper.GL_RENDERBUFFER, renderbufferId[0]);
        gl.checkError("CreateFBO");
        // 512x512 depth storage (GL_DEPTH_COMPONENT16)
        gl.renderbufferStorage(GL_Wrapper.GL_RENDERBUFFER, GL_Wrapper.GL_DEPTH_COMPONENT16, 512, 512);
        gl.checkError("CreateFBO");
        gl.checkError("CreateFBO");
    }
    public void renderTo(GL_Wrapper wrapper, TextureData madeTexture)
    {
        // The framebuffer stays bound after this returns, so every following draw lands in the
        // texture until the caller binds another framebuffer; the viewport likewise stays at the
        // texture size.
        wrapper.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, framebufferId[0]);
        wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, madeTexture.textureHandle[0]);
        // colour goes to the texture (GL_COLOR_ATTACHMENT0)
        wrapper.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_COLOR_ATTACHMENT0, GL_Wrapper.GL_TEXTURE_2D, madeTexture.textureHandle[0], 0);
        // depth goes to the renderbuffer (GL_DEPTH_ATTACHMENT)
        wrapper.framebufferRenderbuffer(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_DEPTH_ATTACHMENT, GL_Wrapper.GL_RENDERBUFFER, renderbufferId[0]);
        wrapper.checkFramebufferStatus();
        wrapper.setViewport(0, 0, madeTexture.width, madeTexture.height);
        // Transparent black, so areas nothing is drawn into keep alpha 0.
        wrapper.setClearColorArray(new float[]{0, 0, 0, 0});
        wrapper.clear(17664); // GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT
    }
    public static class TextureData
    {
        public int width,height;
        public int[] textureHandle = new int[1];
        public void release(GL_Wrapper wrapper)
        {
            // A handle of 0 means no texture, and resetting it to 0 after deleting makes a second
            // release do nothing.
            if (textureHandle[0]!=0)
            {
                wrapper.deleteTextures(1, textureHandle, 0);
                textureHandle[0]=0;
            }
        }
        public void allocate(GL_Wrapper wrapper, int width, int height) {
            this.width = width;
            this.height = height;
            wrapper.genTexturesInto(1, textureHandle, 0);
            wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureHandle[0]);
            // Linear filtering without mipmaps keeps the texture usable with only level 0 defined;
            // clamp to edge also lets OpenGL ES 2.0 accept sizes that are not powers of two.
            wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
            wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
            wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
            wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
            // empty RGBA / unsigned byte storage
            wrapper.texImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_RGBA, width, height, 0, GL_Wrapper.GL_RGBA, GL_Wrapper.GL_UNSIGNED_BYTE, null);
            wrapper.checkError("glDisableVertexAttribArray");

        }
    }
}
