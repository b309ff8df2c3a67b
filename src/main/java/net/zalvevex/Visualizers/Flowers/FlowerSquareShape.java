/*
 * Draws a textured square split into a grid of columns by rows cells, alpha-blended, with uniforms
 * for alpha, uDif and a flip value sent as 1 or -1. init loads and compiles the shader from a
 * resource, builds the grid vertex buffer against that program and reads the uniform locations.
 * draw then renders the grid one row at a time as triangle strips taken from the same buffer.
 * columns and rows must not change between initVertexBuffer and draw, because draw computes each
 * row's byte offset from them.
 */
package net.zalvevex.Visualizers.Flowers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class FlowerSquareShape {
    public ShaderReader shader;
    public String shaderPath = "/common/shaders/flowers/flowersquare.glsl";
    private int mvpLocation;
    private int textureLocation;
    private int alphaLocation;
    private int difLocation;
    private int flipXLocation;

    /**
     * The grid size both shapes the buffer and steps through it in draw; the 1 by 1 default gives
     * a single cell drawn as one four-vertex strip.
     */
    int columns = 1;
    int rows = 1;

    private float[] vertices =
            {
                    -1.0f, -1.0f, 0.0f,
                    1.0f, -1.0f, 0.0f,
                    -1.0f, 1.0f, 0.0f,
                    1.0f, 1.0f, 0.0f
            };
    ArrayBuffer vertexBuffer = new ArrayBuffer();

    public void init(GL_Wrapper wrapper) throws IOException {
        shader = new ShaderReader(shaderPath);
        wrapper.checkError("glGetAttribLocation");

        shader.compileShaders(wrapper);
        // initVertexBuffer reads shader.program, so it must follow compileShaders.
        initVertexBuffer(wrapper);
        mvpLocation = wrapper.getUniformLocation(shader.program, "uMVP");
        textureLocation = wrapper.getUniformLocation(shader.program, "uTexture");
        alphaLocation = wrapper.getUniformLocation(shader.program, "uAlpha");
        difLocation = wrapper.getUniformLocation(shader.program, "uDif");
        flipXLocation = wrapper.getUniformLocation(shader.program, "uFlipX");

        wrapper.checkError("glGetAttribLocation");
    }

    public void draw(GL_Wrapper wrapper, float[] mvpMatrix, int texture, float alpha, float dif, boolean flipX) {
        wrapper.useProgram(shader.program);
        wrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
        wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texture);
        wrapper.setUniform1i(textureLocation, 0);
        // The boolean reaches the shader as the integer 1 or -1.
        wrapper.setUniform1i(flipXLocation, flipX ? 1 : -1);
        wrapper.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
        wrapper.setUniform1f(alphaLocation, alpha);
        wrapper.setUniform1f(difLocation, dif);
        wrapper.enable(GL_Wrapper.GL_BLEND);
        wrapper.disable(GL_Wrapper.GL_CULL_FACE);
        wrapper.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
        // one triangle strip per row of the grid
        for (int i = 0; i < rows; i++) {
            // Each row holds columns*2+2 vertices of 3 floats at 4 bytes each, so with 2 columns a
            // row takes 6 vertices (72 bytes) and row 1 starts at byte 72.
            vertexBuffer.setPointer(wrapper, i * (columns * 2 + 2) * 3 * 4);
            wrapper.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, columns * 2 + 2);
        }
        vertexBuffer.disable(wrapper);
        wrapper.checkError("glDisableVertexAttribArray");
    }

    public void initVertexBuffer(GL_Wrapper wrapper) {
        // Room for (columns+1)*(rows+1) vertex pairs, which covers the rows*(columns+1) pairs
        // written below; the 1 by 1 default reserves 24 floats and fills 12.
        ByteBuffer bb = ByteBuffer.allocateDirect((columns + 1) * (rows + 1) * 2 * 3 * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer bVertices = bb.asFloatBuffer();
        bVertices.position(0);
        for (int j = 0; j < rows; j++) {
            // Each row starts at the left edge with the row's bottom and then top y, then adds a
            // bottom/top pair at each column boundary, so the first row of a 2 by 2 grid is
            // (-1,-1), (-1,0), (0,-1), (0,0), (1,-1), (1,0).
            bVertices.put(-1.0f);
            bVertices.put(j * 2 / ((float) rows) - 1.0f);
            bVertices.put(0);
            bVertices.put(-1.0f);
            bVertices.put((j + 1) * 2 / ((float) rows) - 1.0f);
            bVertices.put(0);
            for (int i = 0; i < columns; i++) {
                bVertices.put((i + 1) * 2 / ((float) columns) - 1.0f);
                bVertices.put((j + 0) * 2 / ((float) rows) - 1.0f);
                bVertices.put(0);
                bVertices.put((i + 1) * 2 / ((float) columns) - 1.0f);
                bVertices.put((j + 1) * 2 / ((float) rows) - 1.0f);
                bVertices.put(0);
            }
        }
        // Rewinds to the first vertex so the buffer is read from its start.
        bVertices.position(0);
        vertexBuffer.initByName(wrapper, shader.program, "aPosition", bVertices, 3, 0);
    }


    public void dispose(GL_Wrapper wrapper) {
        shader.release(wrapper);
        vertexBuffer.delete(wrapper);
    }
}
