package net.zalvevex.Visualizers.ZWL;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

/**
 * Draws each particle as an instanced textured quad from a shared 4-vertex strip, with
 * per-instance data read from the compute buffers.
 */
public class ZWL_Particles {

    public ShaderReader shader;

    int textureLocation;
    int zombieTextureLocation;

    int mvpLocation;

    int elapsedTimeLocation;
    public String shaderPath = ("/common/shaders/zwlparticle.glsl");
    int []vertexBuffer= new int[1];
    /**
     * Four corners in triangle-strip order, making a 2x2 quad centred on the origin.
     */
    private float[] quadVertices = {-1,-1,0, 1,-1,0, -1,1,0, 1,1,0};

    public int[] vertexArray = new int[1];
    int[] bubbleTexture = new int[1];
    int[] zombieTexture = new int[1];

    public void release(GL_Wrapper l) {
        shader.release(l);
        l.glDeleteVertexArrays(1, vertexArray, 0);
        l.glDeleteBuffers(1, vertexBuffer, 0);
        l.glDeleteTextures(1, bubbleTexture, 0);
        l.glDeleteTextures(1, zombieTexture, 0);
    }

    public void init(GL_Wrapper l, ZWL_Compute compute) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(l);


        // Quad vertices for instanced particles
        l.genBuffers(1, vertexBuffer,  0);
        l.bindBuffer(GL_Wrapper.ARRAY_BUFFER, vertexBuffer[0]);
        ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vb = bb.asFloatBuffer();
        vb.put(quadVertices);
        ((Buffer) vb).position(0);
        l.uploadBufferData(GL_Wrapper.ARRAY_BUFFER,  quadVertices.length * 4, vb, GL_Wrapper.STATIC_DRAW);


        l.genVertexArraysInto(1, vertexArray, 0);
        l.bindVertexArray(vertexArray[0]);
        l.bindBuffer(GL_Wrapper.ARRAY_BUFFER, vertexBuffer[0]);

        // Attribute 0 has no divisor, so it steps per vertex, while the other attributes step per
        // instance.
        l.vertexAttribPointer(0, 3, GL_Wrapper.FLOAT_TYPE, false, 0, 0);
        l.enableVertexAttribArray(0);

        l.bindBuffer(GL_Wrapper.ARRAY_BUFFER, compute.particleBuffer.bufferId[0]);


        // Offsets follow the 32-float layout: position at 0, pairs at 4 and 12, a triple at 8, a
        // scalar at 11 and colour at 16.
        l.vertexAttribPointer(1, 3, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 0*4); // position
        l.vertexAttribPointer(2, 2, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 4*4);
        l.vertexAttribPointer(3, 3, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 8*4);
        l.vertexAttribPointer(4, 2, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 12*4);
        l.vertexAttribPointer(6, 4, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 16*4); // colour

        l.vertexAttribPointer(7, 1, GL_Wrapper.FLOAT_TYPE, false, compute.particleStride, 11*4);

        l.setVertexAttribDivisor(1, 1);
        l.setVertexAttribDivisor(2, 1);
        l.setVertexAttribDivisor(3, 1);
        l.setVertexAttribDivisor(4, 1);
        l.setVertexAttribDivisor(6, 1);
        l.setVertexAttribDivisor(7, 1);

        l.enableVertexAttribArray(1);
        l.enableVertexAttribArray(2);
        l.enableVertexAttribArray(3);

        l.enableVertexAttribArray(4);
        l.enableVertexAttribArray(6);
        l.enableVertexAttribArray(7);

        l.bindBuffer(GL_Wrapper.ARRAY_BUFFER, compute.indexBuffer.bufferId[0]);
        // Attribute 5 is the live flag at int 1, so the shader can hide free slots; attribute 8
        // holds ints 10 and 11.
        l.vertexAttribIntPointer(5, 1, l.UNSIGNED_INT, compute.indexStride, 1*4);
        l.vertexAttribIntPointer(8, 2, l.UNSIGNED_INT, compute.indexStride, 10*4);

        l.setVertexAttribDivisor(5, 1);
        l.enableVertexAttribArray(5);

        l.setVertexAttribDivisor(8, 1);
        l.enableVertexAttribArray(8);


        l.bindVertexArray(0);


        // Each texture has to be bound before its parameters are set and it is loaded, because
        // both act on the current binding.
        l.genTexturesInto(1, bubbleTexture, 0);
        l.bindTexture(GL_Wrapper.TEXTURE_2D, bubbleTexture[0]);
        l.setTexParameteri(l.TEXTURE_2D, GL_Wrapper.TEXTURE_MAG_FILTER, l.LINEAR);
        l.setTexParameteri(l.TEXTURE_2D, GL_Wrapper.TEXTURE_MIN_FILTER, l.LINEAR);
        l.setTexParameteri(l.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_S, l.CLAMP_TO_EDGE);
        l.setTexParameteri(l.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_T, l.CLAMP_TO_EDGE);
        GL_Enviroment.loadTexture(l, GL_Enviroment.identity("common/bubble.png"));

        l.genTexturesInto(1, zombieTexture, 0);
        l.bindTexture(GL_Wrapper.TEXTURE_2D, zombieTexture[0]);
        l.setTexParameteri(l.TEXTURE_2D, GL_Wrapper.TEXTURE_MAG_FILTER, l.LINEAR);
        l.setTexParameteri(l.TEXTURE_2D, GL_Wrapper.TEXTURE_MIN_FILTER, l.LINEAR);
        l.setTexParameteri(l.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_S, l.CLAMP_TO_EDGE);
        l.setTexParameteri(l.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_T, l.CLAMP_TO_EDGE);
        GL_Enviroment.loadTexture(l, GL_Enviroment.identity("common/zombies.png"));


        textureLocation = l.getUniformLocation(shader.program, "uTexture");
        zombieTextureLocation = l.getUniformLocation(shader.program, "uZombieTexture");

        mvpLocation = l.getUniformLocation(shader.program, "uMVP");
        elapsedTimeLocation = l.getUniformLocation(shader.program, "uElapsedTime");
    }



    public void render(GL_Wrapper l, ZWL_Compute compute, float[] mvp, float elapsedMillis) {
        l.useProgram(shader.program);


        l.bindVertexArray(vertexArray[0]);

        // Units 0 and 1 have to match the sampler values set just after each bind.
        l.activeTexture(GL_Wrapper.TEXTURE0 );
        l.bindTexture(GL_Wrapper.TEXTURE_2D, bubbleTexture[0]);
        l.setUniform1i(textureLocation, 0);

        l.activeTexture(GL_Wrapper.TEXTURE1 );
        l.bindTexture(GL_Wrapper.TEXTURE_2D, zombieTexture[0]);
        l.setUniform1i(zombieTextureLocation, 1);
        l.uploadUniformMatrix4(mvpLocation, 1, false, mvp, 0);
        l.setUniform1f(elapsedTimeLocation, elapsedMillis);

        l.enable(GL_Wrapper.BLEND); // enable blending for alpha

        l.drawArraysInstanced(GL_Wrapper.TRIANGLE_STRIP, 0, 4, compute.particleCount);


        l.bindVertexArray(0);

        l.checkError("glUseProgram");

    }
}
