/*
 * Draws a quad that combines an image the caller has already rendered with a 256 by 256 noise
 * texture that the shape builds itself, driven by factor, time and phase uniforms. load compiles
 * the program, caches the uniform locations, creates the noise texture and keeps its GL name.
 * bindPositions and bindUvs then fill the position and UV buffers from the compiled program, and
 * all three must run before draw. draw binds the rendered image to unit 0 and the noise texture to
 * unit 1, sets the uniforms and draws a four-vertex triangle strip, leaving GL_TEXTURE1 as the
 * active unit.
 */
package net.zalvevex.Visualizers.Warp.Shapes;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class PerlinTextureShape
{
    ShaderReader shader = new ShaderReader();
    public String shaderPath = "/common/shaders/warp/perlintexture.glsl";


    private int mvpLocation;
    private int renderedTextureLocation;
    public int factorLocation;
    public int timeLocation;
    public int phaseLocation;
    private int perlinTextureLocation;


    /**
     * load replaces this object completely, and draw reads textureId[0] from whatever load stored
     * here.
     */
    GL_Enviroment.TextureData texture = new GL_Enviroment.TextureData();



    private float[] positions = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };

    /**
     * These UVs line up with positions index by index, so the rendered image spans the quad from 0
     * to 1.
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

        perlinTextureLocation = gl.getUniformLocation(shader.program, "uPerlinTexture");

        phaseLocation = gl.getUniformLocation(shader.program, "uPhase");

        int[] textureId = new int[1];

        // A new texture name is generated and bound first, so the four parameter calls below apply
        // to it. They set linear filtering when the texture is scaled, and repeat wrapping so that
        // coordinates outside 0 to 1 tile the noise.
        gl.genTexturesInto(1, textureId, 0);
        // GL_TEXTURE_2D; filters GL_LINEAR, wrapping GL_REPEAT
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureId[0]);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_REPEAT);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_REPEAT);

        // Builds the 256 by 256 noise data. The returned object then takes the place of the field.
        var data = GL_Enviroment.createNoiseTexture(gl, "", 256, 256);

        texture = data;
        // The returned data's textureId array is swapped for the one generated above, so draw
        // binds that name on unit 1.
        texture.textureId = textureId;

        gl.checkError("glGetAttribLocation");
    }

    public void bindPositions(GL_Wrapper gl, float[] vertexValues)
    {
        var verticesBuffer = FloatBuffer.wrap(positions);
        verticesBuffer.position(0);

        var positionLocation = gl.getAttribLocation(shader.program, "aPosition");

        positionBuffer.initAt(gl, verticesBuffer, positionLocation, 3, 0);
    }

    public void draw(GL_Wrapper gl, float[] mvpMatrix, int renderedTexture, float factor, float time, float phase)
    {

        gl.useProgram(shader.program);

        gl.checkError("glUseProgram");

        // GL_TEXTURE0, GL_TEXTURE_2D
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, renderedTexture);
        gl.setUniform1i(renderedTextureLocation, 0);

        // GL_TEXTURE1
        gl.activeTexture(GL_Wrapper.GL_TEXTURE1);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texture.textureId[0]);

        // The sampler is set to 1 to match GL_TEXTURE1, while the rendered image stays on unit 0.
        gl.setUniform1i(perlinTextureLocation, 1);

        gl.setUniform1f(factorLocation, factor);
        gl.setUniform1f(timeLocation, time);
        gl.setUniform1f(phaseLocation, phase);
        // Load the vertex data
        gl.checkError("glUniformMatrix4fv");

        // The draw call below uses positionBuffer.count * 4 / 12 vertices. With the 12 floats of
        // positions that is 48 / 12 = 4, one per corner.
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
