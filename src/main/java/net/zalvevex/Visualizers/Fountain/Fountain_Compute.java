/*
 * Owns the GPU particle state: a float buffer of particle records and an int buffer of per-slot
 * flags, both filled with starting values and uploaded as shader storage buffers, plus a compute
 * program built from a shader file. init creates the buffers and program and must precede
 * dispatch. Each dispatch runs the program over both buffers, waits for the GPU, and maps both
 * buffers again so the CPU can read and edit them. release deletes the program and both buffers.
 */
package net.zalvevex.Visualizers.Fountain;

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

public class Fountain_Compute {

    public ShaderReader shader;

    int shaderProgram;
    int programHandle;
    int halfLengthLoc;
    int elapsedTimeLoc;
    int frameTimeLoc;

    int floorLoc;
    int noteChangeLoc;
    int volumeChangeLoc;
    int currentVolumeLoc;

    int bounceTypeLoc;
    int energyLoc;

    public String shaderPath = "/common/shaders/fountaincompute.glsl";
    /**
     * 20 floats (80 bytes) per particle and 4 ints (16 bytes) per index slot. With particleCount =
     * 4096, the buffers hold 327,680 and 65,536 bytes.
     */
    public int particleStride = 20 * 4;
    public int indexStride = 4 * 4;
    public int particleCount = 65536 / 16;
    /**
     * Passed to dispatchCompute as the number of work groups along x, not as threads per group.
     */
    public int workGroupSize = 32;
    float halfLength = 1f;


    float floorHeight = -50f;
    float bounceHeight = 10f;

    public InfoBuffer particleBuffer = new InfoBuffer();
    public InfoBuffer indexBuffer = new InfoBuffer();
    Random random = new Random();
    int pingPong = 0;

    public void init(GL_Wrapper gl) throws IOException {
        // Direct, native-order storage is used so the buffer can be handed to the GL upload call.
        ByteBuffer bbuf = ByteBuffer.allocateDirect(particleStride * particleCount);
        bbuf.order(ByteOrder.nativeOrder());
        FloatBuffer fbuf = bbuf.asFloatBuffer();
        for (int i = 0; i < particleCount; i++) {
            int band = i % 12;
            // position
            fbuf.put(random.nextFloat() * halfLength * 2f - halfLength);
            fbuf.put(random.nextFloat() * halfLength * 2f - halfLength);
            fbuf.put(0.0f);
            fbuf.put(0.0f);
            fbuf.put(0.0f);
            fbuf.put(0.0f);
            fbuf.put(0.0f);
            fbuf.put(0.0f);
            fbuf.put(0.0f);
            fbuf.put(0.0f);
            fbuf.put(0.0f);
            fbuf.put(0.0f);
            fbuf.put(0.0f);
            fbuf.put(0.0f);
            fbuf.put(0.0f);
            fbuf.put(0.0f);
            fbuf.put(0.0f);
            fbuf.put(0.0f);
            fbuf.put(0.0f);
            fbuf.put(0.0f);
        }
        ((Buffer) fbuf).position(0);
        particleBuffer.mappedBuffer = fbuf;
        gl.genBuffersInto(1,particleBuffer.bufferId,0);
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, particleBuffer.bufferId[0]);
        gl.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, particleStride * particleCount, fbuf, GL_Wrapper.DYNAMIC_DRAW);



        ByteBuffer bbuf2 = ByteBuffer.allocateDirect(indexStride * particleCount);
        bbuf2.order(ByteOrder.nativeOrder());
        IntBuffer ibuf = bbuf2.asIntBuffer();
        for (int i = 0; i< particleCount; i++){
            // Slot i stores its own index in word 0 and a zero in word 1. Fountain.render treats
            // that zero as free, so every slot starts free.
            ibuf.put(i);
            ibuf.put(0);
            ibuf.put(0);
            ibuf.put(0);
        }
        ((Buffer) ibuf).position(0);
        indexBuffer.mappedBuffer = ibuf;
        gl.genBuffersInto(1,indexBuffer.bufferId,0);
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, indexBuffer.bufferId[0]);
        gl.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, indexStride * particleCount, ibuf, GL_Wrapper.DYNAMIC_DRAW);

        //init shaders

        shader = new ShaderReader(shaderPath);
        // Only a compute stage is compiled, from the source the ShaderReader keys as
        // computeShader, and it is linked alone into programHandle.
        shaderProgram = gl.compileShader(shader.sources.get("computeShader"), GL_Wrapper.COMPUTE_SHADER);
        gl.checkVertexShader(shaderProgram);
        programHandle = gl.createProgram();
        gl.attachShader(programHandle, shaderProgram);
        gl.linkProgram(programHandle);
        gl.useProgram(programHandle);
        gl.checkError("TestSphereScene - init");
        halfLengthLoc = gl.getUniformLocation(programHandle,"u_half_length");
        elapsedTimeLoc = gl.getUniformLocation(programHandle,"uElapsedTime");
        frameTimeLoc = gl.getUniformLocation(programHandle,"uFrameTime");
        floorLoc = gl.getUniformLocation(programHandle,"uFloor");
        noteChangeLoc = gl.getUniformLocation(programHandle,"uNoteChange");
        volumeChangeLoc = gl.getUniformLocation(programHandle,"uVolumeChange");
        currentVolumeLoc = gl.getUniformLocation(programHandle,"uCurrentVolume");
        bounceTypeLoc = gl.getUniformLocation(programHandle,"uBounceType");
        energyLoc = gl.getUniformLocation(programHandle,"uEnergy");

        // Both block descriptions are queried against programHandle after it has been linked and
        // made current.
        particleBuffer.blockName = "particle_inout";
        particleBuffer.instanceName = "member[0]";
        String[] currentMemberNames = new String[0];
        particleBuffer.memberNames = currentMemberNames;
        particleBuffer.queryProgramInterface(gl,programHandle);

        indexBuffer.blockName = "particle_int_inout";
        indexBuffer.instanceName = "member[0]";
        String[] currentMemberNames2 = new String[0];
        indexBuffer.memberNames = currentMemberNames2;
        indexBuffer.queryProgramInterface(gl,programHandle);

        gl.checkError("Flock - init");
    }

    public void dispatch(GL_Wrapper gl, float elapsedTime,float frameTime,  Fountain fountain, int i, float v) {

        gl.useProgram(programHandle);
        gl.setUniform1f(halfLengthLoc, halfLength);
        gl.setUniform1f(elapsedTimeLoc,elapsedTime);
        gl.setUniform1f(frameTimeLoc,frameTime);
        // Binding points 0 and 1 carry the particle and index buffers for the compute program and
        // are unbound right after the dispatch.
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, particleBuffer.bufferId[0]);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER,1,indexBuffer.bufferId[0]);
        gl.dispatchCompute(workGroupSize,1,1);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, 0);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER,1,0);
        // finish blocks until the GPU has completed the dispatch, so the mappings taken next see
        // its results.
        gl.finish();
        particleBuffer.mapFloatBuffer(gl, particleBuffer.bufferId[0], particleCount);
        indexBuffer.mapIntBuffer(gl, indexBuffer.bufferId[0], particleCount);
        // Alternates between 0 and 1 on each dispatch.
        pingPong ^= 1;
        gl.checkError("glUseProgram");
    }


    public void release(GL_Wrapper gl) {
        // After these deletions the buffer ids and program handle no longer name live objects, so
        // init must run again before dispatch.
        gl.deleteProgram(programHandle);
        particleBuffer.dispose(gl);
        indexBuffer.dispose(gl);
        gl.checkError("glUseProgram");
    }


}
