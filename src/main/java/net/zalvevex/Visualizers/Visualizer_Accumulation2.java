/*
 * Double-buffers rendering with two framebuffers, each owning its own texture, so changing targets
 * takes a single bind rather than a re-attach. flip picks fbos[flip] for writing and fbos[flip^1]
 * for reading, and swap toggles it. floatMode is read only inside init, so it must be set before
 * init to get float textures instead of 8-bit RGBA.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Visualizer_Accumulation2 extends Visualizer {
    public int width;
    public int height;
    public int[] fbos        = new int[2];
    public int[] textures    = new int[2];
    public int   flip        = 0;
    public int   floatMode   = 0; // 0 for byte buffer, anything else for higher res floatbuffer variant
    
    /**
     * Toggles flip between 0 and 1, so the written and read buffers trade places.
     */
    public void swap()          {flip ^=1;}
    @Override
    public void release(GL_Wrapper gl){
        gl.glDeleteFramebuffers(2, fbos, 0);
        gl.glDeleteTextures(2, textures, 0);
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
            // Slot i's framebuffer is bound before the attach below, so textures[i] ends up on
            // fbos[i].
            gl.glBindFramebuffer(gl.FRAMEBUFFER,fbos[i]);
            gl.glBindTexture(gl.TEXTURE_2D,textures[i]);
            gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_MAG_FILTER, gl.NEAREST);
            gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_MIN_FILTER, gl.NEAREST);
            
            gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_MAG_FILTER, gl.LINEAR);
            gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_MIN_FILTER, gl.LINEAR);
            
            gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_WRAP_S, gl.CLAMP_TO_EDGE);
            gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_WRAP_T, gl.CLAMP_TO_EDGE);
            // 34836 is the RGBA32F internal format
            int mode1 = floatMode==0?gl.RGBA:34836;
            // With floatMode 0 the storage is RGBA bytes; any other value pairs the float internal
            // format with FLOAT data.
            int mode2 = floatMode==0?gl.UNSIGNED_BYTE:gl.FLOAT;
            gl.glTexImage2D(gl.TEXTURE_2D,0,mode1,width,height,0,gl.RGBA,mode2,null);
            gl.glFramebufferTexture2D(gl.FRAMEBUFFER,gl.COLOR_ATTACHMENT0,gl.TEXTURE_2D,textures[i],0);
            gl.checkFramebufferStatus();
        }
        gl.checkGlError("Acculation_FBO.init");
    }
    public void bindWrite(GL_Wrapper gl){
        gl.glBindFramebuffer(gl.FRAMEBUFFER,fbos[flip]);
        gl.glViewport(0, 0, width, height);
        gl.checkGlError("AutoCorrelation_Visualizer.setFbo");
        
    }
    public void bindRead(GL_Wrapper gl){
        // Binds the framebuffer that is not being written; for example, flip 0 binds fbos[1].
        gl.glBindFramebuffer(gl.FRAMEBUFFER, fbos[flip^1]);
        gl.glViewport(0, 0, width, height);
        gl.checkGlError("AutoCorrelation_Visualizer.drawToAcc");
    }
    
}
