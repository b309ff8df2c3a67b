/*
 * Draws a texture over a square using shaders compiled from inline GLSL. init compiles and links
 * the program, uploads four corner vertices and caches the MVP and sampler locations. draw binds
 * the given texture on unit 0, sets the matrix, and draws the square as a blended triangle strip.
 * init must precede draw and dispose, since all three use the program and vertex buffer it
 * creates.
 */
package net.zalvevex.Visualizers.Starships;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;

public class SquareTextureShape
{
    private int program;
    private int vertexShader;
    private int fragmentShader;
    private int mvpLocation;
    private int textureLocation;


    /**
     * Ordered bottom-left, bottom-right, top-left, top-right, the order a four-vertex triangle
     * strip needs to cover the square.
     */
    private float[] quadVertices =
                {
                    -1.0f, -1.0f, 0.0f,
                    1.0f, -1.0f, 0.0f,
                    -1.0f, 1.0f, 0.0f,
                    1.0f, 1.0f, 0.0f,
                };

    /**
     * Not read or written by the methods here.
     */
    public int[] textureIds = new int[1];
    ArrayBuffer vertexBuffer = new ArrayBuffer();

    public void init(GL_Wrapper wrapper)
    {
        // vUV maps each position from -1..1 to 0..1, so corner (-1,-1) samples UV (0,0) and (1,1)
        // samples (1,1).
        String vertexCode = "#ifdef GL_ES \n" +
                "precision mediump float; \n" +
                "precision mediump int; \n" +
                "#endif \n" +
                "attribute vec3 aPosition; " +
                "varying vec2 vUV; " +
                "uniform mat4 uMVP; " +
                "void main(){ " +
                "\tgl_Position =  uMVP * vec4(aPosition,1.0); " +
                "\tvUV = (aPosition.xy+vec2(1.0,1.0))/2.0; " +
                "} ";

        vertexShader = wrapper.compileShader(vertexCode,GL_Wrapper.GL_VERTEX_SHADER);
        wrapper.checkVertexShader(vertexShader);

        String fragmentCode = "#ifdef GL_ES \n" +
                "precision mediump float; \n" +
                "precision mediump int; \n" +
                "#endif \n" +
                "varying vec2 vUV; " +
                "uniform sampler2D uRenderedTexture; " +
                "void main(void){ " +
                "    gl_FragColor = texture2D( uRenderedTexture, vUV ) ; " +
                "} ";

        fragmentShader = wrapper.compileShader(fragmentCode,GL_Wrapper.GL_FRAGMENT_SHADER);
        wrapper.checkVertexShader(fragmentShader);
        program = wrapper.createProgram();             // creates OpenGL program
        wrapper.attachShader(program, vertexShader);
        wrapper.attachShader(program, fragmentShader);
        wrapper.linkProgram(program);
        // Runs after linking because bindVertices asks the linked program for the aPosition
        // attribute location.
        bindVertices(wrapper);
        mvpLocation = wrapper.getUniformLocation(program, "uMVP");
        wrapper.checkError("glGetAttribLocation");
        textureLocation = wrapper.getUniformLocation(program, "uRenderedTexture");
        wrapper.checkError("glGetAttribLocation");
    }

    public void draw(GL_Wrapper wrapper, float[]mvp, int textureId)
    {
        wrapper.useProgram(program);
        wrapper.checkError("glUseProgram");
        // Unit 0 matches the value 0 given to the sampler uniform two calls below.
        wrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
        wrapper.checkError("glUniformMatrix4fv");
        wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureId);
        wrapper.checkError("glUniformMatrix4fv");
        wrapper.setUniform1i(textureLocation, 0);
        wrapper.checkError("glUniformMatrix4fv");

        vertexBuffer.setPointer(wrapper,0);
        wrapper.setUniformMatrix4(mvpLocation,1, false, mvp, 0);
        wrapper.checkError("glUniformMatrix4fv");
        // 3042 = GL_BLEND, blending with GL_ONE / GL_ONE_MINUS_SRC_ALPHA, drawn as a triangle strip
        wrapper.enable(GL_Wrapper.GL_BLEND);
        // With these factors the result is source plus destination times (1 - source alpha).
        wrapper.setBlendFunc(1, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
        wrapper.drawArrays(GL_Wrapper.GL_TRIANGLE_STRIP, 0, 4);
        // Blending is switched off again so later draws start without it.
        wrapper.disable(GL_Wrapper.GL_BLEND);
        wrapper.checkError("glDrawArrays");
        // The position attribute array is turned off after drawing so other shapes start from a
        // clean state.
        vertexBuffer.disable(wrapper);
        wrapper.checkError("glDisableVertexAttribArray");
    }



    public void bindVertices(GL_Wrapper wrapper)
    {
        // Four bytes per float in native order; the position is reset to 0 so the upload starts at
        // the first vertex.
        ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer quadVerticesBuffer = bb.asFloatBuffer();
        quadVerticesBuffer.put(quadVertices);
        quadVerticesBuffer.position(0);
        int positionHandle = wrapper.getAttribLocation(program, "aPosition");
        vertexBuffer.initAt(wrapper, quadVerticesBuffer, positionHandle, 3, 0);
    }

    /**
     * Each shader is detached and deleted before the program is deleted, and the vertex buffer is
     * freed last.
     */
    public void dispose(GL_Wrapper wrapper)
    {
        wrapper.detachShader(program,vertexShader);
        wrapper.deleteShader(vertexShader);
        wrapper.detachShader(program,fragmentShader);
        wrapper.deleteShader(fragmentShader);
        wrapper.deleteProgram((program));
        vertexBuffer.delete(wrapper);
    }



}
