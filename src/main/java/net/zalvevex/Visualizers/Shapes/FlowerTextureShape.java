package net.zalvevex.Visualizers.Shapes;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

/**
 * Draws one full quad from -1 to 1 with a texture and a colour uniform, using the squaretexture
 * program.
 */
public class FlowerTextureShape
{
    public ShaderReader shader;

    public String shaderPath = "/common/shaders/shapes/squaretexture.glsl";

    int mvpLocation;
    int texture0Location;
    int colour0Location;

    /**
     * The corner order (bottom-left, bottom-right, top-left, top-right) makes a square when drawn
     * as a triangle strip of 4 vertices.
     */
    private float vertices[] =
            {
                    -1f, -1f,  0.0f,
                    1f,  -1f, 0.0f,
                    -1f,   1f, 0.0f,
                    1f,  1f,  0.0f,
            };


    ArrayBuffer positionBuffer = new ArrayBuffer();

    public void init(GL_Wrapper gl) throws IOException {

        shader = new ShaderReader(shaderPath);


        gl.checkError("glGetAttribLocation");


        // The program must be compiled before the attribute and uniform lookups below, which take
        // shader.program.
        shader.compileShaders(gl);

        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());

        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        // put advances the position to the end, so it is reset to 0 before the buffer is handed
        // on.
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);

        positionBuffer.initByName(gl, shader.program, "aPosition", vertexBuffer, 3, 0);


        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        texture0Location = gl.getUniformLocation(shader.program, "uTexture0");
        colour0Location = gl.getUniformLocation(shader.program,  "uColour0");

        gl.checkError("glGetAttribLocation");


    }





    /**
     * colour must hold at least 4 floats (RGBA), and mvpMatrix at least 16.
     */
    public void draw(GL_Wrapper gl, float[] mvpMatrix, int textureId, float[] colour)
    {
        // Uniforms apply to the program in use, so this comes first.
        gl.useProgram(shader.program);

        positionBuffer.setPointer(gl, 0);


        // GL_TEXTURE0
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        // Bind the texture to this unit.
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureId);
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        gl.setUniform1i(texture0Location, 0);

        gl.setUniform4fv(colour0Location, 1, colour, 0);


        // set the model view matrix at the appropriate location
        gl.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);

        // Blending is switched on here for each draw and is not switched off afterwards.
        gl.enable(GL_Wrapper.BLEND);

        // source alpha, one minus source alpha
        gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);


        // draw the data at the location we will put it, from 0 to arraysize
        // using drawArrays, not drawElements

        gl.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);



        positionBuffer.disable(gl);
        gl.checkError("glDisableVertexAttribArray");


    }


    public void drawTextured(GL_Wrapper gl, float[] mvpMatrix, int textureId, float[] colour) {
        draw(gl, mvpMatrix, textureId, colour);
    }

    public void dispose(GL_Wrapper gl) {
        shader.release(gl);
        positionBuffer.delete(gl);

    }



}
