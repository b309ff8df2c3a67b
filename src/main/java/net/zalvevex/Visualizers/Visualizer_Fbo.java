/*
 * Renders a full-screen shader into an offscreen RGBA texture, then hands that texture to the
 * scene's main framebuffer. init, or initFbo for subclasses that skip the base setup, does the
 * following: compiles the shader at shaderPath, uploads a two-triangle quad, looks up uMVP and
 * iTime, and builds the framebuffer and texture at the given size. Drawing is split in two. render
 * binds the framebuffer, makes the program current and sets time and matrix, which leaves room for
 * extra uniforms. drawQuad then issues the draw, returns to the default framebuffer and scene
 * viewport, and passes the texture on.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Visualizer_Fbo extends Visualizer {
    /**
     * Read when init or initFbo creates the ShaderReader, so subclasses must assign their own path
     * before calling either one.
     */
    public  String         shaderPath   = "/common/shaders/plasma.glsl";
    public  ShaderReader   shader;
    public  int            width;
    public  int            height;
    private int            mvpLocation;
    private int            timeLocation;
    /**
     * Two triangles covering clip space from -1 to 1 on x and y: six vertices of three floats
     * each.
     */
    private float[]        quadVertices = {
        -1.0f,-1.0f,0.0f,
         1.0f,-1.0f,0.0f,
        -1.0f, 1.0f,0.0f,
        -1.0f, 1.0f,0.0f,
         1.0f,-1.0f,0.0f,
         1.0f, 1.0f,0.0f
    };
    private ArrayBuffer    quadBuffer   = new ArrayBuffer();
    public int[] fbo = new int[1];
    public int[] texture = new int[1];
    final int[] spareIds=new int[1];

    @Override
    public void release(GL_Wrapper gl){
        shader.release(gl);
        gl.glDeleteFramebuffers(1, fbo, 0);
        gl.glDeleteTextures(1, texture, 0);
        quadBuffer.delete(gl);
        super.release(gl);
    }
    
    /**
     * Does the same setup as init but without the base Visualizer.init, for subclasses whose init
     * does not delegate to init here.
     */
    public void initFbo(GL_Wrapper gl, int width, int height) throws IOException{
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);

        // 18 floats at 4 bytes each make a 72-byte direct buffer; native byte order lets the GL
        // read the floats as written.
        ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(quadVertices);
        // Rewinding to 0 makes the upload start at the first vertex rather than after the last
        // put.
        fb.position(0);

        int aPos = gl.glGetAttribLocation(shader.program,"aPosition");
        quadBuffer.initAt(gl,fb,aPos,3,0);

        mvpLocation   = gl.glGetUniformLocation(shader.program,"uMVP");
        timeLocation  = gl.glGetUniformLocation(shader.program,"iTime");

        this.width  = width;
        this.height = height;
        
        gl.glGenFramebuffers(1,fbo,0);
        gl.glBindFramebuffer(gl.FRAMEBUFFER, fbo[0]);
        gl.glGenTextures(1, texture, 0);
        gl.glBindTexture(gl.TEXTURE_2D, texture[0]);
        gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_MAG_FILTER, gl.LINEAR);
        gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_MIN_FILTER, gl.LINEAR);
        gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_WRAP_S, gl.CLAMP_TO_EDGE);
        gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_WRAP_T, gl.CLAMP_TO_EDGE);
        // Storage is allocated without pixel data; the shader pass fills it.
        gl.glTexImage2D(gl.TEXTURE_2D,0,gl.RGBA,width,height,0,gl.RGBA,gl.UNSIGNED_BYTE,null);
        gl.glFramebufferTexture2D(gl.FRAMEBUFFER,gl.COLOR_ATTACHMENT0,gl.TEXTURE_2D,texture[0],0);
        gl.checkGlError("Acculation_FBO.init");
        gl.checkFramebufferStatus();
        gl.checkGlError("RoundedSquareShape.init");
    }
    
    
    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene){
        // Drawing targets the offscreen texture at its own size, not the scene viewport.
        gl.glBindFramebuffer(gl.FRAMEBUFFER, fbo[0]);
        gl.glViewport(0, 0, width, height);
        
        
        // The program is made current here so that uniform calls made after this, here or in a
        // subclass, apply to it.
        gl.glUseProgram(shader.program);
        quadBuffer.setPointer(gl,0);
        // Milliseconds become seconds; for example, 2500 ms gives 2.5.
        gl.glUniform1f(timeLocation,scene.elapsedMillis/1000f);
        // The identity matrix leaves the quad's clip-space positions unchanged.
        gl.glUniformMatrix4fv(mvpLocation,1,false,GL_Matrix.identity(),0);
    }
    
    /**
     * Runs the base Visualizer.init, then the same steps as initFbo.
     */
    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException{
        super.init(gl,scene,width,height);
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);

        ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(quadVertices);
        fb.position(0);

        int aPos = gl.glGetAttribLocation(shader.program,"aPosition");
        quadBuffer.initAt(gl,fb,aPos,3,0);

        mvpLocation   = gl.glGetUniformLocation(shader.program,"uMVP");
        timeLocation  = gl.glGetUniformLocation(shader.program,"iTime");

        this.width  = width;
        this.height = height;
        
        gl.glGenFramebuffers(1,fbo,0);
        gl.glBindFramebuffer(gl.FRAMEBUFFER, fbo[0]);
        gl.glGenTextures(1, texture, 0);
        gl.glBindTexture(gl.TEXTURE_2D, texture[0]);
        gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_MAG_FILTER, gl.LINEAR);
        gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_MIN_FILTER, gl.LINEAR);
        gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_WRAP_S, gl.CLAMP_TO_EDGE);
        gl.glTexParameteri(gl.TEXTURE_2D,gl.TEXTURE_WRAP_T, gl.CLAMP_TO_EDGE);
        gl.glTexImage2D(gl.TEXTURE_2D,0,gl.RGBA,width,height,0,gl.RGBA,gl.UNSIGNED_BYTE,null);
        gl.glFramebufferTexture2D(gl.FRAMEBUFFER,gl.COLOR_ATTACHMENT0,gl.TEXTURE_2D,texture[0],0);
        gl.checkGlError("Acculation_FBO.init");
        gl.checkFramebufferStatus();
        gl.checkGlError("RoundedSquareShape.init");
    }
    
    public void drawQuad(GL_Wrapper gl, AudioLab_Scene scene){
        
        // Six vertices form two triangles, drawn with the program, pointer and uniforms set up by
        // render and by any subclass.
        gl.glDrawArrays(gl.TRIANGLES,0,6);
        this.quadBuffer.disable(gl);
        gl.checkGlError("RoundedSquareShape.draw");
        // Unbinding the offscreen framebuffer before the copy keeps the texture from being both
        // source and render target, and the viewport goes back to the scene's size.
        gl.glBindFramebuffer(gl.FRAMEBUFFER,0);
        gl.checkGlError("RoundedSquareShape.draw");
        gl.glViewport(0, 0, scene.viewportWidth, scene.viewportHeight);
        gl.checkGlError("RoundedSquareShape.draw");
        // copy the offscreen texture to the scene's output
        scene.mainFbo.drawTexture(gl,this.texture[0]);
        gl.checkGlError("RoundedSquareShape.draw");
        gl.checkGlError("RoundedSquareShape.draw");
    }
    
}
