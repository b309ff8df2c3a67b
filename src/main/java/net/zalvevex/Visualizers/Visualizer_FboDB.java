/*
 * An offscreen render target with a colour texture and a 32-bit float depth renderbuffer, for
 * content drawn with depth testing before it is shown. init compiles the fbosquare shader, uploads
 * the full-screen quad, looks up uMVP, iTime and uTexture, and builds the framebuffer at the given
 * size. A caller binds the target with bindFbo and draws. It then calls drawQuad, which switches
 * back to the default framebuffer and scene viewport, binds the texture on unit 0 and passes it to
 * the scene's main framebuffer.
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

public class Visualizer_FboDB extends Visualizer {
    /**
     * Read once in init to build the ShaderReader; changing it later has no effect unless init
     * runs again.
     */
    public  String         shaderPath   = "/common/shaders/fbosquare.glsl";
    public  ShaderReader   shader;
    public  int            width;
    public  int            height;
    private int            mvpLocation;
    private int            timeLocation;
    /**
     * Location of the uTexture sampler; drawQuad sets it to texture unit 0.
     */
    private int            textureLocation;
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
    /**
     * Depth storage for the framebuffer, allocated at the same width and height as the colour
     * texture.
     */
    public int[] depthBuffer = new int[1];
    final int[] spareIds=new int[1];

    @Override
    public void release(GL_Wrapper gl){
        super.release(gl);
        gl.glDeleteFramebuffers(1,fbo,0);
        gl.glDeleteTextures(1, texture, 0);
        gl.glDeleteRenderbuffers(1,depthBuffer,0);
        quadBuffer.delete(gl);
        
    }
    
    
    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene){
        // drawing is done separately through bindFbo and drawQuad
    }
    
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

        mvpLocation      = gl.glGetUniformLocation(shader.program,"uMVP");
        timeLocation     = gl.glGetUniformLocation(shader.program,"iTime");
        textureLocation  = gl.glGetUniformLocation(shader.program,"uTexture");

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
        // Colour storage with no initial data; whatever is drawn after bindFbo fills it.
        gl.glTexImage2D(gl.TEXTURE_2D,0,gl.RGBA,width,height,0,gl.RGBA,gl.UNSIGNED_BYTE,null);
        
        // depth buffer (36012 is the DEPTH_COMPONENT32F format)
        gl.glGenRenderbuffers(1, depthBuffer, 0);
        gl.glBindRenderbuffer(gl.RENDERBUFFER, depthBuffer[0]);
        gl.glRenderbufferStorage(gl.RENDERBUFFER, 36012, width, height);
        // fbo[0] is still bound from above, so the depth attachment goes on this framebuffer.
        gl.glFramebufferRenderbuffer(gl.FRAMEBUFFER, gl.DEPTH_ATTACHMENT, gl.RENDERBUFFER, depthBuffer[0]);

        //attach colour
        gl.glFramebufferTexture2D(gl.FRAMEBUFFER,gl.COLOR_ATTACHMENT0,gl.TEXTURE_2D,texture[0],0);

        gl.checkGlError("Acculation_FBO.init");
        gl.checkFramebufferStatus();
        gl.checkGlError("RoundedSquareShape.init");
    }
    
    /**
     * Leaves the offscreen framebuffer bound at its own size, so anything drawn before drawQuad
     * goes into texture[0] and its depth buffer; colour and depth are not cleared here.
     */
    public void bindFbo(GL_Wrapper gl){
        gl.glBindFramebuffer(gl.FRAMEBUFFER, fbo[0]);
        gl.glViewport(0, 0, width, height);
    }
    
    public void drawQuad(GL_Wrapper gl, AudioLab_Scene scene){
        // The default framebuffer is bound before texture[0] is used, so the texture is not also
        // the render target.
        gl.glBindFramebuffer(gl.FRAMEBUFFER,0);
        gl.glViewport(0, 0, scene.viewportWidth, scene.viewportHeight);
        
        gl.glUseProgram(shader.program);
        quadBuffer.setPointer(gl,0);
        
        // Unit 0 matches the value given to uTexture below.
        gl.glActiveTexture(gl.TEXTURE0);
        gl.checkGlError("glUseProgram");
        gl.glBindTexture(gl.TEXTURE_2D,texture[0]);
        gl.checkGlError("glUseProgram");
        gl.glUniform1i(textureLocation,0);
        
        gl.glUniformMatrix4fv(mvpLocation,1,false,GL_Matrix.identity(),0);
        // The vertex attribute is disabled again before the texture goes to the main framebuffer.
        this.quadBuffer.disable(gl);
        
        scene.mainFbo.drawTexture(gl,this.texture[0]);
        gl.checkGlError("RoundedSquareShape.draw");
    }
    
}
