/*
 * Keeps a pair of RGBA textures that share one framebuffer, so a pass can draw into one texture
 * while the other holds the earlier result. init must run before the bind methods, because it
 * stores the size, creates the framebuffer and both textures, and attaches texture 0. bindForDraw
 * attaches textures[currentIndex] and bindPrevious attaches the other texture. swap flips which
 * texture each of them picks.
 */
package net.zalvevex.commonProgram;

import net.zalvevex.specificProgram.GL_Wrapper;

public class Acculation_FBO {
    public int[] framebuffers = new int[1];
    public int[] textures = new int[2];
    /**
     * Always 0 or 1; the other texture is at currentIndex^1.
     */
    public int currentIndex = 0;
    public int width,height;

    public Acculation_FBO(){
    }
    public void swap(){
        // XOR with 1 toggles 0 to 1 and back, so the index stays inside textures.
        currentIndex ^=1;
    }
    public void bindForDraw(GL_Wrapper gl){
        gl.bindFramebuffer(gl.FRAMEBUFFER,framebuffers[0]);
        gl.framebufferTexture2D(gl.FRAMEBUFFER,gl.COLOR_ATTACHMENT0,gl.TEXTURE_2D,textures[currentIndex],0);
        // A status failure is printed and drawing still goes on.
        try{
            gl.checkFramebufferStatus();
        }catch (Exception e){
            e.printStackTrace();
        }
        gl.setViewport(0,0, this.width,this.height);

        gl.checkError("AutoCorrelation_Visualizer.setFbo");
    }
    public void bindPrevious(GL_Wrapper gl){
        gl.bindFramebuffer(gl.FRAMEBUFFER,framebuffers[0]);
        // currentIndex^1 picks the texture bindForDraw does not use; for example, currentIndex 0
        // attaches textures[1].
        gl.framebufferTexture2D(gl.FRAMEBUFFER,gl.COLOR_ATTACHMENT0,gl.TEXTURE_2D,textures[currentIndex^1],0);
        try{
            gl.checkFramebufferStatus();
        }catch (Exception e){
            e.printStackTrace();
        }
        gl.setViewport(0,0, this.width,this.height);
        gl.checkError("AutoCorrelation_Visualizer.drawToAcc");
    }
    public void init(GL_Wrapper gl,int width, int height){
        this.width=width;
        this.height=height;
        gl.bindFramebuffer(gl.FRAMEBUFFER, 0);
        gl.genFramebuffers(1,framebuffers,0);
        gl.bindFramebuffer(gl.FRAMEBUFFER,framebuffers[0]);
        gl.genTexturesInto(2,textures,0);
        for(int t=0;t<2;t++){
            gl.bindTexture(gl.TEXTURE_2D, textures[t]);
            gl.setTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_MAG_FILTER, gl.LINEAR);
            gl.setTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_MIN_FILTER, gl.LINEAR);
            gl.setTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_WRAP_S, gl.CLAMP_TO_EDGE);
            gl.setTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_WRAP_T, gl.CLAMP_TO_EDGE);

            // The null data allocates width by height storage without uploading pixels.
            gl.texImage2D(gl.TEXTURE_2D, 0,gl.RGBA, width, height, 0, gl.RGBA, gl.UNSIGNED_BYTE, null);

        }



        gl.framebufferTexture2D(gl.FRAMEBUFFER, gl.COLOR_ATTACHMENT0, gl.TEXTURE_2D, textures[0], 0);

        gl.checkError("Acculation_FBO.init");
        // Unlike the bind methods, init does not catch anything thrown by this status check.
        gl.checkFramebufferStatus();

    }


}
