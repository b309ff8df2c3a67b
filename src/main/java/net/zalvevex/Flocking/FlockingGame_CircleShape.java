/*
 * Builds a shader program from the named sections of one shader file, uploads a unit quad and
 * records a vertex array object that combines the quad's corners with per-instance values read
 * straight from the group's particle and slot buffers. draw then renders one alpha-blended quad
 * per particle in a single instanced call. init reads the static buffer ids from
 * FlockingGame_GroupBuffer, so the group buffers must be created first for the instance attributes
 * to point into them. init must also run before draw, and dispose releases the shaders and the
 * program.
 */
package net.zalvevex.Flocking;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class FlockingGame_CircleShape {
    public ShaderReader shaderReader;

    private int program;
    private int vertexShader;
    private int fragmentShader;

    private int positionAttrib;
    private int mvpUniform;
    private int maskColourUniform;
    private int colourUniform;
    private int elapsedTimeUniform;



    /**
     * ShaderReader splits this file into named sources, and init looks up
     * "groupCircleVertexShader" and "groupCircleFragmentShader", so the file must contain both
     * sections.
     */
    public String shaderPath = "/specific/shaders/groupcircle.glsl";
    /**
     * These are the corners of a 2x2 square at z = 0. They are ordered so that a four-vertex
     * triangle strip covers it with the triangles (v0,v1,v2) and (v1,v2,v3).
     */
    private float[] quadVertices = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };

    float[] colour = {1f, 1f, 1f, 1f};
    ArrayBuffer vertexBuffer = new ArrayBuffer();
    ArrayBuffer auxBuffer = new ArrayBuffer();
    /**
     * This holds the single vertex array object name, which init writes and draw binds again.
     */
    int[] vertexArrayId = new int[1];

    public void init(GL_Wrapper wrapper) throws IOException {
        shaderReader = new ShaderReader(shaderPath);
        vertexShader = wrapper.compileShader(shaderReader.sources.get("groupCircleVertexShader"), GL_Wrapper.GL_VERTEX_SHADER);
        wrapper.checkVertexShader(vertexShader);

        fragmentShader = wrapper.compileShader(shaderReader.sources.get("groupCircleFragmentShader"), GL_Wrapper.GL_FRAGMENT_SHADER);
        wrapper.checkVertexShader(fragmentShader);

        program = wrapper.createProgram();
        wrapper.attachShader(program, vertexShader);
        wrapper.attachShader(program, fragmentShader);
        wrapper.linkProgram(program);
        wrapper.isProgramCompiled(program);

        // This runs after linking, because uploadVertices looks up aPosition in the linked
        // program. It also runs before the VAO setup, which points attribute 0 at
        // vertexBuffer.bufferId.
        uploadVertices(wrapper);

        positionAttrib = wrapper.getAttribLocation(program, "aPosition");
        wrapper.checkError("glGetAttribLocation");

        colourUniform = wrapper.getUniformLocation(program, "uColour");
        wrapper.checkError("glGetUniformLocation");

        mvpUniform = wrapper.getUniformLocation(program, "uMVP");
        wrapper.checkError("glGetAttribLocation");

        maskColourUniform = wrapper.getUniformLocation(program, "uMaskColour");
        elapsedTimeUniform = wrapper.getUniformLocation(program, "uElapsedTime");
        wrapper.checkError("glGetAttribLocation");

        // The VAO records the pointers, enables and divisors that follow until it is unbound, so
        // draw only has to bind it.
        wrapper.genVertexArraysInto(1, vertexArrayId, 0);
        wrapper.checkError("TestSphereScene - init");

        wrapper.bindVertexArray(vertexArrayId[0]);

        wrapper.bindBuffer(GL_Wrapper.ARRAY_BUFFER, vertexBuffer.bufferId);
        // Attribute 0 takes three tightly packed floats per corner and has no divisor, so it
        // advances once per vertex.
        wrapper.vertexAttribPointer(0, 3, GL_Wrapper.FLOAT_TYPE, false, 0, 0);
        wrapper.enableVertexAttribArray(0);

        // per-instance attributes read from the group buffers
        wrapper.bindBuffer(GL_Wrapper.ARRAY_BUFFER, FlockingGame_GroupBuffer.particleBufferIds[0]);
        // Each 96-byte particle record is one step. Offset 64 is float 16, where
        // FlockingGame_GroupBuffer.init writes a random x and y in [-200, 200) followed by a zero.
        wrapper.vertexAttribPointer(1, 3, GL_Wrapper.FLOAT_TYPE, false, FlockingGame_GroupBuffer.particleStride, 64);
        wrapper.enableVertexAttribArray(1);
        // Offset 16 is float 4, the first of three values that FlockingGame_GroupBuffer.init fills
        // with randoms in [0, 1).
        wrapper.vertexAttribPointer(2, 3, GL_Wrapper.FLOAT_TYPE, false, FlockingGame_GroupBuffer.particleStride, 16);
        wrapper.enableVertexAttribArray(2);
        // Set before the slot buffer is bound, so it reads the particle buffer too: byte 92 is
        // float 23 of the record, the drag time.
        wrapper.vertexAttribPointer(5, 1, GL_Wrapper.FLOAT_TYPE, false, FlockingGame_GroupBuffer.particleStride, 92);
        wrapper.enableVertexAttribArray(5);
        // Offsets 8 and 12 are ints 2 and 3 of each 32-byte slot record, which init sets to 11 and
        // 3. The Int pointer form keeps them as integers instead of converting them to floats.
        wrapper.bindBuffer(GL_Wrapper.ARRAY_BUFFER, FlockingGame_GroupBuffer.slotBufferIds[0]);
        wrapper.vertexAttribIntPointer(3, 1, GL_Wrapper.INT_TYPE, FlockingGame_GroupBuffer.slotStride, 8);
        wrapper.enableVertexAttribArray(3);
        wrapper.vertexAttribIntPointer(4, 1, GL_Wrapper.INT_TYPE, FlockingGame_GroupBuffer.slotStride, 12);
        wrapper.enableVertexAttribArray(4);
        // Divisor 1 makes attributes 1 to 5 step once per instance, so all four corners of a quad
        // see the same particle while attribute 0 changes per corner.
        wrapper.setVertexAttribDivisor(1, 1);
        wrapper.setVertexAttribDivisor(2, 1);
        wrapper.setVertexAttribDivisor(3, 1);
        wrapper.setVertexAttribDivisor(4, 1);
        wrapper.setVertexAttribDivisor(5, 1);
        wrapper.checkError("TestSphereScene - init");

        // Unbinding the array buffer leaves the VAO's recorded pointers intact. Unbinding the VAO
        // stops later buffer calls from changing it.
        wrapper.bindBuffer(GL_Wrapper.ARRAY_BUFFER, 0);
        wrapper.bindVertexArray(0);

    }

    public void draw(GL_Wrapper wrapper, float[] mvpMatrix, float elapsedTime) {
        wrapper.useProgram(program);
        wrapper.checkError("glUseProgram");

        wrapper.bindVertexArray(vertexArrayId[0]);

        wrapper.checkError("glUniformMatrix4fv");

        // This re-applies the same divisor and enable state that init already stored in the bound
        // VAO.
        wrapper.setVertexAttribDivisor(1, 1);
        wrapper.setVertexAttribDivisor(2, 1);
        wrapper.setVertexAttribDivisor(3, 1);
        wrapper.setVertexAttribDivisor(4, 1);
        wrapper.setVertexAttribDivisor(5, 1);
        wrapper.enableVertexAttribArray(0);
        wrapper.enableVertexAttribArray(1);
        wrapper.enableVertexAttribArray(2);
        wrapper.enableVertexAttribArray(3);
        wrapper.enableVertexAttribArray(4);
        wrapper.enableVertexAttribArray(5);

        // With transpose false, the 16 floats from offset 0 are read in column-major order.
        wrapper.setUniformMatrix4(mvpUniform, 1, false, mvpMatrix, 0);
        wrapper.checkError("glUniformMatrix4fv");

        wrapper.setUniform1f(elapsedTimeUniform, elapsedTime);
        // 3042 = GL_BLEND; 770/771 = GL_SRC_ALPHA/GL_ONE_MINUS_SRC_ALPHA
        wrapper.enable(GL_Wrapper.GL_BLEND);
        wrapper.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);


        // With 4 strip vertices per instance and particleCount instances (12 by default), this is
        // 48 vertex invocations.
        wrapper.drawArraysInstanced(GL_Wrapper.TRIANGLE_STRIP, 0, 4, FlockingGame_GroupBuffer.particleCount);
        wrapper.bindVertexArray(0);
        wrapper.checkError("glDisableVertexAttribArray");


    }

    public void uploadVertices(GL_Wrapper wrapper) {
        // 12 floats at 4 bytes each make 48 bytes, in native byte order so GL reads the floats
        // correctly.
        ByteBuffer rawBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4);
        rawBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = rawBuffer.asFloatBuffer();
        floatBuffer.put(quadVertices);
        // This rewinds the buffer so the upload starts at the first float and not at the end left
        // by put.
        floatBuffer.position(0);

        positionAttrib = wrapper.getAttribLocation(program, "aPosition");

        vertexBuffer.initAt(wrapper, floatBuffer, positionAttrib, 3, 0);

    }

    public void dispose(GL_Wrapper wrapper) {
        // Each shader is detached before it is deleted, and the program is deleted last.
        wrapper.detachShader(program, vertexShader);
        wrapper.deleteShader(vertexShader);
        wrapper.detachShader(program, fragmentShader);
        wrapper.deleteShader(fragmentShader);
        wrapper.deleteProgram(program);

    }


}
