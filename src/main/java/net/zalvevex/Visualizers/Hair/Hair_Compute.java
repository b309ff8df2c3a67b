/*
 * Owns the GPU state of the hair strands: a storage buffer of 80-byte strand records, one of
 * 16-byte id records, and a compute program that updates both. create fills zeroed strand records
 * and id records holding each slot's number and a zero live flag, uploads both, and builds the
 * compute program. It also looks up the program's uniforms and storage blocks. step binds the
 * buffers, dispatches the shader, waits on a memory barrier and re-maps both buffers, so the
 * caller can write new strands into them.
 */
package net.zalvevex.Visualizers.Hair;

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

public class Hair_Compute {
    public ShaderReader shader;

    public String shaderPath = "/common/shaders/haircompute.glsl";

    int computeProgram;
    int program;


    int halfLengthLoc;
    int elapsedTimeLoc;
    int frameTimeLoc;
    int floorLoc;
    int noteChangeLoc;
    int volumeChangeLoc;
    int currentVolumeLoc;
    int bounceTypeLoc;
    int energyLoc;


    /**
     * Bytes per strand record (20 floats) and per id record (4 ints); callers divide by 4 to get
     * element indices.
     */
    public int stride = 80;
    public int idStride = 16;


    public int workGroupSize = 64;

    /**
     * 128 × 64 = 8192 slots, giving a strand buffer of 8192 × 80 = 655,360 bytes and an id buffer
     * of 131,072 bytes.
     */
    public int particleCount = 128 * workGroupSize;
    float halfLength = 1.0f;


    public InfoBuffer positions = new InfoBuffer();


    public InfoBuffer ids = new InfoBuffer();


    Random random = new Random();

    int pingPong = 0;

    float floorHeight = -50f;
    float limit = 10.0f;


    public void create(GL_Wrapper context) throws IOException {


        // Control points and colours of each strand

        ByteBuffer bb;
        FloatBuffer fb;


        // Direct, native-order memory so it can be passed to glBufferData; every slot starts as 20
        // zero floats.
        bb = ByteBuffer.allocateDirect(stride * particleCount);
        bb.order(ByteOrder.nativeOrder());

        fb = bb.asFloatBuffer();


        int group;

        for (int i = 0; i < particleCount; i++) {

            group = (i % 12);
            fb.put(0.0f);
            fb.put(0.0f);
            fb.put(0.0f);
            fb.put(0.0f);

            fb.put(0.0f);
            fb.put(0.0f);
            fb.put(0.0f);
            fb.put(0.0f);

            fb.put(0.0f);
            fb.put(0.0f);
            fb.put(0.0f);
            fb.put(0.0f);

            fb.put(0.0f);
            fb.put(0.0f);
            fb.put(0.0f);
            fb.put(0.0f);

            fb.put(0.0f);
            fb.put(0.0f);
            fb.put(0.0f);
            fb.put(0.0f);

        }


        ((Buffer) fb).position(0);

        positions.mappedBuffer = fb;


        context.glGenBuffers(1, positions.bufferId, 0);

        context.glBindBuffer(GL_Wrapper.GL_SHADER_STORAGE_BUFFER, positions.bufferId[0]);
        context.glBufferData(GL_Wrapper.GL_SHADER_STORAGE_BUFFER, particleCount * stride, fb, GL_Wrapper.GL_DYNAMIC_DRAW);


        bb = ByteBuffer.allocateDirect(idStride * particleCount);
        bb.order(ByteOrder.nativeOrder());

        IntBuffer ib = bb.asIntBuffer();


        for (int i = 0; i < particleCount; i++) {
            // Int 0 is the slot's own number. Int 1 is the live flag, where zero means free; Hair
            // scans for it and the strand shader reads it as attribute 5.
            ib.put(i);

            ib.put(0);
            ib.put(0);
            ib.put(0);
        }


        ((Buffer) ib).position(0);

        ids.mappedBuffer = ib;

        context.glGenBuffers(1, ids.bufferId, 0);
        context.glBindBuffer(GL_Wrapper.GL_SHADER_STORAGE_BUFFER, ids.bufferId[0]);
        context.glBufferData(GL_Wrapper.GL_SHADER_STORAGE_BUFFER, particleCount * idStride, ib, GL_Wrapper.GL_DYNAMIC_DRAW);

        shader = new ShaderReader(shaderPath);

        // Only the computeShader entry of the source file is used; linking must finish before the
        // uniform and block lookups below.
        computeProgram = context.loadShader(shader.sources.get("computeShader"), GL_Wrapper.GL_COMPUTE_SHADER);


        context.glCompileShader(computeProgram);

        program = context.glCreateProgram();

        context.glAttachShader(program, computeProgram);
        context.glLinkProgram(program);
        context.glUseProgram(program);

        context.checkGlError("TestSphereScene - init");

        halfLengthLoc = context.glGetUniformLocation(program, "u_half_length");
        elapsedTimeLoc = context.glGetUniformLocation(program, "uElapsedTime");
        frameTimeLoc = context.glGetUniformLocation(program, "uFrameTime");
        floorLoc = context.glGetUniformLocation(program, "uFloor");
        noteChangeLoc = context.glGetUniformLocation(program, "uNoteChange");
        volumeChangeLoc = context.glGetUniformLocation(program, "uVolumeChange");
        currentVolumeLoc = context.glGetUniformLocation(program, "uCurrentVolume");
        bounceTypeLoc = context.glGetUniformLocation(program, "uBounceType");
        energyLoc = context.glGetUniformLocation(program, "uEnergy");


        positions.blockName = "particle_inout";
        positions.instanceName = "member[0]";
        positions.memberNames = new String[0];
        // Block names must match the shader's storage blocks, queried from the linked program.
        positions.queryProgramInterface(context, program);


        ids.blockName = "particle_int_inout";
        ids.instanceName = "member[0]";
        ids.memberNames = new String[0];
        ids.queryProgramInterface(context, program);


        context.checkGlError("Flock - init");


    }


    public void step(GL_Wrapper context, float elapsedTime, float frameTime, Hair visualizer, int activeBands, float energy) {
        context.glUseProgram(program);

        // Only these three uniforms are set per step; the time arguments are in seconds.
        context.glUniform1f(halfLengthLoc, halfLength);
        context.glUniform1f(elapsedTimeLoc, elapsedTime);
        context.glUniform1f(frameTimeLoc, frameTime);


        // Binding points 0 and 1 carry the strand and id blocks to the shader.
        context.glBindBufferBase(GL_Wrapper.GL_SHADER_STORAGE_BUFFER, 0, positions.bufferId[0]);
        context.glBindBufferBase(GL_Wrapper.GL_SHADER_STORAGE_BUFFER, 1, ids.bufferId[0]);

        context.dispatchCompute(workGroupSize, 1, 1);
        // The barrier makes the shader's writes visible before the buffers are mapped.
        context.memoryBarrier();

        context.glBindBufferBase(GL_Wrapper.GL_SHADER_STORAGE_BUFFER, 0, 0);
        context.glBindBufferBase(GL_Wrapper.GL_SHADER_STORAGE_BUFFER, 1, 0);


        // Re-mapping refreshes mappedBuffer, the view Hair reads and writes after this call
        // returns.
        positions.mapFloatBuffer(context, positions.bufferId[0], particleCount);
        ids.mapIntBuffer(context, ids.bufferId[0], particleCount);


        pingPong = pingPong == 1 ? 0 : 1;


        context.checkGlError("glUseProgram");
    }

    public void release(GL_Wrapper context) {
        shader.release(context);
        positions.dispose(context);
        ids.dispose(context);


        context.checkGlError("glUseProgram");
    }

}
