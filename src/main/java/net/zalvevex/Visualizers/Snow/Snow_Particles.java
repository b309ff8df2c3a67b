/*
 * Draws each simulated snow particle as an instanced, textured quad. init compiles the particle
 * shader and uploads a four-vertex quad. It then records in a vertex array both the quad and
 * per-instance attributes that read directly from Snow_Compute's particle and index storage
 * buffers, so particle data is never copied on the CPU. draw renders particleCount instances. init
 * requires Snow_Compute.init to have run first, because it reads that class's buffer ids, and
 * dispose frees only the objects created here.
 */
package net.zalvevex.Visualizers.Snow;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Snow_Particles {
    public ShaderReader shader;

    int textureLocation;
    int mvpLocation;
    int elapsedTimeLocation;

    public String shaderPath = "/common/shaders/snow/snowparticle.glsl";

    int [] vertexBuffer = new int [1];
    /**
     * Four corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right), so a
     * strip of 4 vertices makes two triangles covering -1 to 1 on x and y.
     */
    private float[] quadVertices = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };
    public int [] vertexArray = new int [1];
    /**
     * Created and configured in init and deleted in dispose; draw binds the texture passed by its
     * caller instead.
     */
    int [] textureId = new int [1];

    public void dispose(GL_Wrapper gl) {
        shader.release(gl);
        gl.deleteVertexArrays(1, vertexArray, 0);
        gl.deleteBuffer(vertexBuffer[0]);
        gl.deleteTextures(1, textureId, 0);
        gl.checkError("glUseProgram");
    }

    public void init(GL_Wrapper gl, Snow_Compute computeSystem) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);
        gl.genBuffersInto(1, vertexBuffer, 0);
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, vertexBuffer[0]);
        // The quad is 12 floats of 4 bytes each, which is 48 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(quadVertices);
        ((Buffer) fb).position(0);
        gl.uploadBufferData(GL_Wrapper.ARRAY_BUFFER, quadVertices.length * 4, fb, GL_Wrapper.STATIC_USAGE);

        gl.genVertexArraysInto(1, vertexArray, 0);
        gl.bindVertexArray(vertexArray[0]);

        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, vertexBuffer[0]);
        // Attribute 0 is the per-vertex corner: 3 tightly packed floats with no divisor, so it
        // advances for each of the 4 vertices.
        gl.vertexAttribPointer(0, 3, GL_Wrapper.FLOAT, false, 0, 0);
        gl.enableVertexAttribArray(0);

        // per-instance attributes read straight from the compute shader's particle buffer
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, computeSystem.particleBuffer.bufferId[0]);
        // Each pointer stores the currently bound ARRAY_BUFFER in the vertex array, which is why
        // the particle buffer is bound first. With the 96-byte stride, attribute 1 reads floats
        // 0-2 of each record, 2 reads floats 4-5, 3 reads floats 8-10, 7 reads float 11, 4 reads
        // floats 12-13 and 6 reads floats 16-19.
        gl.vertexAttribPointer(1, 3, GL_Wrapper.FLOAT, false, computeSystem.particleStride, 0);
        gl.vertexAttribPointer(2, 2, GL_Wrapper.FLOAT, false, computeSystem.particleStride, 16);
        gl.vertexAttribPointer(3, 3, GL_Wrapper.FLOAT, false, computeSystem.particleStride, 32);
        gl.vertexAttribPointer(4, 2, GL_Wrapper.FLOAT, false, computeSystem.particleStride, 48);
        gl.vertexAttribPointer(6, 4, GL_Wrapper.FLOAT, false, computeSystem.particleStride, 64);
        gl.vertexAttribPointer(7, 1, GL_Wrapper.FLOAT, false, computeSystem.particleStride, 44);
        // A divisor of 1 advances these attributes once per instance, so all four corners of a
        // quad share one particle's data.
        gl.setVertexAttribDivisor(1, 1);
        gl.setVertexAttribDivisor(2, 1);
        gl.setVertexAttribDivisor(3, 1);
        gl.setVertexAttribDivisor(4, 1);
        gl.setVertexAttribDivisor(6, 1);
        gl.setVertexAttribDivisor(7, 1);
        gl.enableVertexAttribArray(1);
        gl.enableVertexAttribArray(2);
        gl.enableVertexAttribArray(3);
        gl.enableVertexAttribArray(4);
        gl.enableVertexAttribArray(6);
        gl.enableVertexAttribArray(7);

        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, computeSystem.indexBuffer.bufferId[0]);
        // Integer pointers keep the values as unsigned ints instead of converting them to floats.
        // With the 16-byte stride, attribute 5 reads the second int of each index record (byte 4)
        // and attribute 8 reads the third (byte 8); Snow_Compute.init writes both as zero.
        gl.vertexAttribIntPointer(5, 1, GL_Wrapper.GL_UNSIGNED_INT, computeSystem.indexStride, 4);
        gl.vertexAttribIntPointer(8, 1, GL_Wrapper.GL_UNSIGNED_INT, computeSystem.indexStride, 8);
        gl.setVertexAttribDivisor(5, 1);
        gl.enableVertexAttribArray(5);
        gl.setVertexAttribDivisor(8, 1);
        gl.enableVertexAttribArray(8);

        // Unbinding ends recording, so later buffer and attribute calls do not alter this vertex
        // array.
        gl.bindVertexArray(0);
        gl.genTexturesInto(1, textureId, 0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureId[0]);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
        // The image is loaded while textureId is bound, after linear filtering and edge clamping
        // have been set on it.
        GL_Enviroment.loadTexture(gl, GL_Enviroment.identity("common/bubble.png"));
        textureLocation = gl.getUniformLocation(shader.program, "uTexture");
        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        elapsedTimeLocation = gl.getUniformLocation(shader.program, "uElapsedTime");
    }

    public void draw(GL_Wrapper gl, Snow_Compute computeSystem, float[] mvpMatrix, float elapsedTime, int backgroundTextureUnit) {
        gl.useProgram(shader.program);
        gl.bindVertexArray(vertexArray[0]);
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        // Unit 0 receives the 2D array texture passed by the caller, and uTexture is pointed at
        // unit 0.
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D_ARRAY, backgroundTextureUnit);
        gl.setUniform1i(textureLocation, 0);
        gl.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
        gl.setUniform1f(elapsedTimeLocation, elapsedTime);
        // Blending is enabled for the particle quads and stays enabled after draw returns.
        gl.enable(GL_Wrapper.BLEND);
        // Draws 4 vertices per instance and one instance per particle, which is 1024 quads at the
        // default count, sourced from the buffers Snow_Compute last dispatched on.
        gl.drawArraysInstanced(GL_Wrapper.TRIANGLE_STRIP, 0, 4, computeSystem.particleCount);
        gl.bindVertexArray(0);
        gl.checkError("glUseProgram");
    }
}
