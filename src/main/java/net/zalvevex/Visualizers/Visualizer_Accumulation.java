/*
 * Keeps two same-sized RGBA textures behind one framebuffer, so one can be drawn into while the
 * other holds the previous result. init creates the framebuffer and both textures, then leaves the
 * framebuffer bound with textures[0] attached. bindWrite and bindRead bind the same framebuffer
 * and differ only in which texture they attach, chosen by flip. A caller draws after bindWrite,
 * reads textures[flip^1], and calls swap between frames.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Visualizer_Accumulation extends Visualizer {
    public int width;
    public int height;
    public int[] fbo     = new int[1];
    public int[] textures= new int[2];
    /**
     * Index (0 or 1) of the texture that bindWrite attaches; bindRead uses the other one.
     */
    public int   flip    = 0;
    
    /**
     * XOR with 1 turns 0 into 1 and 1 into 0, so repeated calls alternate between the two
     * textures.
     */
    public void swap(){flip ^=1;}
    
    @Override
    public void release(GL_Wrapper gl){
        gl.glDeleteFramebuffers(1, fbo, 0);
        gl.glDeleteTextures(2, textures, 0);
        super.release(gl);
    }

    @Override
    public void init(GL_Wrapper gl,AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException{
        super.init(gl, scene,width,height);
        this.width =width;
        this.height=height;
        
        gl.glBindFramebuffer(gl.FRAMEBUFFER,0);
        gl.glGenFramebuffers(1,fbo,0);
        gl.glBindFramebuffer(gl.FRAMEBUFFER,fbo[0]);
        
        gl.glGenTextures(2,textures,0);
        for(int i=0;i<2;i++){
            gl.glBindTexture(gl.TEXTURE_2D,textures[i]);
            gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_MAG_FILTER, gl.LINEAR);
            gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_MIN_FILTER, gl.LINEAR);
            gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_WRAP_S, gl.CLAMP_TO_EDGE);
            gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_WRAP_T, gl.CLAMP_TO_EDGE);
            // Passing null allocates width by height storage without uploading pixels, so the
            // contents stay undefined until something is drawn.
            gl.glTexImage2D(gl.TEXTURE_2D,0,gl.RGBA,width,height,0,gl.RGBA,gl.UNSIGNED_BYTE,null);
        }
        // textures[0] is attached so the completeness check below has a colour attachment to test.
        gl.glFramebufferTexture2D(gl.FRAMEBUFFER,gl.COLOR_ATTACHMENT0,gl.TEXTURE_2D,textures[0],0);
        gl.checkGlError("Acculation_FBO.init");
        gl.checkFramebufferStatus();
    }
    public void bindWrite(GL_Wrapper gl){
        gl.glBindFramebuffer(gl.FRAMEBUFFER,fbo[0]);
        // With only one framebuffer, re-attaching on each call is what redirects output; with flip
        // 1, drawing lands in textures[1].
        gl.glFramebufferTexture2D(gl.FRAMEBUFFER,gl.COLOR_ATTACHMENT0,gl.TEXTURE_2D,textures[flip],0);
        gl.checkFramebufferStatus();
        gl.glViewport(0, 0, width, height);
        gl.checkGlError("AutoCorrelation_Visualizer.setFbo");
        
    }
    public void bindRead(GL_Wrapper gl){
        gl.glBindFramebuffer(gl.FRAMEBUFFER, fbo[0]);
        // attach the texture not currently being written
        gl.glFramebufferTexture2D(gl.FRAMEBUFFER, gl.COLOR_ATTACHMENT0, gl.TEXTURE_2D, textures[flip^1],0);
        gl.checkFramebufferStatus();
        gl.glViewport(0, 0, width, height);
        gl.checkGlError("AutoCorrelation_Visualizer.drawToAcc");
    }
    
}
