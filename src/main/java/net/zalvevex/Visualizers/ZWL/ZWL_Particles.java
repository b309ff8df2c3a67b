/*
 * Draws every particle slot as a textured, instanced quad: a four-vertex strip supplies the
 * corners, and per-instance attributes come straight from the compute object's particle and index
 * buffers. init builds the quad buffer, the vertex array and two textures, and must follow
 * ZWL_Compute.init because the vertex array records that object's buffer ids. render binds the
 * textures to units 0 and 1 and issues one instanced draw.
 */
package net.zalvevex.Visualizers.ZWL;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class ZWL_Particles {

    public ShaderReader shader;

    int textureLocation;
    int zombieTextureLocation;

    int mvpLocation;

    int elapsedTimeLocation;
    public String shaderPath = ("/common/shaders/zwlparticle.glsl");
    int []vertexBuffer= new int[1];
    /**
     * Four corners in strip order, (-1,-1), (1,-1), (-1,1), (1,1), which TRIANGLE_STRIP turns into
     * two triangles covering the square from -1 to 1.
     */
    private float[] quadVertices = {-1,-1,0, 1,-1,0, -1,1,0, 1,1,0};

    public int[] vertexArray = new int[1];
    int[] bubbleTexture = new int[1];
    int[] zombieTexture = new int[1];

    public void release(GL_Wrapper gl) {
        shader.release(gl);
        gl.glDeleteVertexArrays(1, vertexArray, 0);
        gl.glDeleteBuffers(1, vertexBuffer, 0);
        gl.glDeleteTextures(1, bubbleTexture, 0);
        gl.glDeleteTextures(1, zombieTexture, 0);
    }

    public void init(GL_Wrapper gl, ZWL_Compute compute) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);


        // Quad vertices for instanced particles
        gl.genBuffers(1, vertexBuffer,  0);
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, vertexBuffer[0]);
        ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vb = bb.asFloatBuffer();
        vb.put(quadVertices);
        ((Buffer) vb).position(0);
        gl.uploadBufferData(GL_Wrapper.ARRAY_BUFFER,  quadVertices.length * 4, vb, GL_Wrapper.STATIC_DRAW);


        gl.genVertexArraysInto(1, vertexArray, 0);
        gl.bindVertexArray(vertexArray[0]);
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, vertexBuffer[0]);

        // Attribute 0 is the only per-vertex input: tightly packed xyz corners, whose divisor
        // stays at the default 0.
        gl.vertexAttribPointer(0, 3, GL_Wrapper.FLOAT_TYPE, false, 0, 0);
        gl.enableVertexAttribArray(0);

        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, compute.particleBuffer.bufferId[0]);


        // Per-particle inputs sit at float offsets 0–2, 4–5, 8–10, 12–13, 16–19 and 11 of each
        // 128-byte record; float 11 lies between the vec3 at 8 and the vec2 at 12.
        gl.vertexAttribPointer(1, 3, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 0*4); // position
        gl.vertexAttribPointer(2, 2, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 4*4);
        gl.vertexAttribPointer(3, 3, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 8*4);
        gl.vertexAttribPointer(4, 2, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 12*4);
        gl.vertexAttribPointer(6, 4, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 16*4); // colour

        gl.vertexAttribPointer(7, 1, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 11*4);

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
        // Integer attributes read index int 1, the slot-used flag ZWL sets on spawn, and ints
        // 10–11 as a pair, without float conversion.
        gl.vertexAttribIntPointer(5, 1, gl.UNSIGNED_INT, compute.indexStride, 1*4);
        gl.vertexAttribIntPointer(8, 2, gl.UNSIGNED_INT, compute.indexStride, 10*4);

        gl.setVertexAttribDivisor(5, 1);
        gl.enableVertexAttribArray(5);

        gl.setVertexAttribDivisor(8, 1);
        gl.enableVertexAttribArray(8);


        gl.bindVertexArray(0);


        // Each texture's filtering and edge clamping are set while it is bound, and loadTexture is
        // called with it still bound.
        gl.genTexturesInto(1, bubbleTexture, 0);
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, bubbleTexture[0]);
        gl.setTexParameteri(gl.TEXTURE_2D, GL_Wrapper.TEXTURE_MAG_FILTER, gl.LINEAR);
        gl.setTexParameteri(gl.TEXTURE_2D, GL_Wrapper.TEXTURE_MIN_FILTER, gl.LINEAR);
        gl.setTexParameteri(gl.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_S, gl.CLAMP_TO_EDGE);
        gl.setTexParameteri(gl.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_T, gl.CLAMP_TO_EDGE);
        GL_Enviroment.loadTexture(gl, GL_Enviroment.identity("common/bubble.png"));

        gl.genTexturesInto(1, zombieTexture, 0);
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, zombieTexture[0]);
        gl.setTexParameteri(gl.TEXTURE_2D, GL_Wrapper.TEXTURE_MAG_FILTER, gl.LINEAR);
        gl.setTexParameteri(gl.TEXTURE_2D, GL_Wrapper.TEXTURE_MIN_FILTER, gl.LINEAR);
        gl.setTexParameteri(gl.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_S, gl.CLAMP_TO_EDGE);
        gl.setTexParameteri(gl.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_T, gl.CLAMP_TO_EDGE);
        GL_Enviroment.loadTexture(gl, GL_Enviroment.identity("common/zombies.png"));


        textureLocation = gl.getUniformLocation(shader.program, "uTexture");
        zombieTextureLocation = gl.getUniformLocation(shader.program, "uZombieTexture");

        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        elapsedTimeLocation = gl.getUniformLocation(shader.program, "uElapsedTime");
    }



    public void render(GL_Wrapper gl, ZWL_Compute compute, float[] mvp, float elapsedMillis) {
        gl.useProgram(shader.program);


        gl.bindVertexArray(vertexArray[0]);

        // The bubble texture goes on unit 0 and the zombie texture on unit 1; the sampler uniforms
        // get those unit numbers, not texture ids.
        gl.activeTexture(GL_Wrapper.TEXTURE0 );
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, bubbleTexture[0]);
        gl.setUniform1i(textureLocation, 0);

        gl.activeTexture(GL_Wrapper.TEXTURE1 );
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, zombieTexture[0]);
        gl.setUniform1i(zombieTextureLocation, 1);
        gl.uploadUniformMatrix4(mvpLocation, 1, false, mvp, 0);
        gl.setUniform1f(elapsedTimeLocation, elapsedMillis);

        gl.enable(GL_Wrapper.BLEND); // enable blending for alpha

        // Four strip vertices per instance and particleCount instances draw all 512 slots, used or
        // free, in one call; BLEND is left enabled.
        gl.drawArraysInstanced(GL_Wrapper.TRIANGLE_STRIP, 0, 4, compute.particleCount);


        gl.bindVertexArray(0);

        gl.checkError("glUseProgram");

    }
}
