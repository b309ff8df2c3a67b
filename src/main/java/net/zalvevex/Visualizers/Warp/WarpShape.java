/*
 * Draws a textured triangle mesh with one shader program. init compiles the shader and looks up
 * its uniforms, and bindPositions and bindUVs register per-vertex data as the aPosition and aUV
 * attributes. draw binds the texture, sets factor, time and the MVP matrix, and issues a triangle
 * draw sized from the position buffer. init must come before the bind methods and draw, since they
 * use shader.program and the stored locations.
 */
package net.zalvevex.Visualizers.Warp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class WarpShape {
    public int uFactorLocation;

    public int uTimeLocation;
    ShaderReader shader = new ShaderReader();
    public String shaderPath = "/common/shaders/warp/warp.glsl";

    private float quadVertices[] = new float[]{
            -1f, -1f, 0.0f,
            1f, -1f, 0.0f,
            -1f, 1f, 0.0f,
            1f, 1f, 0.0f};
    private int uMVPLocation;
    private int uTextureLocation;

    public int[] handles = new int[1];
    ArrayBuffer positionBuffer = new ArrayBuffer();
    ArrayBuffer uvBuffer = new ArrayBuffer();

    public void init(GL_Wrapper glWrapper) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(glWrapper);

        uMVPLocation = glWrapper.getUniformLocation(shader.program, "uMVP");
        uTextureLocation = glWrapper.getUniformLocation(shader.program, "uRenderedTexture");

        uFactorLocation = glWrapper.getUniformLocation(shader.program, "uFactor");
        uTimeLocation = glWrapper.getUniformLocation(shader.program, "uTime");

        glWrapper.checkGlError("glGetAttribLocation");
    }

    /**
     * The array is wrapped as a FloatBuffer that shares the array rather than copying it, then
     * registered as three floats per vertex.
     */
    public void bindPositions(GL_Wrapper glWrapper, float[] vertexBufferData) {
        ByteBuffer vBuffer = ByteBuffer.allocateDirect(vertexBufferData.length * 4);
        vBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer vertices = vBuffer.asFloatBuffer();
        vertices = FloatBuffer.wrap(vertexBufferData);
        vertices.position(0);

        int aPositionIndex = glWrapper.getAttribLocation(shader.program, "aPosition");
        positionBuffer.initAt(glWrapper, vertices, aPositionIndex, 3, 0);
    }

    public void draw(GL_Wrapper glWrapper, float[] mvp, int texture, float factor,float time, float verts[], float uvs[]) {
        glWrapper.useProgram(shader.program);
        glWrapper.checkGlError("glUseProgram");

        // Bind texture (GL_TEXTURE0, GL_TEXTURE_2D)
        glWrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
        glWrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texture);
        // The sampler uniform takes the texture unit index, 0 here, not the texture handle.
        glWrapper.uniform1i(uTextureLocation, 0);

        glWrapper.uniform1f(uFactorLocation, factor);
        glWrapper.uniform1f(uTimeLocation, time);

        glWrapper.checkGlError("glUniformMatrix4fv");
        positionBuffer.setPointer(glWrapper, 0);
        glWrapper.checkGlError("glUniformMatrix4fv");
        uvBuffer.setPointer(glWrapper, 0);
        glWrapper.checkGlError("glUniformMatrix4fv");
        glWrapper.uniformMatrix4fv(uMVPLocation, 1, false, mvp, 0);
        glWrapper.checkGlError("glUniformMatrix4fv");

        // GL_CULL_FACE; blending GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
        glWrapper.disable(GL_Wrapper.GL_CULL_FACE);
        // Source colour is weighted by its alpha and the existing pixel by one minus that alpha,
        // so an alpha of 0.25 gives 25% new colour and 75% old.
        glWrapper.blendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);

        // 12 bytes per vertex (3 floats)
        int vertexCount = positionBuffer.count * 4 / 12;
        // count * 4 / 12 turns the buffer size into whole vertices: a count of 18 gives 72 / 12 =
        // 6 vertices, two triangles. GL_TRIANGLES ignores any leftover vertices that do not make a
        // full triangle.
        glWrapper.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, vertexCount);

        glWrapper.checkGlError("glDrawArrays");
        positionBuffer.disable(glWrapper);
        glWrapper.checkGlError("glDisableVertexAttribArray");


    }

    public void release(GL_Wrapper glWrapper) {
        shader.release(glWrapper);
        positionBuffer.delete(glWrapper);
    }

    /**
     * Same wrapping as bindPositions, but with two floats per vertex. The local ByteBuffer named
     * uvBuffer hides the field, hence this.uvBuffer for the ArrayBuffer.
     */
    public void bindUVs(GL_Wrapper glWrapper, float[] uvData) {
        ByteBuffer uvBuffer = ByteBuffer.allocateDirect(uvData.length * 4);
        uvBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer uvs = uvBuffer.asFloatBuffer();
        uvs = FloatBuffer.wrap(uvData);
        uvs.position(0);

        int aUvIndex = glWrapper.getAttribLocation(shader.program, "aUV");
        this.uvBuffer.initAt(glWrapper, uvs, aUvIndex, 2, 0);
    }
}
