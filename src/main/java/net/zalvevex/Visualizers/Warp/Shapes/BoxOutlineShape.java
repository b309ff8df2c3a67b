/*
 * Draws the outline of a square spanning -1 to 1 as one alpha-blended line loop, in a caller's
 * colour and placed by a caller's matrix. load compiles the shader, uploads the corners once and
 * caches the uniform locations that draw reuses, so load must run first. dispose frees the shader
 * and the vertex buffer.
 */
package net.zalvevex.Visualizers.Warp.Shapes;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class BoxOutlineShape
{
    public ShaderReader shader;
    public String shaderPath = "/common/shaders/warp/boxoutline.glsl";


    int mvpLocation;
    int textureLocation;
    int colourLocation;

    /**
     * The corners are listed in order around the square, so the line loop joins each one to the
     * next and closes from the last back to the first.
     */
    private float[] vertices = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
    };

    ArrayBuffer vertexBuffer = new ArrayBuffer();

    public void load(GL_Wrapper gl) throws IOException
    {
        shader = new ShaderReader(shaderPath);

        gl.checkError("glGetAttribLocation");

        shader.compileShaders(gl);

        // Four corners of three floats each need 12 * 4 = 48 bytes. Native order lets GL read the
        // floats as the platform stores them.
        var verticesBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        verticesBuffer.order(ByteOrder.nativeOrder());

        var vb = verticesBuffer.asFloatBuffer();
        vb.put(vertices);
        // put left the position at 12, so it is rewound to 0 to let the buffer be read from the
        // first coordinate.
        vb.position(0);

        vertexBuffer.initByName(gl, shader.program, "aPosition", vb, 3, 0);

        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        textureLocation = gl.getUniformLocation(shader.program, "uTexture0");
        colourLocation = gl.getUniformLocation(shader.program, "uColour0");


        gl.checkError("glGetAttribLocation");
    }


    public void draw(GL_Wrapper gl, float[] mpvMatrix, float[] colour)
    {
        gl.useProgram(shader.program);

        // Load the vertex data
        vertexBuffer.setPointer(gl, 0);


        gl.setUniform4fv(colourLocation, 1, colour, 0);
        gl.setUniformMatrix4(mvpLocation, 1, false, mpvMatrix, 0);


        gl.enable(GL_Wrapper.BLEND);
        // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
        gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);

        // GL_LINE_LOOP
        gl.drawArrays(GL_Wrapper.GL_LINE_LOOP, 0, 4);

        vertexBuffer.disable(gl);

        gl.checkError("glDisableVertexAttribArray");
    }

    public void dispose(GL_Wrapper gl)
    {
        shader.release(gl);
        vertexBuffer.delete(gl);
    }

}
