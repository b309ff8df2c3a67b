/*
 * Draws a quad spanning -1 to 1 in x and y with a given texture, scaled by a factor and
 * alpha-blended over what is already drawn. init compiles an inline vertex and fragment shader,
 * links them, uploads the four corners and looks up the uniforms. draw then binds the program,
 * texture unit 0 and the uniforms and issues one four-vertex triangle strip. init must run once
 * before draw, and dispose releases the shaders, program and vertex buffer that init created.
 */
package net.zalvevex.Visualizers.Flowers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;

public class BlendSquareTextureShape {
    private int program;
    private int vertexShader;
    private int fragmentShader;
    private int mvpLocation;
    private int textureLocation;
    public int factorLocation;
    /**
     * Corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right), which
     * yields the two triangles covering the square; draw issues exactly these 4 vertices.
     */
    private float[] quadVertices =
            {
                    -1.0f, -1.0f, 0,
                    1.0f, -1.0f, 0,
                    -1.0f, 1.0f, 0,

                    1.0f, 1.0f, 0
            };
    public int[] textureHandle = new int[1];
    ArrayBuffer vertexBuffer = new ArrayBuffer();

    public void init(GL_Wrapper wrapper) {
        // The vertex shader maps each corner from the -1..1 range to 0..1 texture coordinates, so
        // corner (-1,1) becomes UV (0,1) and (1,-1) becomes (1,0).
        String mVertexShader =
                "" +
                        "#ifdef GL_ES \n" +
                        "precision mediump float; \n" +
                        "precision mediump int; \n" +
                        "#endif \n" +
                        "attribute vec3 aPosition; " +
                        "varying vec2 vUV; " +
                        "uniform mat4 uMVP; " +
                        "void main(){ " +
                        "\tgl_Position =  uMVP * vec4(aPosition,1.0); " +
                        "\tvUV = (aPosition.xy+vec2(1.0,1.0))/2.0; " +
                        "}" +
                        " ";
        vertexShader = wrapper.compileShader(mVertexShader, GL_Wrapper.GL_VERTEX_SHADER);
        wrapper.checkVertexShader(vertexShader);

        // Every texel colour, alpha included, is multiplied by uFactor before the alpha test, so a
        // texel with alpha 0.5 drawn with factor 0.3 ends at 0.15 and is discarded for falling
        // under 0.2.
        String mFragmentShader =
                "" +
                        "#ifdef GL_ES \n" +
                        "precision mediump float; \n" +
                        "precision mediump int; \n" +
                        "#endif \n" +
                        "varying vec2 vUV; " +
                        "uniform sampler2D uRenderedTexture; " +
                        "uniform float uFactor; " +
                        "void main(void){ " +
                        "    gl_FragColor = texture2D( uRenderedTexture, vUV ) * uFactor; " +
                        "    if (gl_FragColor.a < 0.2) discard; " +
                        "}" +
                        " ";
        fragmentShader = wrapper.compileShader(mFragmentShader, GL_Wrapper.GL_FRAGMENT_SHADER);
        wrapper.checkVertexShader(fragmentShader);

        program = wrapper.createProgram();
        wrapper.attachShader(program, vertexShader);
        wrapper.attachShader(program, fragmentShader);
        wrapper.linkProgram(program);

        // The vertex buffer is set up only after linking because initVertexBuffer asks the linked
        // program for the aPosition attribute location.
        initVertexBuffer(wrapper);

        mvpLocation = wrapper.getUniformLocation(program, "uMVP");
        wrapper.checkError("glGetAttribLocation");
        textureLocation = wrapper.getUniformLocation(program, "uRenderedTexture");
        wrapper.checkError("glGetAttribLocation");
        factorLocation = wrapper.getUniformLocation(program, "uFactor");
    }

    public void draw(GL_Wrapper wrapper, float[] mvpMatrix, int texture, float factor) {
        wrapper.useProgram(program);
        wrapper.checkError("glUseProgram");
        wrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
        wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texture);
        // The sampler is pointed at unit 0, matching the texture just bound on GL_TEXTURE0.
        wrapper.setUniform1i(textureLocation, 0);
        wrapper.setUniform1f(factorLocation, factor);
        vertexBuffer.setPointer(wrapper, 0);
        wrapper.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
        wrapper.checkError("glUniformMatrix4fv");
        // Blending and face culling are switched on here and left on after the draw, so later
        // shapes that need other state have to set it themselves.
        wrapper.enable(GL_Wrapper.GL_BLEND);
        wrapper.enable(GL_Wrapper.GL_CULL_FACE);
        wrapper.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
        wrapper.drawArrays(GL_Wrapper.GL_TRIANGLE_STRIP, 0, 4);
        wrapper.checkError("glDrawArrays");
        vertexBuffer.disable(wrapper);
        wrapper.checkError("glDisableVertexAttribArray");
    }

    public void initVertexBuffer(GL_Wrapper wrapper) {
        // Four bytes per float, in a direct buffer with native byte order so the GL layer can read
        // the floats as they lie in memory; the position is reset to 0 after filling so reading
        // starts at the first vertex.
        ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer bVertices = bb.asFloatBuffer();
        bVertices.put(quadVertices);
        bVertices.position(0);
        int mPositionLoc = wrapper.getAttribLocation(program, "aPosition");
        vertexBuffer.initAt(wrapper, bVertices, mPositionLoc, 3, 0);
    }

    public void dispose(GL_Wrapper wrapper) {
        // Each shader is detached from the program before it is deleted, the program is deleted
        // after both, and the vertex buffer is released last.
        wrapper.detachShader(program, vertexShader);
        wrapper.deleteShader(vertexShader);
        wrapper.detachShader(program, fragmentShader);
        wrapper.deleteShader(fragmentShader);
        wrapper.deleteProgram(program);
        vertexBuffer.delete(wrapper);
    }
}
