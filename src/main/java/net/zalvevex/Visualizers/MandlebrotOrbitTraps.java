/*
 * Draws a time-driven full-screen shader effect into an offscreen texture, then copies that
 * texture to the scene's main framebuffer. init compiles the shader from shaderPath, uploads a
 * two-triangle quad and looks up the uMVP and iTime uniforms. It also creates a framebuffer whose
 * colour attachment is renderTexture at the size given to init; render uses all of these, so init
 * must run first.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class MandlebrotOrbitTraps extends Visualizer
{
    public ShaderReader shader;
    public int width;
    public int height;
    private int mvpLocation;
    private int timeLocation;
    public String shaderPath = "/common/shaders/mandlebrotorbittraps.glsl";

    /**
     * Two triangles covering clip space from -1 to 1; with the identity MVP they fill the whole
     * target.
     */
    private float[] quadVertices = new float[]
            {
                    -1, -1, 0,
                    1, -1, 0,
                    -1, 1, 0,
                    -1, 1, 0,

                    1, -1, 0,
                    1, 1, 0
            };
    private ArrayBuffer quadBuffer = new ArrayBuffer();

    public int[] framebuffer = new int[1];
    public int[] renderTexture = new int[1];

    @Override
    public void release(GL_Wrapper gl)
    {
        super.release(gl);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene)
    {
        super.render(gl, scene);

        //render to texture
        gl.glBindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, framebuffer[0]);
        // The viewport matches the texture size given to init; it is set back to the scene
        // viewport before drawing to screen.
        gl.glViewport(0, 0, width, height);
        {
            //1. Shader program
            gl.glUseProgram(shader.programId);
            //2. Vertex Buffer
            quadBuffer.setPointer(gl, 0);
            //3. Uniforms
            gl.glUniform1f(timeLocation, scene.elapsedMillis / 1000f);
            gl.glUniformMatrix4fv(mvpLocation, 1, false, GL_Matrix.identity(), 0);
            //4. State
            gl.glEnable(GL_Wrapper.GL_DEPTH_TEST);
            gl.glDisable(GL_Wrapper.GL_DEPTH_TEST);
            gl.glDisable(GL_Wrapper.GL_BLEND);
            //5. Draw
            gl.glDrawArrays(GL_Wrapper.GL_TRIANGLES, 0, 6);
            quadBuffer.disable(gl);

            gl.checkGlError("RoundedSquareShape.draw");
        }
        gl.glBindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
        gl.glViewport(0, 0, scene.viewportWidth, scene.viewportHeight);

        //render to screen
        scene.mainFbo.drawTexture(gl, renderTexture[0]);
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException
    {
        shader = new ShaderReader(shaderPath);
        shader.compile(gl);

        // Direct buffer in native byte order, 4 bytes per float, rewound to 0 so the upload reads
        // from the first vertex.
        ByteBuffer bBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer fBuffer = bBuffer.asFloatBuffer();
        fBuffer.put(quadVertices);
        ((Buffer) fBuffer).position(0);
        int position = gl.glGetAttribLocation(shader.programId, "aPosition");
        quadBuffer.initAt(gl, fBuffer, position, 3, 0);

        mvpLocation = gl.glGetUniformLocation(shader.programId, "uMVP");
        timeLocation = gl.glGetUniformLocation(shader.programId, "iTime");

        this.width = width;
        this.height = height;
        // The texture is allocated with no initial data at width by height RGBA and attached as
        // colour attachment 0, so drawing while this framebuffer is bound lands in it.
        gl.glGenFramebuffers(1, framebuffer, 0);
        gl.glBindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, framebuffer[0]);
        //Generate texture to render in to.
        gl.glGenTextures(1, renderTexture, 0);
        gl.glBindTexture(GL_Wrapper.GL_TEXTURE_2D, renderTexture[0]);
        gl.glTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.glTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.glTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        gl.glTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
        gl.glTexImage2D(GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_RGBA, width, height, 0, GL_Wrapper.GL_RGBA,
                GL_Wrapper.GL_UNSIGNED_BYTE, null);
        gl.glFramebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER,
                GL_Wrapper.GL_COLOR_ATTACHMENT0, GL_Wrapper.GL_TEXTURE_2D, renderTexture[0], 0);

        gl.checkGlError("Acculation_FBO.init");

        // Unbinding sends later drawing to the default framebuffer.
        gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, 0);

        gl.checkGlError("RoundedSquareShape.init");

        initialised = true;
    }
}
