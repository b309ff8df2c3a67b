/*
 * Uses the same two-framebuffer ping-pong as the float variant, but each framebuffer also carries
 * its own 16-bit depth renderbuffer, so 3D geometry can be depth tested while it is drawn into the
 * accumulation target. init builds the colour texture and depth storage for each slot. bindWrite
 * binds fbos[flip] and clears only its depth, while bindRead binds the other slot. swap flips the
 * roles, and release deletes the framebuffers, renderbuffers and textures.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Visualizer_AccumulationDB extends Visualizer {
    public int width;
    public int height;
    public int[] fbos         = new int[2];
    public int[] textures     = new int[2];
    /**
     * One depth renderbuffer per framebuffer, indexed the same way as fbos and textures.
     */
    public int[] depthBuffers = new int[2];
    public int   flip         = 0;
    
    public void swap(){ flip ^=1; }

    @Override
    public void release(GL_Wrapper gl){
        gl.glDeleteFramebuffers(2,fbos,0);
        gl.glDeleteRenderbuffers(2,depthBuffers,0);
        gl.glDeleteTextures(2,textures,0);
    }
    
    @Override
    public void init(GL_Wrapper gl,AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException{
        super.init(gl, scene,width,height);
        this.width =width;
        this.height=height;
        
        gl.glBindFramebuffer(gl.FRAMEBUFFER,0);
        gl.glGenFramebuffers(2,fbos,0);
        gl.glGenTextures(2,textures,0);
        
        for(int i=0;i<2;i++){
            gl.glBindFramebuffer(gl.FRAMEBUFFER,fbos[i]);
            gl.glBindTexture(gl.TEXTURE_2D,textures[i]);
        
            gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_MAG_FILTER, gl.LINEAR);
            gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_MIN_FILTER, gl.LINEAR);
        
            gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_WRAP_S, gl.CLAMP_TO_EDGE);
            gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_WRAP_T, gl.CLAMP_TO_EDGE);
            gl.glTexImage2D(gl.TEXTURE_2D,0,gl.RGBA,width,height,0,gl.RGBA,gl.UNSIGNED_BYTE,null);
            gl.glFramebufferTexture2D(gl.FRAMEBUFFER,gl.COLOR_ATTACHMENT0,gl.TEXTURE_2D,textures[i],0);
        
            // DEPTH BUFFER
            gl.glGenRenderbuffers(1, depthBuffers, i);
            // The generate call above writes its id at offset i, so depthBuffers[i] belongs to
            // this slot; its storage gets the same width and height as the colour texture.
            gl.glBindRenderbuffer(gl.RENDERBUFFER, depthBuffers[i]);
            gl.glRenderbufferStorage(gl.RENDERBUFFER, gl.DEPTH_COMPONENT16, width, height);
            // Attaching to the currently bound fbos[i] pairs each framebuffer with its own depth
            // buffer.
            gl.glFramebufferRenderbuffer(gl.FRAMEBUFFER, gl.DEPTH_ATTACHMENT, gl.RENDERBUFFER, depthBuffers[i]);
        
            gl.checkFramebufferStatus();
            gl.checkGlError("Acculation_FBO.init");
        }
    }
    public void bindWrite(GL_Wrapper gl){
        gl.glBindFramebuffer(gl.FRAMEBUFFER, fbos[flip]);
        gl.glClearColor(0,0,0,0);
        // Only the depth bit is cleared, so colour from earlier frames stays in the target and new
        // drawing adds to it; the clear colour set just above plays no part in this call.
        gl.glClear(gl.DEPTH_BUFFER_BIT);
        gl.checkGlError("AutoCorrelation_Visualizer.setFbo");
        gl.checkFramebufferStatus();
        gl.glViewport(0, 0, width, height);
        gl.checkGlError("AutoCorrelation_Visualizer.setFbo");
    }
    public void bindRead(GL_Wrapper gl){
        // With flip 0 this binds fbos[1], the target that was written before the last swap.
        gl.glBindFramebuffer(gl.FRAMEBUFFER, fbos[flip^1]);
        gl.checkGlError("AutoCorrelation_Visualizer.setFbo");
        gl.checkFramebufferStatus();
        gl.glViewport(0, 0, width, height);
        gl.checkGlError("AutoCorrelation_Visualizer.drawToAcc");
    }
    
}
