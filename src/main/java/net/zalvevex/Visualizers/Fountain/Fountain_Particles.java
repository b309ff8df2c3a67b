/*
 * Draws every compute particle as a textured quad using instancing. init loads the particle
 * shaders, uploads one square, and builds a vertex array whose per-instance attributes read
 * straight from the compute buffers, so it needs an initialised Fountain_Compute. It also creates
 * a texture and loads the drop image into it. draw binds this state and issues one instanced draw
 * for all slots.
 */
package net.zalvevex.Visualizers.Fountain;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Fountain_Particles {


    public ShaderReader shader;
    int textureLoc;
    int mvpLoc;

    public String shaderPath = "/common/shaders/fountainparticle.glsl";


    int[] vertexBuffer = new int[1];
    /**
     * Four corners of a square spanning -1 to 1 in x and y, in triangle-strip order: bottom-left,
     * bottom-right, top-left, top-right.
     */
    private float[] quadVertices = {-1.0f,-1.0f,0f,1.0f,-1.0f,0f,-1.0f,1.0f,0f,1.0f,1.0f,0f};

    public int[] vertexArray = new int[1];
    int[] textureIds = new int[1];
    public void init(GL_Wrapper gl, Fountain_Compute compute) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);
        gl.genBuffersInto(1,vertexBuffer,0);
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, vertexBuffer[0]);
        ByteBuffer bbuf = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bbuf.order(ByteOrder.nativeOrder());
        FloatBuffer fBuffer = bbuf.asFloatBuffer();
        fBuffer.put(quadVertices);
        ((Buffer) fBuffer).position(0);
        gl.uploadBufferData(GL_Wrapper.ARRAY_BUFFER, quadVertices.length * 4, fBuffer, GL_Wrapper.STATIC_DRAW);
        gl.genVertexArraysInto(1,vertexArray,0);
        gl.bindVertexArray(vertexArray[0]);
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER,vertexBuffer[0]);
        // Attribute 0, the quad corner, is the only per-vertex input. Every attribute after it
        // advances once per instance.
        gl.vertexAttribPointer(0,3,GL_Wrapper.FLOAT_TYPE,false,0,0);
        gl.enableVertexAttribArray(0);
        // Each vertexAttribPointer records the buffer bound to ARRAY_BUFFER at that moment, so the
        // particle buffer is bound before attributes 1-4 and 6, and the index buffer before 5.
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER,compute.particleBuffer.bufferId[0]);
        // Offsets follow the 20-float record: attribute 1 reads floats 0-2, attribute 2 floats
        // 4-5, attribute 3 floats 8-10, attribute 4 floats 12-13, and attribute 6 floats 16-19.
        gl.vertexAttribPointer(1,3,GL_Wrapper.FLOAT_TYPE,false,compute.particleStride,0);
        gl.vertexAttribPointer(2,2,GL_Wrapper.FLOAT_TYPE,false,compute.particleStride,4*4);
        gl.vertexAttribPointer(3,3,GL_Wrapper.FLOAT_TYPE,false,compute.particleStride,4*8);
        gl.vertexAttribPointer(4,2,GL_Wrapper.FLOAT_TYPE,false,compute.particleStride,4*12);
        gl.vertexAttribPointer(6,4,GL_Wrapper.FLOAT_TYPE,false,compute.particleStride,4*16);
        gl.setVertexAttribDivisor(1,1);
        gl.setVertexAttribDivisor(2,1);
        gl.setVertexAttribDivisor(3,1);
        gl.setVertexAttribDivisor(4,1);
        gl.setVertexAttribDivisor(6,1);
        gl.enableVertexAttribArray(1);
        gl.enableVertexAttribArray(2);
        gl.enableVertexAttribArray(3);
        gl.enableVertexAttribArray(4);
        gl.enableVertexAttribArray(6);
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER,compute.indexBuffer.bufferId[0]);
        // Attribute 5 reads word 1 of each 16-byte slot, the used flag, as an unsigned integer
        // rather than a float.
        gl.vertexAttribIntPointer(5,1,GL_Wrapper.GL_UNSIGNED_INT,compute.indexStride,4);
        gl.setVertexAttribDivisor(5,1);
        gl.enableVertexAttribArray(5);
        gl.bindVertexArray(0);

        gl.genTexturesInto(1,textureIds,0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D,textureIds[0]);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR); // MAG_FILTER: LINEAR
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR); // MIN_FILTER: LINEAR
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE); // WRAP_S: CLAMP_TO_EDGE
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE); // WRAP_T: CLAMP_TO_EDGE
        // Called while textureIds[0] is bound with linear filtering and edge clamping set.
        GL_Enviroment.loadTexture(gl, GL_Enviroment.identity("common/fountaindrop.png"));

        // Both locations come from shader.program, the program draw makes current.
        textureLoc = gl.getUniformLocation(shader.program, "uTexture");
        mvpLoc = gl.getUniformLocation(shader.program,"uMVP");

    }

    public void draw(GL_Wrapper gl, Fountain_Compute compute, float[] mvpMatrix) {
        gl.useProgram(shader.program);
        gl.bindVertexArray(vertexArray[0]);
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D,textureIds[0]);
        gl.setUniform1i(textureLoc,0);
        gl.setUniformMatrix4(mvpLoc,1,false, mvpMatrix,0);
        // Fountain.render disables blending before calling draw, so it is enabled here. No blend
        // function is set in this class.
        gl.enable(GL_Wrapper.BLEND);
        // Draws four strip vertices for all particleCount slots, free or used. Attribute 5 passes
        // each slot's flag to the shader.
        gl.drawArraysInstanced(GL_Wrapper.TRIANGLE_STRIP,0,4,compute.particleCount);
        gl.bindVertexArray(0);
        gl.checkError("glUseProgram");

    }
}
