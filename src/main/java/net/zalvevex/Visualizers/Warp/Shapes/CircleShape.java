/*
 * Draws a square spanning -1 to 1 as a four-vertex triangle strip, sampling a caller's texture on
 * unit 0 and tinting it with a caller's colour under alpha blending. load compiles the shader,
 * uploads the corners and caches the uniform locations, and it must come before draw. drawTextured
 * passes its arguments straight to draw, and dispose frees the shader and the vertex buffer.
 */
package net.zalvevex.Visualizers.Warp.Shapes;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class CircleShape
{
    public ShaderReader shader;
    public String shaderPath = "/common/shaders/warp/circle.glsl";


    int mvpLocation;
    int textureLocation;
    int colourLocation;

    /**
     * The corners run bottom-left, bottom-right, top-left, top-right, which is the order a
     * triangle strip needs to fill the square with two triangles.
     */
    private float[] vertices = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };

    ArrayBuffer vertexBuffer = new ArrayBuffer();

    public void load(GL_Wrapper gl) throws IOException
    {
        shader = new ShaderReader(shaderPath);

        gl.checkError("glGetAttribLocation");

        shader.compileShaders(gl);

        // The 12 floats take 48 bytes of direct memory, in native byte order so that GL reads them
        // correctly.
        var verticesBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        verticesBuffer.order(ByteOrder.nativeOrder());

        var vb = verticesBuffer.asFloatBuffer();
        vb.put(vertices);
        vb.position(0);

        vertexBuffer.initByName(gl, shader.program, "aPosition", vb, 3, 0);

        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        textureLocation = gl.getUniformLocation(shader.program, "uTexture0");
        colourLocation = gl.getUniformLocation(shader.program, "uColour0");


        gl.checkError("glGetAttribLocation");
    }


    public void draw(GL_Wrapper gl, float[] mpvMatrix, int texture, float[] colour)
    {
        gl.useProgram(shader.program);

        // Load the vertex data
        vertexBuffer.setPointer(gl, 0);


        // GL_TEXTURE0, GL_TEXTURE_2D
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texture);
        // The sampler receives the unit index 0, matching GL_TEXTURE0, where the texture was just
        // bound.
        gl.setUniform1i(textureLocation, 0);

        gl.setUniform4fv(colourLocation, 1, colour, 0);


        gl.setUniformMatrix4(mvpLocation, 1, false, mpvMatrix, 0);


        gl.enable(GL_Wrapper.BLEND);
        // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
        gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);

        gl.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);


        vertexBuffer.disable(gl);

        gl.checkError("glDisableVertexAttribArray");
    }

    public void drawTextured(GL_Wrapper gl, float[] mpvMatrix, int texture, float[] colour)
    {
        draw(gl, mpvMatrix, texture, colour);
    }

    public void dispose(GL_Wrapper gl)
    {
        shader.release(gl);
        vertexBuffer.delete(gl);
    }

}
