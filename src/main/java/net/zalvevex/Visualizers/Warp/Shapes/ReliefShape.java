/*
 * Draws a full-screen textured quad through a shader loaded from a resource path. init compiles
 * the shader and caches its uniform locations. bindPositions and bindUvs then load the fixed
 * corner and texture-coordinate arrays into attribute buffers. Both need the compiled program, so
 * they run after init. draw sets the texture, factor, time and MVP uniforms, points the attributes
 * at those buffers and draws one triangle strip. release frees the shader and the position buffer.
 */
package net.zalvevex.Visualizers.Warp.Shapes;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class ReliefShape {

    public int factorLocation;
    public int timeLocation;
    private int mvpLocation;
    private int textureLocation;

    ShaderReader shader = new ShaderReader();
    public String shaderPath = "/common/shaders/warp/relief.glsl";

    /**
     * The corners run bottom-left, bottom-right, top-left, top-right, so a four-vertex triangle
     * strip covers the square from -1 to 1 with two triangles.
     */
    private float[] positions = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };

    /**
     * Texture coordinates follow the same corner order, so each corner samples the matching corner
     * of the texture.
     */
    private float[] uvs = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    public int[] textureId = new int[1];

    ArrayBuffer positionBuffer = new ArrayBuffer();
    ArrayBuffer uvBuffer = new ArrayBuffer();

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
     * Loads the fixed positions, not the argument, into "aPosition" with 3 floats per vertex. The
     * program looked up here only exists after init.
     */
    public void bindPositions(GL_Wrapper gl, float[] buffer) {
        FloatBuffer positionsBuffer = FloatBuffer.wrap(positions);
        positionsBuffer.position(0);
        int positionAttribute = gl.getAttribLocation(shader.program, "aPosition");
        positionBuffer.initAt(gl, positionsBuffer, positionAttribute, 3, 0);
    }

    public void bindUvs(GL_Wrapper gl, float[] buffer){
        ByteBuffer bb = ByteBuffer.allocateDirect(uvs.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer bv = bb.asFloatBuffer();

        FloatBuffer uvsBuffer = FloatBuffer.wrap(uvs);
        uvsBuffer.position(0);
        // Each texture coordinate has 2 floats, read from "aUV".
        int uvAttribute = gl.getAttribLocation(shader.program, "aUV");
        uvBuffer.initAt(gl, uvsBuffer, uvAttribute, 2, 0);
    }

    public void draw(GL_Wrapper gl, float[] mvp, int textureId, float factor, float time, float[] frequencies, float[] levels) {

        gl.useProgram(shader.program);

        gl.checkError("glUseProgram");

        // The sampler uniform is set to 0 to match texture unit 0, where the texture was just
        // bound.
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureId);
        gl.setUniform1i(textureLocation, 0);

        gl.setUniform1f(factorLocation, factor);
        gl.setUniform1f(timeLocation,time);

        gl.checkError("glUniformMatrix4fv");

        positionBuffer.setPointer(gl, 0);
        gl.checkError("glUniformMatrix4fv");
        uvBuffer.setPointer(gl, 0);
        gl.checkError("glUniformMatrix4fv");

        gl.setUniformMatrix4(mvpLocation, 1, false, mvp, 0);
        gl.checkError("glUniformMatrix4fv");
        // With culling off, the quad shows whichever way its winding faces.
        gl.disable(GL_Wrapper.GL_CULL_FACE);

        // This only sets the blend factors; whether blending applies depends on the BLEND state
        // the caller left enabled.
        gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);

        // Taking count as the 12 floats of positions, 12 × 4 bytes ÷ 12 bytes per three-float
        // vertex gives the 4 strip vertices.
        gl.drawArrays(GL_Wrapper.GL_TRIANGLE_STRIP, 0, positionBuffer.count * 4 / 12);

        gl.checkError("glDrawArrays");
        // Turning the attributes off after the draw keeps later shapes from reading these buffers.
        positionBuffer.disable(gl);
        uvBuffer.disable(gl);
        gl.checkError("glDisableVertexAttribArray");
    }

    public void release(GL_Wrapper gl) {
        shader.release(gl);
        positionBuffer.delete(gl);
    }

}
