/*
 * Draws an alpha-blended, textured quad through the painterly warp shader, with a factor and a
 * time value as uniforms. init compiles the program and caches its uniform locations.
 * bindPositions and bindUvs then load the class's fixed quad corners and matching UVs; they look
 * up attributes in that program, so they must follow init. draw reuses those locations and both
 * buffers, then turns both vertex attributes off. dispose frees the program and the position
 * buffer.
 */
package net.zalvevex.Visualizers.Shapes;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class PainterlyShape {
    ShaderReader shader = new ShaderReader();

    public String shaderPath = "/common/shaders/warp/painterly.glsl";

    private int mvpLocation;
    private int textureLocation;
    public int factorLocation;
    public int timeLocation;

    /**
     * Corner order bottom-left, bottom-right, top-left, top-right lets a four-vertex triangle
     * strip cover the square from -1 to 1.
     */
    private float vertices[] =
            {
                    -1, -1,  0.0f,
                    1,  -1, 0.0f,
                    -1,   1, 0.0f,
                    1,  1,  0.0f,
            };

    /**
     * UVs run from (0,0) to (1,1) in the same corner order as vertices, so each corner samples the
     * matching corner of the texture.
     */
    private float uvCoords[] =
            {
                    0, 0,
                    1, 0,
                    0,  1,
                    1, 1,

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
     * Loads the fixed vertices array at three floats per vertex, bound to aPosition.
     */
    public void bindPositions(GL_Wrapper gl, float[] sliverDrawCoords) {
        // The vertex buffer.
        FloatBuffer vertexBuffer = FloatBuffer.wrap(vertices);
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
        // The sampler was set to unit 0 to match GL_TEXTURE0, so changing the active unit means
        // changing that value too. These values go into the program made current by useProgram
        // above.
        gl.setUniform1f(factorLocation, dissolveFactor);
        gl.setUniform1f(timeLocation, time);


        gl.checkError("glUniformMatrix4fv");

        // setPointer uses the arrays loaded by bindPositions and bindUvs, so both must be called
        // before the first draw.
        positionBuffer.setPointer(gl, 0);
        gl.checkError("glUniformMatrix4fv");

        uvBuffer.setPointer(gl, 0);
        gl.checkError("glUniformMatrix4fv");

        // The vertex count below multiplies before dividing: with a count of 12, 48 / 12 gives 4
        // vertices, the two triangles of the quad.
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
        // Both attributes are switched off after the draw, so the enabled state does not stay on
        // for later drawing.
        uvBuffer.disable(gl);
        gl.checkError("glDisableVertexAttribArray");

    }

    public void dispose(GL_Wrapper gl) {
        shader.release(gl);
        positionBuffer.delete(gl);

    }



    public void bindUvs(GL_Wrapper gl, float[] uvDrawCoords) {
        // The eight uvCoords floats need 8 * 4 = 32 bytes; read two per vertex, they give four
        // UVs, one for each position.
        ByteBuffer bb = ByteBuffer.allocateDirect(uvCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer uvBufferdddd = bb.asFloatBuffer();
        uvBufferdddd = FloatBuffer.wrap(uvCoords);
        uvBufferdddd.position(0);

        int aUvLocation = gl.getAttribLocation(shader.program, "aUV");



        uvBuffer.initAt(gl, uvBufferdddd, aUvLocation, 2, 0);



    }
}
