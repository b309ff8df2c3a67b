/*
 * Draws each particle slot as a textured quad. A four-vertex strip supplies the corners, and
 * instanced attributes read fields straight out of the compute particle and index buffers. init
 * uploads the quad, builds the vertex array and sets up the texture; it must run after
 * Arena_Compute.init because it binds that class's buffer ids. draw then renders 512 instances
 * with blending on.
 */
package net.zalvevex.Visualizers.Arena;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Arena_Particles {
    public ShaderReader shader;
    public String shaderPath = "/common/shaders/arenaparticle.glsl";
    public int[] vertexArrays = new int[1];
    int[] textures = new int[1];
    int textureLocation;
    int mvpLocation;
    int elapsedTimeLocation;

    int[] vertexBuffers = new int[1];

    /**
     * Corners of a square from -1 to 1 in x and y, ordered for a triangle strip: vertices 0 to 2
     * and 1 to 3 form the two triangles.
     */
    private float[] quadVertices = new float[]
            {
                    -1, -1, 0.0f,
                    1, -1, 0.0f,
                    -1, 1, 0.0f,
                    1, 1, 0.0f
            };


    public void init(GL_Wrapper gl, Arena_Compute compute) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);

        gl.genBuffers(1, vertexBuffers, 0);
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, vertexBuffers[0]);
        ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());

        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(quadVertices);
        ((Buffer) fb).position(0);
        gl.uploadBufferData(GL_Wrapper.ARRAY_BUFFER, quadVertices.length * 4, fb, GL_Wrapper.STATIC_DRAW);

        gl.genVertexArrays(1, vertexArrays, 0);
        gl.bindVertexArray(vertexArrays[0]);

        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, vertexBuffers[0]);
        // Attribute 0 has no divisor, so it advances per vertex and gives every instance the same
        // four corners.
        gl.vertexAttribPointer(0, 3, GL_Wrapper.FLOAT_TYPE, false, 0, 0);
        gl.enableVertexAttribArray(0);


        // Per-instance reads into the 128-byte record: attribute 1 takes floats 0 to 2, 2 takes 4
        // and 5, 3 takes 8 to 10, 4 takes 12 and 13, 6 takes the first colour at 16 to 19, and 7
        // takes float 11.
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, compute.particleBuffer.bufferId[0]);
        gl.vertexAttribPointer(1, 3, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 0);
        gl.vertexAttribPointer(2, 2, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 16);
        gl.vertexAttribPointer(3, 3, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 32);
        gl.vertexAttribPointer(4, 2, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 48);
        gl.vertexAttribPointer(6, 4, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 64);
        gl.vertexAttribPointer(7, 1, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 44);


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


        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, compute.indexBuffer.bufferId[0]);
        // Integer attribute 5 is int 1 of each index record, the alive flag, so dead slots still
        // get instances and their flag reaches the shader.
        gl.vertexAttribIntPointer(5, 1, GL_Wrapper.GL_UNSIGNED_INT, compute.indexStride, 4);
        gl.setVertexAttribDivisor(5, 1);
        gl.enableVertexAttribArray(5);

        gl.bindVertexArray(0);

        // The texture parameters apply to textures[0], which is still bound when the image load
        // runs.
        gl.genTextures(1, textures, 0);
        // 2D texture, linear filtering, clamped to edge
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textures[0]);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);

        GL_Enviroment.loadTexture(gl, GL_Enviroment.identity("common/bubble.png"));
        textureLocation = gl.getUniformLocation(shader.program, "uTexture");
        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        elapsedTimeLocation = gl.getUniformLocation(shader.program, "uElapsedTime");


    }

    public void draw(GL_Wrapper gl, Arena_Compute compute, float[] projectionViewMatrix, float elapsedTime) {
        gl.useProgram(shader.program);

        gl.bindVertexArray(vertexArrays[0]);

        // texture unit 0
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textures[0]);
        // Sampler value 0 matches the unit activated above.
        gl.setUniform1i(textureLocation, 0);
        gl.setUniformMatrix4(mvpLocation, 1, false, projectionViewMatrix, 0);
        gl.setUniform1f(elapsedTimeLocation, (elapsedTime));

        gl.enable(GL_Wrapper.BLEND);
        // Four strip vertices per instance and one instance per slot: 512 quads, 2,048 vertices in
        // all.
        gl.drawArraysInstanced(GL_Wrapper.TRIANGLE_STRIP, 0, 4, compute.particleCount);

        gl.bindVertexArray(0);
        gl.checkError("glUseProgram");
    }
}
