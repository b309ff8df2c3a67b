/*
 * Draws a quad textured with an image the caller has already rendered, and hands a factor and a
 * time value to the shader for its effect. Setup is split into steps. load compiles the program
 * and caches its uniform locations, then bindPositions and bindUvs look up aPosition and aUV in
 * that program and fill the two vertex buffers, so all three must run before draw. draw binds the
 * image to texture unit 0, sets the uniforms, enables both attributes, draws a four-vertex
 * triangle strip and then disables the attributes again.
 */
package net.zalvevex.Visualizers.Warp.Shapes;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class CanvasShape
{
    ShaderReader shader = new ShaderReader();
    public String shaderPath = "/common/shaders/warp/canvas.glsl";


    private int mvpLocation;
    private int renderedTextureLocation;
    public int factorLocation;
    public int timeLocation;

    /**
     * The corners run bottom-left, bottom-right, top-left, top-right. A triangle strip needs this
     * order to cover the square with two triangles that share the diagonal.
     */
    private float[] positions = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };

    /**
     * These texture coordinates match positions corner for corner, so the whole image, from 0 to
     * 1, stretches across the quad.
     */
    private float[] uvs = {
            0.f, 0.f,
            1.f, 0.f,
            0, 1.f,
            1.f, 1.f,
    };

    public int[] handles = new int[1];

    ArrayBuffer positionBuffer = new ArrayBuffer();
    ArrayBuffer uvBuffer = new ArrayBuffer();

    public void load(GL_Wrapper gl) throws IOException
    {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);

        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");

        renderedTextureLocation = gl.getUniformLocation(shader.program, "uRenderedTexture");

        factorLocation = gl.getUniformLocation(shader.program, "uFactor");
        timeLocation = gl.getUniformLocation(shader.program, "uTime");
        gl.checkError("glGetAttribLocation");
    }

    public void bindPositions(GL_Wrapper gl, float[] vertexValues)
    {
        var verticesBuffer = FloatBuffer.wrap(positions);
        verticesBuffer.position(0);

        var positionLocation = gl.getAttribLocation(shader.program, "aPosition");

        positionBuffer.initAt(gl, verticesBuffer, positionLocation, 3, 0);
    }

    public void draw(GL_Wrapper gl, float[] mvpMatrix, int renderedTexture, float factor, float time, float[] position, float[] scale)
    {

        gl.useProgram(shader.program);

        gl.checkError("glUseProgram");

        // GL_TEXTURE0, GL_TEXTURE_2D
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, renderedTexture);
        // A sampler uniform takes a unit index, not a texture name, so 0 points the shader at the
        // GL_TEXTURE0 unit bound just above.
        gl.setUniform1i(renderedTextureLocation, 0);

        gl.setUniform1f(factorLocation, factor);
        gl.setUniform1f(timeLocation, time);
        // Load the vertex data
        gl.checkError("glUniformMatrix4fv");

        // positionBuffer.count also sets how many vertices are drawn below, as count * 4 / 12.
        // With the 12 floats of positions that gives 48 / 12 = 4 vertices, one per corner.
        positionBuffer.setPointer(gl, 0);
        gl.checkError("glUniformMatrix4fv");

        uvBuffer.setPointer(gl, 0);
        gl.checkError("glUniformMatrix4fv");


        gl.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
        gl.checkError("glUniformMatrix4fv");


        // GL_CULL_FACE
        gl.disable(GL_Wrapper.GL_CULL_FACE);

        // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
        gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);


        // GL_TRIANGLE_STRIP
        gl.drawArrays(GL_Wrapper.GL_TRIANGLE_STRIP, 0, positionBuffer.count * 4 / 12);
        gl.checkError("glDrawArrays");


        positionBuffer.disable(gl);
        uvBuffer.disable(gl);

        gl.checkError("glDisableVertexAttribArray");
    }


    public void dispose(GL_Wrapper gl)
    {
        shader.release(gl);

        positionBuffer.delete(gl);
    }

    public void bindUvs(GL_Wrapper gl, float[] sizes)
    {
        var uvsBuffer = ByteBuffer.allocateDirect(uvs.length * 4);
        uvsBuffer.order(ByteOrder.nativeOrder());

        var uv = uvsBuffer.asFloatBuffer();

        var uv0 = FloatBuffer.wrap(uvs);
        uv0.position(0);


        var uvLocation = gl.getAttribLocation(shader.program, "aUV");

        uvBuffer.initAt(gl, uv0, uvLocation, 2, 0);
    }
}
