/*
 * Draws a cloud of particles as instanced copies of one quad, using a shader loaded from the class
 * path. init compiles the shader and uploads the four quad corners into a vertex buffer. It
 * records that buffer in a vertex array object as attribute 0 and looks up the uniform locations.
 * draw must come after init, since it reuses the program, the vertex array and those locations.
 * Where each particle goes is left to the shader, which gets three textures, three matrices, the
 * elapsed time and a type value on each draw.
 */
package net.zalvevex.Visualizers.Explode;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Explode_Particles {
    public String shaderPath = "/common/shaders/explode/explodeparticle.glsl";
    public ShaderReader shader;
    /**
     * Single-element arrays because the wrapper's gen calls write the new name into an array at an
     * offset; element 0 holds the handle that init creates and draw binds.
     */
    int[] vertexBuffer = new int[1];
    int textureLocation;
    int vertexTextureLocation;
    int edgeTextureLocation;
    int typeLocation;
    int mvpLocation;
    int elapsedTimeLocation;
    private int mvLocation;
    private int modelLocation;
    /**
     * Four corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right), so a
     * 4-vertex strip gives two triangles covering -1..1 in x and y with z at 0.
     */
    private float[] quadVertices = {
            -1f, -1f, 0f,
            1f, -1f, 0f,
            -1f, 1f, 0f,
            1f, 1f, 0f
    };
    public int[] vertexArray = new int[1];
    int[] spareBuffer = new int[1];

    public void init(GL_Wrapper gl_wrapper) throws IOException {
        this.shader = new ShaderReader(this.shaderPath);
        this.shader.compileShaders(gl_wrapper);

        gl_wrapper.genBuffersInto(1, this.vertexBuffer, 0);
        gl_wrapper.bindBuffer(GL_Wrapper.ARRAY_BUFFER, this.vertexBuffer[0]);
        // Direct buffer of 12 floats × 4 bytes = 48 bytes in native byte order, as the GL upload
        // needs; the position is reset to 0 so the upload starts at the first float.
        ByteBuffer vb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        vb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = vb.asFloatBuffer();
        fb.put(quadVertices);
        fb.position(0);
        gl_wrapper.uploadBufferData(GL_Wrapper.ARRAY_BUFFER,
                this.quadVertices.length * 4,
                fb,
                GL_Wrapper.STATIC_DRAW);

        // The vertex array captures the buffer binding and the attribute 0 layout (3 floats per
        // vertex, tightly packed, offset 0), so draw only has to bind it; unbinding it at the end
        // keeps later buffer calls from changing what it recorded.
        gl_wrapper.genVertexArraysInto(1, this.vertexArray, 0);
        gl_wrapper.bindVertexArray(vertexArray[0]);
        gl_wrapper.bindBuffer(GL_Wrapper.ARRAY_BUFFER, this.vertexBuffer[0]);
        gl_wrapper.vertexAttribPointer(0, 3, GL_Wrapper.FLOAT_TYPE, false, 0, 0);
        gl_wrapper.enableVertexAttribArray(0);
        gl_wrapper.bindVertexArray(0);

        this.textureLocation = gl_wrapper.getUniformLocation(this.shader.program, "uTexture");
        this.vertexTextureLocation = gl_wrapper.getUniformLocation(this.shader.program, "uVertexTexture");
        this.edgeTextureLocation = gl_wrapper.getUniformLocation(this.shader.program, "uEdgeTexture");
        this.typeLocation = gl_wrapper.getUniformLocation(this.shader.program, "uType");
        this.mvpLocation = gl_wrapper.getUniformLocation(this.shader.program, "uMVP");
        this.mvLocation = gl_wrapper.getUniformLocation(this.shader.program, "uMV");
        this.modelLocation = gl_wrapper.getUniformLocation(this.shader.program, "uM");
        this.elapsedTimeLocation = gl_wrapper.getUniformLocation(this.shader.program, "uElapsedTime");
    }

    /**
     * Binds the program and vertex array, binds the three textures, uploads the matrices, time and
     * type, then draws 128 × 128 = 16384 instances of the 4-vertex strip. No per-instance
     * attribute is bound, so whatever differs between particles has to be worked out in the shader
     * from the instance index and the textures.
     */
    public void draw(GL_Wrapper gl_wrapper, float[] modelViewProjectionMatrix,
                     float[] modelViewMatrix,
                     float[] modelMatrix,
                     float elapsedTime,
                     int textureId,
                     int vertexTextureId,
                     int edgeTextureId,
                     int type) {
        gl_wrapper.useProgram(this.shader.program);
        gl_wrapper.bindVertexArray(this.vertexArray[0]);

        // Each texture gets its own unit and its sampler uniform is set to that unit number: 0 for
        // the main texture, 1 for the vertex texture, 2 for the edge texture.
        gl_wrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl_wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureId);
        gl_wrapper.setUniform1i(this.textureLocation, 0);

        gl_wrapper.activeTexture(GL_Wrapper.GL_TEXTURE1);
        gl_wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, vertexTextureId);
        gl_wrapper.setUniform1i(this.vertexTextureLocation, 1);

        gl_wrapper.activeTexture(GL_Wrapper.GL_TEXTURE2);
        gl_wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, edgeTextureId);
        gl_wrapper.setUniform1i(this.edgeTextureLocation, 2);

        gl_wrapper.setUniformMatrix4(this.mvpLocation, 1, false, modelViewProjectionMatrix, 0);
        gl_wrapper.setUniformMatrix4(this.mvLocation, 1, false, modelViewMatrix, 0);
        gl_wrapper.setUniformMatrix4(this.modelLocation, 1, false, modelMatrix, 0);
        gl_wrapper.setUniform1f(this.elapsedTimeLocation, elapsedTime);
        gl_wrapper.setUniform1i(this.typeLocation, type);

        // Blending is switched on here and not switched off afterwards, so it stays enabled for
        // whatever is drawn next.
        gl_wrapper.enable(GL_Wrapper.BLEND);

        // one quad instance per particle
        gl_wrapper.drawArraysInstanced(GL_Wrapper.TRIANGLE_STRIP, 0, 4, 128 * 128);
        gl_wrapper.bindVertexArray(0);
        // This one error check runs after the draw and the unbind, so it covers every GL call made
        // in draw.
        gl_wrapper.checkError("glUseProgram");
    }

}
