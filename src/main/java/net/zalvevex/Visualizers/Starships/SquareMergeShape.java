/*
 * Loads the squaremerge shader from a resource path, uploads one oversized triangle as its
 * position attribute, and looks up the uniform locations for the MVP matrix, two textures and two
 * colours. create must run before destroy, which releases the shader and the vertex buffer.
 */
package net.zalvevex.Visualizers.Starships;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class SquareMergeShape
{
    public ShaderReader shader;

    int mvpLocation;
    int texture0Location;
    int texture1Location;

    int colour0Location;
    int colour1Location;

    public String shaderPath = "/common/shaders/starships/squaremerge.glsl";

    /**
     * Corners (-1,1), (3,1) and (-1,-3) put the hypotenuse on x - y = 2, which passes through
     * (1,-1), so this single triangle covers the whole square from -1 to 1.
     */
    private float[] triangleVertices = {-1.0f, 1.0f, 0f,
            3.0f, 1.0f, 0f,
            -1.0f, -3.0f, 0f,};
    private float[] quadVertices =
            {-1.0f, -1.0f, 0.0f,
                    1.0f, -1.0f, 0.0f,
                    -1.0f, 1.0f, 0.0f,
                    1.0f, 1.0f, 0.0f,
            };

    ArrayBuffer vertexBuffer = new ArrayBuffer();


    public void create(GL_Wrapper wrapper) throws IOException {
        shader = new ShaderReader(shaderPath, wrapper, true);
        wrapper.checkError("glGetAttribLocation");

        // Four bytes per float in native byte order, as GL expects for client data.
        ByteBuffer bb = ByteBuffer.allocateDirect(triangleVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer quadVerticesBuffer = bb.asFloatBuffer();
        quadVerticesBuffer.put(triangleVertices);
        quadVerticesBuffer.position(0);
        // The buffer is bound to the shader's aPosition attribute with three floats per vertex.
        vertexBuffer.initByName(wrapper, shader.program, "aPosition", quadVerticesBuffer, 3, 0);
        mvpLocation = wrapper.getUniformLocation(shader.program, "uMVP");
        texture0Location = wrapper.getUniformLocation(shader.program, "uTexture0");
        texture1Location = wrapper.getUniformLocation(shader.program, "uTexture1");
        colour0Location = wrapper.getUniformLocation(shader.program, "uColour0");
        colour1Location = wrapper.getUniformLocation(shader.program, "uColour1");
        wrapper.checkError("glGetAttribLocation");
    }

    public void destroy(GL_Wrapper wrapper)
    {
        shader.release(wrapper);
        vertexBuffer.delete(wrapper);
    }



}
