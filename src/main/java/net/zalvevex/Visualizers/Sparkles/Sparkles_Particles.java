/*
 * Draws every particle slot as an instanced quad whose per-instance data comes straight from the
 * compute storage buffers. init uploads a four-corner quad and records it as attribute 0 in a
 * vertex array object, together with the particle and index buffers as per-instance attributes. It
 * also loads the sprite texture, and it needs the compute buffers to exist first. draw binds that
 * state, sets the texture, MVP, time and phase uniforms and issues one instanced call covering all
 * particleCount slots.
 */
package net.zalvevex.Visualizers.Sparkles;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Sparkles_Particles {
    public ShaderReader shader;

    int textureLocation;
    int mvpLocation;
    int timeLocation;
    int phaseLocation;
    public String shaderPath = "/common/shaders/sparklesparticle.glsl";
    int[] vertexBuffer = new int[1];
    /**
     * Corners in triangle-strip order, so four vertices make two triangles covering -1..1.
     */
    private float[] quadVertices = {
            -1, -1, 0,
            +1, -1, 0,
            -1, +1, 0,
            +1, +1, 0,
    };

    public int[] vertexArray = new int[1];
    int[] textureIds = new int[1];

    public void release(GL_Wrapper gl) {
        shader.release(gl);
        gl.deleteVertexArrays(1, vertexArray,0);
        gl.deleteBuffer(vertexBuffer[0]);
        gl.deleteTextures(1, textureIds,0);


        gl.checkError("glUseProgram");
    }




    public void init(GL_Wrapper gl,Sparkles_Compute comp) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);
        gl.genBuffersInto(1, vertexBuffer,0);
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, vertexBuffer[0]);
        ByteBuffer fbb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        fbb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = fbb.asFloatBuffer();
        fb.put(quadVertices);
        fb.position(0);
        gl.uploadBufferData(GL_Wrapper.ARRAY_BUFFER, quadVertices.length * 4, fb, GL_Wrapper.STATIC_DRAW);

        gl.genVertexArraysInto(1, vertexArray,0);
        gl.bindVertexArray(vertexArray[0]);

        // The vertex array records the buffer bound when each pointer is set, so rebinding before
        // each group ties the attributes to the right buffer.
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, vertexBuffer[0]);
        gl.vertexAttribPointer(0, 3, GL_Wrapper.FLOAT_TYPE, false, 0, 0);
        gl.enableVertexAttribArray(0);


        // Per-instance attributes read straight from the compute particle buffer
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, comp.particleBuffer.bufferId[0]);
        // Byte offsets into the 80-byte record: 0 gives position xyz, 16 floats 4-5, 32 velocity
        // xyz, 48 size, and 64 colour rgba.
        gl.vertexAttribPointer(1, 3, GL_Wrapper.FLOAT_TYPE, false, comp.particleStride, 0);
        gl.vertexAttribPointer(2, 2, GL_Wrapper.FLOAT_TYPE, false, comp.particleStride, 16);
        gl.vertexAttribPointer(3, 3, GL_Wrapper.FLOAT_TYPE, false, comp.particleStride, 32);
        gl.vertexAttribPointer(4, 2, GL_Wrapper.FLOAT_TYPE, false, comp.particleStride, 48);

        gl.vertexAttribPointer(6, 4, GL_Wrapper.FLOAT_TYPE, false, comp.particleStride, 64);

        // A divisor of 1 advances these attributes once per instance, so all four corners of a
        // quad share one particle's values.
        gl.setVertexAttribDivisor(1, 1);
        gl.setVertexAttribDivisor(2, 1);
        gl.setVertexAttribDivisor(3, 1);
        gl.setVertexAttribDivisor(4, 1);
        gl.setVertexAttribDivisor(6, 1);
        gl.enableVertexAttribArray(1);
        gl.enableVertexAttribArray(2);
        gl.enableVertexAttribArray(3);
        gl.enableVertexAttribArray(4);
        gl.enableVertexAttribArray(6);

        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, comp.indexBuffer.bufferId[0]);
        // The integer pointer keeps the active flag, at byte 4 of each 16-byte record, as an
        // unsigned int rather than converting it to float.
        gl.vertexAttribIntPointer(5, 1, GL_Wrapper.GL_UNSIGNED_INT, comp.indexStride, 4);
        gl.setVertexAttribDivisor(5, 1);
        gl.enableVertexAttribArray(5);
        // --- Finish
        gl.bindVertexArray(0);
        gl.genTexturesInto(1, textureIds,0);
        // GL_TEXTURE_2D, linear filtering, clamp to edge
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIds[0]);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
        // loadTexture runs while textureIds[0] is still bound to GL_TEXTURE_2D.
        GL_Enviroment.loadTexture(gl, GL_Enviroment.identity("common/fountaindrop.png"));
        textureLocation = gl.getUniformLocation(shader.program, "uTexture");
        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        timeLocation = gl.getUniformLocation(shader.program, "uTime");
        phaseLocation = gl.getUniformLocation(shader.program, "uPhase");
    }


    public void draw(GL_Wrapper gl, Sparkles_Compute compute, float[] mvp, float time, float phase) {
        // --- Draw
        gl.useProgram(shader.program);
        gl.bindVertexArray(vertexArray[0]);
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIds[0]);
        // Unit 0 matches the GL_TEXTURE0 made active above.
        gl.setUniform1i(textureLocation, 0);
        gl.setUniformMatrix4(mvpLocation, 1, false, mvp, 0);
        gl.setUniform1f(timeLocation, time);
        // Sparkles passes the strongest beat's strength here, or 0 when there is none.
        gl.setUniform1f(phaseLocation, phase);
        gl.enable(GL_Wrapper.BLEND);

        // Four strip vertices times 4096 instances; free slots are drawn as well, and their flag
        // arrives in attribute 5.
        gl.drawArraysInstanced(GL_Wrapper.TRIANGLE_STRIP, 0, 4, compute.particleCount);
        gl.bindVertexArray(0);

        gl.checkError("glUseProgram");
    }
}
