/*
 * Draws an alpha-blended, textured triangle strip through the warp shader at shaderPath, with a
 * factor and a time value passed as uniforms. init compiles the program and caches its uniform
 * locations. bindPositions and bindUvs then load caller arrays into the two ArrayBuffers; they
 * look up attributes in that program, so they must run after init. Each draw reuses the cached
 * locations and both buffers, and dispose releases the program and the position buffer.
 */
package net.zalvevex.Visualizers.Shapes;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class BlurryShape {
    ShaderReader shader = new ShaderReader();

    public String shaderPath = "/common/shaders/warp/blurry.glsl";

    private int mvpLocation;
    private int textureLocation;
    public int factorLocation;
    public int timeLocation;

    private float vertices[] =
            {
                    -1, -1,  0.0f,
                    1,  -1, 0.0f,
                    -1,   1, 0.0f,
                    1,  1,  0.0f,
            };


    ArrayBuffer positionBuffer = new ArrayBuffer();
    ArrayBuffer uvBuffer = new ArrayBuffer();
    public int[] ids = new int[1];

    public void init(GL_Wrapper gl) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);
        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        textureLocation = gl.getUniformLocation(shader.program, "uRenderedTexture");
        factorLocation = gl.getUniformLocation(shader.program, "uFactor");
        timeLocation = gl.getUniformLocation(shader.program, "uTime");
        gl.checkError("glGetAttribLocation");


    }


    /**
     * Each vertex is three floats read from offset 0, so a 12-float array gives four vertices. The
     * buffer passed on wraps sliverDrawCoords itself, and position(0) makes reading start at its
     * first float.
     */
    public void bindPositions(GL_Wrapper gl, float[] sliverDrawCoords) {
        // The vertex buffer.
        ByteBuffer bb = ByteBuffer.allocateDirect(sliverDrawCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        vertexBuffer = FloatBuffer.wrap(sliverDrawCoords);
        vertexBuffer.position(0);


        int aPositionLocation = gl.getAttribLocation(shader.program, "aPosition");
        positionBuffer.initAt(gl, vertexBuffer, aPositionLocation, 3, 0);

    }




    public void draw(GL_Wrapper gl, float[] mvpMatrix, int textureId, float dissolveFactor, float time, float[] triangleDrawCoordsTop, float[] triangleDrawCoordsBottom) {
        // Add program to OpenGL environment

        gl.useProgram(shader.program);


        gl.checkError("glUseProgram");

        // GL_TEXTURE0
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        // Bind the texture to this unit.
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureId);
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        gl.setUniform1i(textureLocation, 0);
        // The sampler was given unit 0 to match GL_TEXTURE0, so changing the active unit means
        // changing that value too. These uniforms go into the program made current by useProgram,
        // which is why that call comes first.
        gl.setUniform1f(factorLocation, dissolveFactor);
        gl.setUniform1f(timeLocation, time);


        gl.checkError("glUniformMatrix4fv");

        // setPointer attaches the arrays loaded by bindPositions and bindUvs, so both must be
        // called before the first draw.
        positionBuffer.setPointer(gl, 0);
        gl.checkError("glUniformMatrix4fv");

        uvBuffer.setPointer(gl, 0);
        gl.checkError("glUniformMatrix4fv");

        // One 4x4 matrix is read from mvpMatrix starting at index 0, not transposed. The vertex
        // count below multiplies before dividing: a count of 12 gives 48 / 12 = 4 vertices, one
        // quad drawn as a two-triangle strip.
        gl.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
        gl.checkError("glUniformMatrix4fv");


        // GL_CULL_FACE
        gl.disable(GL_Wrapper.GL_CULL_FACE);

        // source alpha, one minus source alpha
        gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);

        // GL_TRIANGLE_STRIP
        gl.drawArrays(GL_Wrapper.GL_TRIANGLE_STRIP, 0, 4 * positionBuffer.count / 12);

        gl.checkError("glDrawArrays");

        positionBuffer.disable(gl);
        gl.checkError("glDisableVertexAttribArray");

    }

    public void dispose(GL_Wrapper gl) {
        shader.release(gl);
        positionBuffer.delete(gl);

    }

    /**
     * Works like bindPositions, but with two floats per vertex from uvDrawCoords, bound to the aUV
     * attribute.
     */
    public void bindUvs(GL_Wrapper gl, float[] uvDrawCoords) {
        ByteBuffer bb = ByteBuffer.allocateDirect(uvDrawCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer uvBufferdddd = bb.asFloatBuffer();
        uvBufferdddd = FloatBuffer.wrap(uvDrawCoords);
        uvBufferdddd.position(0);

        int aUvLocation = gl.getAttribLocation(shader.program, "aUV");



        uvBuffer.initAt(gl, uvBufferdddd, aUvLocation, 2, 0);



    }
}
