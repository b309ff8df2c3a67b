/*
 * Owns the GPU storage shared by every pass in the scene and runs the main particle compute
 * shader. init fills four shader storage buffers sized from particleCount, keeping each CPU-side
 * copy in its InfoBuffer's mappedBuffer, then compiles the program and looks up uniforms and block
 * interfaces. Each update sets uniforms, binds the four buffers to bindings 0 to 3, dispatches,
 * waits with finish and maps the particle and index results back to the CPU, where ZWL edits and
 * re-uploads them. init must run before update and before any other class reads these buffer ids.
 */
package net.zalvevex.Visualizers.ZWL;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

import net.zalvevex.commonProgram.InfoBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class ZWL_Compute {
    int energyLocation;
    int phaseLocation;

    public ShaderReader shader;
    int computeShader;
    int program;
    int halfLengthLocation;
    int elapsedTimeLocation;
    int frameTimeLocation;
    int floorLocation;
    int noteChangeLocation;
    int volumeChangeLocation;
    int currentVolumeLocation;
    int bounceTypeLocation;

    public String shaderPath = ("/common/shaders/zwlcompute.glsl");

    /**
     * Each particle record is 32 floats (128 bytes) and each index record is 12 ints (48 bytes).
     * ZWL and the draw classes derive offsets by dividing these by 4, so changing a stride shifts
     * every reader's offsets.
     */
    public int particleStride = 32 * 4;
    public int indexStride = 12 * 4;

    /**
     * Per-particle record sizes for the state and flag buffers, 8 floats and 4 ints, which both
     * compute passes bind.
     */
    public int stateStride = 8*4;
    public int flagStride = 4*4;

    public int workGroups = 4;

    /**
     * Four groups times 128 gives 512 particles; dispatchCompute uses workGroups, so the two must
     * change together.
     */
    public int particleCount = workGroups * 128;

    /**
     * Initial x and y are drawn from [-halfLength, halfLength), here [-1, 1), and the value is
     * also sent as u_half_length.
     */
    float halfLength = 1.0f;

    float floorHeight = -50f;

    float maxSpeed = 10f;

    public InfoBuffer particleBuffer = new InfoBuffer(), indexBuffer = new InfoBuffer(), stateBuffer = new InfoBuffer(), flagBuffer = new InfoBuffer();

    Random random = new Random();

    /**
     * Toggled between 0 and 1 by every update.
     */
    int bufferParity = 0;


    public void init(GL_Wrapper gl) throws IOException {
        // Only the first two floats of each 32-float record get values (random x and y); every
        // other float starts at zero.
        ByteBuffer inBuf = ByteBuffer.allocateDirect(particleCount*particleStride);
        inBuf.order(ByteOrder.nativeOrder());
        FloatBuffer inBufFloat = inBuf.asFloatBuffer();

        for (int i = 0; i < particleCount; i++) {
            int band = (i % 12);
            inBufFloat.put((random.nextFloat() * 2 * halfLength) - halfLength);
            inBufFloat.put((random.nextFloat() * 2 * halfLength) - halfLength);
            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);

            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);

            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);

            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);

            inBufFloat.put((float)0);
            inBufFloat.put((float) 0);
            inBufFloat.put((float)0);
            inBufFloat.put((float) 0);

            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);
            inBufFloat.put((float) 0);
        }
        ((Buffer) inBufFloat).position(0);
        particleBuffer.mappedBuffer = inBufFloat;
        gl.genBuffers(1, particleBuffer.bufferId, 0);
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, particleBuffer.bufferId[0]);
        gl.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, particleStride * particleCount, inBufFloat, GL_Wrapper.DYNAMIC_DRAW);


        ByteBuffer inBuf2 = ByteBuffer.allocateDirect(indexStride * particleCount);
        inBuf2.order(ByteOrder.nativeOrder());
        IntBuffer inBufInt = inBuf2.asIntBuffer();

        // Int 0 holds the particle's own index, and ints 1–3 start at zero, so every slot begins
        // free for ZWL's spawn scan.
        for (int i = 0; i < particleCount; i++) {
            inBufInt.put(i);
            inBufInt.put(0);
            inBufInt.put(0);
            inBufInt.put(0);

            inBufInt.put(0);
            inBufInt.put(0);
            inBufInt.put(0);
            inBufInt.put(0);

            // Int 8 gets one of 0, 3, 6 or 9, and int 9 gets 0 or 4.
            inBufInt.put(random.nextInt(4) * 3);
            inBufInt.put(random.nextInt(2) * 4);

            inBufInt.put(0);
            inBufInt.put(0);
        }
        ((Buffer) inBufInt).position(0);
        indexBuffer.mappedBuffer = inBufInt;
        gl.genBuffers(1, indexBuffer.bufferId, 0);
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, indexBuffer.bufferId[0]);
        gl.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, indexStride * particleCount, inBufInt, GL_Wrapper.DYNAMIC_DRAW);

        // The state and flag buffers are uploaded from freshly allocated direct buffers, which
        // Java zero-fills, so both start all zero.
        ByteBuffer stateBuf = ByteBuffer.allocateDirect(stateStride * particleCount);
        stateBuf.order(ByteOrder.nativeOrder());
        FloatBuffer stateBufFloat = stateBuf.asFloatBuffer();
        stateBuffer.mappedBuffer = stateBufFloat;
        gl.genBuffers(1, stateBuffer.bufferId, 0);
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, stateBuffer.bufferId[0]);
        gl.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, stateStride * particleCount, stateBufFloat, GL_Wrapper.DYNAMIC_DRAW);

        ByteBuffer flagBuf = ByteBuffer.allocateDirect(flagStride * particleCount);
        flagBuf.order(ByteOrder.nativeOrder());
        IntBuffer flagBufInts = flagBuf.asIntBuffer();
        flagBuffer.mappedBuffer = flagBufInts;
        gl.genBuffers(1, flagBuffer.bufferId, 0);
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, flagBuffer.bufferId[0]);
        gl.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, flagStride * particleCount, flagBufInts, GL_Wrapper.DYNAMIC_DRAW);


        shader = new ShaderReader(shaderPath);
        // The compute stage comes from the "computeShader" section of the file the ShaderReader
        // loads.
        computeShader = gl.compileShader(shader.sources.get("computeShader"), GL_Wrapper.COMPUTE_SHADER);
        gl.checkVertexShader(computeShader);
        program = gl.createProgram();
        gl.attachShader(program, computeShader);
        gl.linkProgram(program);
        gl.useProgram(program);
        gl.checkError("TestSphereScene - init");

        halfLengthLocation = gl.getUniformLocation(program, "u_half_length");
        elapsedTimeLocation = gl.getUniformLocation(program, "uElapsedTime");
        frameTimeLocation = gl.getUniformLocation(program, "uFrameTime");
        floorLocation = gl.getUniformLocation(program, "uFloor");

        noteChangeLocation = gl.getUniformLocation(program, "uNoteChange");
        volumeChangeLocation = gl.getUniformLocation(program, "uVolumeChange");
        currentVolumeLocation = gl.getUniformLocation(program, "uCurrentVolume");
        bounceTypeLocation = gl.getUniformLocation(program, "uBounceType");
        energyLocation = gl.getUniformLocation(program, "uEnergy");
        phaseLocation = gl.getUniformLocation(program, "uPhase");

        // Block names must match the shader's storage blocks so queryProgramInterface can find
        // them; memberNames stays empty.
        particleBuffer.blockName = "particle_inout";
        particleBuffer.instanceName = "member[0]";
        particleBuffer.memberNames = new String[] {};

        particleBuffer.queryProgramInterface(gl, program);

        indexBuffer.blockName = "particle_int_inout";
        indexBuffer.instanceName = "member[0]";
        indexBuffer.memberNames = new String[] {};

        indexBuffer.queryProgramInterface(gl, program);

        gl.checkError("Flock - init");
    }

    /**
     * ZWL passes both time arguments in seconds, despite their names.
     */
    public void update(GL_Wrapper gl, float elapsedMillis, float deltaMillis, ZWL renderer, int noteChange, float volumeChange, float phase) {
        gl.useProgram(program);

        gl.setUniform1f(halfLengthLocation, halfLength);
        gl.setUniform1f(elapsedTimeLocation, elapsedMillis);
        gl.setUniform1f(frameTimeLocation, deltaMillis);
        gl.setUniform1f(phaseLocation, phase);

        // Particle and index take bindings 0 and 1, and state and flag take 2 and 3; the fire pass
        // binds state and flag to 0 and 1 instead.
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, particleBuffer.bufferId[0]);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 1, indexBuffer.bufferId[0]);

        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 2, stateBuffer.bufferId[0]);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 3, flagBuffer.bufferId[0]);

        gl.dispatchCompute(workGroups,1,1);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, 0);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 1, 0);

        // finish blocks until the dispatch completes, so the mapping below reads this frame's
        // results.
        gl.finish();

        // read the results back into the mapped buffers
        particleBuffer.mapFloatBuffer(gl, particleBuffer.bufferId[0], particleCount);

        indexBuffer.mapIntBuffer(gl, indexBuffer.bufferId[0], particleCount);

        bufferParity ^= 1;
        gl.checkError("glUseProgram");
    }

    public void release(GL_Wrapper gl) {
        gl.deleteProgram(program);
        particleBuffer.dispose(gl);
        indexBuffer.dispose(gl);
        gl.checkError("glUseProgram");
    }

}
