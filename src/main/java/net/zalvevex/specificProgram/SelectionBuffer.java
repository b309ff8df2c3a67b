/*
 * Keeps an unsigned-integer texture attached as colour attachment 1 of the currently bound
 * framebuffer and reads one pixel of it back as a selection id. initFramebuffer must run while the
 * target framebuffer is bound, and readSelection then returns the first integer component stored
 * at a window pixel.
 */
package net.zalvevex.specificProgram;

import android.opengl.GLES31;

import java.nio.IntBuffer;

public class SelectionBuffer {
    /**
     * Holds the texture name filled in by genTexturesInto, not a framebuffer object.
     */
    public int[] framebuffer = new int[1];



    public void init(GL_Wrapper gl){

    }

    public void initFramebuffer(GL_Wrapper gl, int width, int height){

        gl.genTexturesInto( 1, framebuffer, 0);
        gl.bindTexture( gl.GL_TEXTURE_2D, framebuffer[0]);

        // Integer textures cannot be filtered, so NEAREST is needed for the texture to be
        // complete.
        gl.setTexParameteri( gl.GL_TEXTURE_2D, gl.GL_TEXTURE_MAG_FILTER, gl.GL_NEAREST);
        gl.setTexParameteri( gl.GL_TEXTURE_2D, gl.GL_TEXTURE_MIN_FILTER, gl.GL_NEAREST);
        gl.setTexParameteri( gl.GL_TEXTURE_2D, gl.GL_TEXTURE_WRAP_S, gl.GL_CLAMP_TO_EDGE);
        gl.setTexParameteri( gl.GL_TEXTURE_2D, gl.GL_TEXTURE_WRAP_T, gl.GL_CLAMP_TO_EDGE);

        // single unsigned integer channel holding the selection id
        gl.texImage2D( gl.GL_TEXTURE_2D, 0, GLES31.GL_R32UI, width, height, 0, GLES31.GL_RED_INTEGER, gl.GL_UNSIGNED_INT, null);
        // Attaches to whatever framebuffer is bound to GL_FRAMEBUFFER at call time. The null data
        // passed above leaves the contents undefined until something is drawn.
        gl.framebufferTexture2D(gl.GL_FRAMEBUFFER, GLES31.GL_COLOR_ATTACHMENT1, gl.GL_TEXTURE_2D, framebuffer[0], 0);
        gl.checkError("SelectionBuffer.InitFramebuffer()");

    }

    public int readSelection(GL_Wrapper gl, int x, int y){
        IntBuffer r = IntBuffer.allocate(4);

        // Selects attachment 1 of the current read framebuffer as the pixel source. x and y are
        // window coordinates with the origin at the bottom left.
        GLES31.glReadBuffer(GLES31.GL_COLOR_ATTACHMENT1);
        gl.checkError("CA");

        // Reads one pixel; the buffer holds four ints because RGBA_INTEGER reads return four
        // components, but only the first holds the id.
        GLES31.glReadPixels(x,y,
                1,1, GLES31.GL_RGBA_INTEGER, gl.GL_UNSIGNED_INT,r);

        gl.checkError("RP");
        // Logs the id, the coordinates and the fourth component of the read.
        System.out.println(String.format("Selection %d %d %d %d", r.get(0), x, y, r.get(3)));

        return r.get(0);
    }
}
