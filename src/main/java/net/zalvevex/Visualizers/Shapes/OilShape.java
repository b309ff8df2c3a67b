/*
 * Draws the square from -1 to 1 with the oil shader at shaderPath, sampling one texture with a
 * colour uniform and blending it over what is already drawn. init compiles the program, loads the
 * fixed four-vertex quad and caches the uniform locations that draw fills on each call. init must
 * therefore run before draw or drawTextured; drawTextured only forwards to draw. dispose frees the
 * program and the vertex buffer.
 */
package net.zalvevex.Visualizers.Shapes;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class OilShape
{
    public ShaderReader shader;

    public String shaderPath = "/common/shaders/shapes/oil.glsl";

    int mvpLocation;
    int texture0Location;
    int colour0Location;

    private float vertices[] =
            {
                    -1f, -1f,  0.0f,
                    1f,  -1f, 0.0f,
                    -1f,   1f, 0.0f,
                    1f,  1f,  0.0f,
            };


    ArrayBuffer positionBuffer = new ArrayBuffer();

    public void init(GL_Wrapper wrapper) throws IOException {

        shader = new ShaderReader(shaderPath);


        wrapper.checkError("glGetAttribLocation");


        shader.compileShaders(wrapper);

        // Twelve floats need 12 * 4 = 48 bytes. Native byte order matches how the platform's GL
        // reads raw floats.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());

        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        // put leaves the position at 12, so it is reset to 0 here; otherwise no floats would
        // remain to read.
        vertexBuffer.position(0);

        // Three floats per vertex from offset 0, bound to the shader attribute named aPosition.
        positionBuffer.initByName(wrapper, shader.program, "aPosition", vertexBuffer, 3, 0);


        mvpLocation = wrapper.getUniformLocation(shader.program, "uMVP");
        texture0Location = wrapper.getUniformLocation(shader.program, "uTexture0");
        colour0Location = wrapper.getUniformLocation(shader.program,  "uColour0");

        wrapper.checkError("glGetAttribLocation");


    }





    public void draw(GL_Wrapper wrapper, float[] mvpMatrix, int textureId, float[] colour)
    {
        // The program is made current first because the uniform calls below store their values
        // into the current program.
        wrapper.useProgram(shader.program);

        positionBuffer.setPointer(wrapper, 0);


        // GL_TEXTURE0
        wrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
        // Bind the texture to this unit.
        wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureId);
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        wrapper.setUniform1i(texture0Location, 0);

        // One vec4 is taken from colour starting at index 0, so colour needs at least four
        // entries.
        wrapper.setUniform4fv(colour0Location, 1, colour, 0);


        // set the model view matrix at the appropriate location
        wrapper.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);

        // With source-alpha weights, a fragment of alpha 0.25 adds 25% of its colour and keeps 75%
        // of the colour below. The four strip vertices form triangles (0,1,2) and (1,2,3), which
        // together cover the square.
        wrapper.enable(GL_Wrapper.BLEND);

        // source alpha, one minus source alpha
        wrapper.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);


        // draw the data at the location we will put it, from 0 to arraysize
        // using drawArrays, not drawElements

        wrapper.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);



        positionBuffer.disable(wrapper);
        wrapper.checkError("glDisableVertexAttribArray");


    }


    public void drawTextured(GL_Wrapper wrapper, float[] mvpMatrix, int textureId, float[] colour) {
        draw(wrapper, mvpMatrix, textureId, colour);
    }

    public void dispose(GL_Wrapper wrapper) {
        shader.release(wrapper);
        positionBuffer.delete(wrapper);

    }



}
