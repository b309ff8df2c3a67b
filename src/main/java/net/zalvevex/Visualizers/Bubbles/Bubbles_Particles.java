/*
 * Draws every particle slot as a textured quad, one instance per slot, reading per-instance
 * attributes directly from the compute class's particle and flag storage buffers. initialize
 * uploads a unit quad, records a vertex array whose per-instance attributes point into those
 * buffers at fixed byte offsets, and loads the bubble texture. draw binds the program, array and
 * texture, sets the MVP and time uniforms and issues one instanced strip call. It must be
 * initialised after the compute buffers exist, since it takes their ids and strides.
 */
package net.zalvevex.Visualizers.Bubbles;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Bubbles_Particles {

    public ShaderReader shader;
    int textureLocation;
    int mvpLocation;
    int elapsedTimeLocation;
    public String shaderPath = "/common/shaders/bubblesparticle.glsl";
    int[] vertexBuffer = new int[1];
    /**
     * Four corners of the square [-1, 1] in x and y, ordered so a triangle strip covers it with
     * two triangles.
     */
    private float[] quadVertices =
            {-1.0f, -1.0f, 0.0f,
             1.0f, -1.0f, 0.0f,
             -1.0f,  1.0f, 0.0f,
             1.0f,  1.0f, 0.0f};
    public int[] vertexArray = new int[1];
    int[] textureHandle = new int[1];

    public void initialize(GL_Wrapper glWrapper, Bubbles_Compute compute) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(glWrapper);

        glWrapper.genBuffersInto(1, vertexBuffer, 0);
        glWrapper.bindBuffer(GL_Wrapper.ARRAY_BUFFER, vertexBuffer[0]);

        // Allocate a direct ByteBuffer matching the quad vertex count.
        ByteBuffer bb1 = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bb1.order(ByteOrder.nativeOrder());
        FloatBuffer quadData = bb1.asFloatBuffer();
        quadData.put(quadVertices);
        ((Buffer) quadData).position(0);

        // Pass the quad vertices to the vertexBuffer
        glWrapper.uploadBufferData(GL_Wrapper.ARRAY_BUFFER,
                quadVertices.length * 4, quadData, GL_Wrapper.STATIC_DRAW);

        // Generate and populate vertexArray.
        glWrapper.genVertexArraysInto(1, vertexArray, 0);
        // Attribute state set from here until the unbind is recorded in this vertex array.
        glWrapper.bindVertexArray(vertexArray[0]);

        // Bound again after the array so attribute 0 takes its data from the quad buffer; with no
        // divisor it advances once per vertex.
        glWrapper.bindBuffer(GL_Wrapper.ARRAY_BUFFER, vertexBuffer[0]);
        glWrapper.vertexAttribPointer(0, 3, GL_Wrapper.FLOAT_TYPE, false, 0, 0);
        glWrapper.enableVertexAttribArray(0);

        // The storage buffer doubles as a vertex source. The offsets below are bytes within each
        // 96-byte particle, so 0, 16, 32, 48, 64 and 44 land on floats 0, 4, 8, 12, 16 and 11.
        glWrapper.bindBuffer(GL_Wrapper.ARRAY_BUFFER, compute.particleBuffer.bufferId[0]);

        // Bind the fixed per-instance data (position)
        glWrapper.vertexAttribPointer(1, 3, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 0);
        // Bind the dynamic per-instance data (sizeAndAge)
        glWrapper.vertexAttribPointer(2, 2, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 16);
        // Velocity
        glWrapper.vertexAttribPointer(3, 3, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 32);
        // Lifetime
        glWrapper.vertexAttribPointer(4, 2, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 48);
        // Attribute 6 is color (RGBA)
        glWrapper.vertexAttribPointer(6, 4, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 64);
        // Attribute 7 is a single float at offset 44
        glWrapper.vertexAttribPointer(7, 1, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 44);
        // Divisor 1 makes these advance once per instance, so instance n reads particle n.
        glWrapper.setVertexAttribDivisor(1, 1);
        glWrapper.setVertexAttribDivisor(2, 1);
        glWrapper.setVertexAttribDivisor(3, 1);
        glWrapper.setVertexAttribDivisor(4, 1);
        glWrapper.setVertexAttribDivisor(6, 1);
        glWrapper.setVertexAttribDivisor(7, 1);
        glWrapper.enableVertexAttribArray(1);
        glWrapper.enableVertexAttribArray(2);
        glWrapper.enableVertexAttribArray(3);
        glWrapper.enableVertexAttribArray(4);
        glWrapper.enableVertexAttribArray(6);
        glWrapper.enableVertexAttribArray(7);

        glWrapper.bindBuffer(GL_Wrapper.ARRAY_BUFFER, compute.particleFlagBuffer.bufferId[0]);

        // Reads int 1 of each 16-byte flag entry, the state the spawner sets to 1; as an integer
        // attribute it reaches the shader without conversion to float.
        glWrapper.vertexAttribIntPointer(
                5,           // attribute index (must match shader)
                1,           // size
                5125, // type
                compute.flagStride, // stride
                4            // offset
        );
        glWrapper.setVertexAttribDivisor(5, 1);

        glWrapper.enableVertexAttribArray(5);

        // Unbind VAO to avoid accidental modifications
        glWrapper.bindVertexArray(0);

        glWrapper.genTexturesInto(1, textureHandle, 0);

        // Bind it as a 2D texture
        glWrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureHandle[0]);

        // Linear filtering with clamped edges, so sampling near the quad border does not wrap to
        // the opposite side.
        glWrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        glWrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        glWrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        glWrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);

        // Load the bubble image onto the bound texture
        GL_Enviroment.loadTexture(glWrapper, GL_Enviroment.identity("common/bubble.png"));
        // Uniform locations come from the particle program compiled at the top of this method.
        textureLocation = glWrapper.getUniformLocation(shader.program, "uTexture");
        mvpLocation = glWrapper.getUniformLocation(shader.program, "uMVP");
        elapsedTimeLocation = glWrapper.getUniformLocation(shader.program, "uElapsedTime");

    }

    /**
     * Needs initialize first; the compute instance supplies only the instance count.
     */
    public void draw(GL_Wrapper glWrapper, Bubbles_Compute computeShader, float[] mVP, float simTime) {
        glWrapper.useProgram(shader.program);
        glWrapper.bindVertexArray(vertexArray[0]);

        glWrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
        glWrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureHandle[0]);
        // The sampler is set to unit 0, the unit the texture was just bound to.
        glWrapper.setUniform1i(textureLocation, 0);

        // The matrix is uploaded as stored, without transposing.
        glWrapper.setUniformMatrix4(mvpLocation, 1, false, mVP, 0);
        glWrapper.setUniform1f(elapsedTimeLocation, simTime);

        // Blending is turned on here and left on; the visualizer turns it off again at the start
        // of its next particle pass.
        glWrapper.enable(GL_Wrapper.BLEND);

        // 4 strip vertices per instance × 128 instances; free slots are drawn too, with their
        // state available on attribute 5.
        glWrapper.drawArraysInstanced(GL_Wrapper.TRIANGLE_STRIP, 0, 4, computeShader.particleCount);

        // Cleanup
        glWrapper.bindVertexArray(0);
        glWrapper.checkError("glUseProgram");
    }

    /**
     * Frees only what this class created; the particle buffers it draws from are released by the
     * compute class.
     */
    public void release(GL_Wrapper glWrapper) {
        shader.release(glWrapper);
        glWrapper.deleteVertexArrays(1, vertexArray, 0);
        glWrapper.deleteBuffer(vertexBuffer[0]);
        glWrapper.deleteTextures(1, textureHandle, 0);
    }

}
