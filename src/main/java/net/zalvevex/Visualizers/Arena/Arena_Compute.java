/*
 * Owns the GPU particle simulation. It fills and uploads four shader storage buffers, compiles the
 * compute program, and on each step dispatches that program over all particle slots. It then waits
 * for the GPU and maps the particle and index buffers back so the CPU can read and patch them. The
 * other arena classes use these buffers instead of holding their own, so the strides and byte
 * offsets here set the layout that the spawn code and both draw vertex arrays depend on. init must
 * precede step; release frees the program together with the particle and index buffers.
 */
package net.zalvevex.Visualizers.Arena;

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

public class Arena_Compute {
    public ShaderReader shader;
    int programId;
    public String shaderPath = "/common/shaders/arenacompute.glsl";
    int shaderId;
    /**
     * 128 bytes per particle: eight vec4s of floats in the order init writes them, namely pos,
     * vel, acc, para, colour, second colour, start and velStart.
     */
    public int particleStride = 128;

    public InfoBuffer particleBuffer = new InfoBuffer();

    /**
     * 32 bytes, eight ints per slot; init puts the slot number in int 0 and zeros elsewhere, and
     * spawning sets ints 1 (alive), 2 and 3.
     */
    public int indexStride = 32;
    public InfoBuffer indexBuffer = new InfoBuffer();

    public int stateStride = 32;
    public InfoBuffer stateBuffer = new InfoBuffer();

    public int flagStride = 16;
    public InfoBuffer flagBuffer = new InfoBuffer();

    public int workGroupCount = 4;
    /**
     * 4 groups × 128 gives 512 slots; every buffer is sized as stride times this count, so the
     * particle buffer is 65,536 bytes.
     */
    public int particleCount = workGroupCount * 128;
    float lowerBound = -50;
    float upperBound = 10;
    /**
     * Half width of the starting square, also sent as u_half_length; initial x and y fall in
     * [-range, range).
     */
    float range = 1f;
    int pingPong = 0;
    int halfLengthLocation;
    int elapsedTimeLocation;
    int frameTimeLocation;
    Random random = new Random();

    int floorLocation;
    int noteChangeLocation;
    int volumeChangeLocation;
    int currentVolumeLocation;
    int bounceTypeLocation;
    int energyLocation;
    int phaseLocation;

    public void init(GL_Wrapper gl) throws IOException {


        ByteBuffer bb = ByteBuffer.allocateDirect(particleStride * particleCount);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();

        // Each record starts with random x and y and every other float at zero, colours included;
        // the alive flag lives in the index buffer, not here.
        for (int i = 0; i < particleCount; i++) {
            int colourIndex = i % 12;

            // vec4 pos
            fb.put(random.nextFloat() * 2 * range - range);
            fb.put(random.nextFloat() * 2 * range - range);
            fb.put((float) (0));
            fb.put((float) 0);

            // vec4 vel
            fb.put((float) 0);
            fb.put((float) 0);
            fb.put((float) 0);
            fb.put((float) 0);

            // vec4 acc
            fb.put((float) 0);
            fb.put((float) 0);
            fb.put((float) 0);
            fb.put((float) 0);

            // vec4 para
            fb.put((float) 0);
            fb.put((float) 0);
            fb.put((float) 0);
            fb.put((float) 0);

            // vec4 colour
            fb.put((float) 0);
            fb.put((float) 0);
            fb.put((float) 0);
            fb.put((float) 0);

            // vec4 second colour
            fb.put((float) 0);
            fb.put((float) 0);
            fb.put((float) 0);
            fb.put((float) 0);

            // vec4 start
            fb.put((float) 0);
            fb.put((float) 0);
            fb.put((float) 0);
            fb.put((float) 0);

            // vec4 velStart
            fb.put((float) 0);
            fb.put((float) 0);
            fb.put((float) 0);
            fb.put((float) 0);
        }
        ((Buffer) fb).position(0);
        // The rewind just above lets the upload read all 512 records from the start; fb stays as
        // the CPU-side copy until step remaps it.
        particleBuffer.mappedBuffer = fb;


        gl.genBuffers(1, particleBuffer.bufferId, 0);
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, particleBuffer.bufferId[0]);
        gl.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, particleStride * particleCount, fb, GL_Wrapper.DYNAMIC_DRAW);


        ByteBuffer bb1 = ByteBuffer.allocateDirect(indexStride * particleCount);
        bb1.order(ByteOrder.nativeOrder());
        IntBuffer ib = bb1.asIntBuffer();

        // Each index record starts as its slot number followed by seven zeros, so every alive flag
        // begins at 0.
        for (int i = 0; i < particleCount; i++) {
            ib.put(i);
            ib.put(0);
            ib.put(0);
            ib.put(0);
            ib.put(0);
            ib.put(0);
            ib.put(0);
            ib.put(0);

        }
        ((Buffer) ib).position(0);

        indexBuffer.mappedBuffer = ib;
        gl.genBuffers(1, indexBuffer.bufferId, 0);
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, indexBuffer.bufferId[0]);
        gl.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, indexStride * particleCount, ib, GL_Wrapper.DYNAMIC_DRAW);

        // allocateDirect zero-fills, so the state buffer here and the flag buffer below reach the
        // GPU as zeros and are not filled from Java.
        ByteBuffer bb2 = ByteBuffer.allocateDirect(stateStride * particleCount);
        bb2.order(ByteOrder.nativeOrder());
        FloatBuffer fb2 = bb2.asFloatBuffer();

        stateBuffer.mappedBuffer = fb2;


        gl.genBuffers(1, stateBuffer.bufferId, 0);
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, stateBuffer.bufferId[0]);
        gl.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, stateStride * particleCount, fb2, GL_Wrapper.DYNAMIC_DRAW);


        ByteBuffer bb3 = ByteBuffer.allocateDirect(flagStride * particleCount);
        bb3.order(ByteOrder.nativeOrder());
        IntBuffer ib3 = bb3.asIntBuffer();

        flagBuffer.mappedBuffer = ib3;


        gl.genBuffers(1, flagBuffer.bufferId, 0);
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, flagBuffer.bufferId[0]);
        gl.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, flagStride * particleCount, ib3, GL_Wrapper.DYNAMIC_DRAW);


        shader = new ShaderReader(shaderPath);
        // The compute source is the section named computeShader in the shader file, and
        // checkVertexShader is the check run on it before linking.
        shaderId = gl.compileShader(shader.sources.get("computeShader"), GL_Wrapper.COMPUTE_SHADER);
        gl.checkVertexShader(shaderId);
        programId = gl.createProgram();
        gl.attachShader(programId, shaderId);
        gl.linkProgram(programId);
        gl.useProgram(programId);

        gl.checkError("TestSphereScene - init");

        halfLengthLocation = gl.getUniformLocation(programId, "u_half_length");
        elapsedTimeLocation = gl.getUniformLocation(programId, "uElapsedTime");
        frameTimeLocation = gl.getUniformLocation(programId, "uFrameTime");

        floorLocation = gl.getUniformLocation(programId, "uFloor");
        noteChangeLocation = gl.getUniformLocation(programId, "uNoteChange");
        volumeChangeLocation = gl.getUniformLocation(programId, "uVolumeChange");
        currentVolumeLocation = gl.getUniformLocation(programId, "uCurrentVolume");
        bounceTypeLocation = gl.getUniformLocation(programId, "uBounceType");
        energyLocation = gl.getUniformLocation(programId, "uEnergy");
        phaseLocation = gl.getUniformLocation(programId, "uPhase");

        // Names the shader storage blocks that queryProgramInterface looks up in the linked
        // program.
        particleBuffer.blockName = "particle_inout";
        particleBuffer.instanceName = "member[0]";
        particleBuffer.memberNames = new String[]{};
        particleBuffer.queryProgramInterface(gl, programId);

        indexBuffer.blockName = "particle_int_inout";
        indexBuffer.instanceName = "member[0]";
        indexBuffer.memberNames = new String[]{};
        indexBuffer.queryProgramInterface(gl, programId);

        gl.checkError("Flock - init");

    }

    /**
     * Times arrive in seconds; bindings 0 to 3 are the particle, index, state and flag buffers, in
     * that order.
     */
    public void step(GL_Wrapper gl, float elapsedTime, float frameTime,  Arena arena, int beats, float energy, float phase) {

        gl.useProgram(programId);


        gl.setUniform1f(halfLengthLocation, range);
        gl.setUniform1f(elapsedTimeLocation, (elapsedTime));
        gl.setUniform1f(frameTimeLocation, (frameTime));
        gl.setUniform1f(phaseLocation, phase);

        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, particleBuffer.bufferId[0]);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 1, indexBuffer.bufferId[0]);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 2, stateBuffer.bufferId[0]);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 3, flagBuffer.bufferId[0]);
        gl.dispatchCompute(workGroupCount, 1, 1);

        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, 0);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 1, 0);
        // finish blocks until the dispatch is done, so the mapping below reads this frame's
        // results rather than data still being written.
        gl.finish();

        // Refreshes mappedBuffer for both buffers; Arena writes spawns into these copies and then
        // pushes them back with readBuffer.
        particleBuffer.mapFloatBuffer(gl, particleBuffer.bufferId[0], particleCount);
        indexBuffer.mapIntBuffer(gl, indexBuffer.bufferId[0], particleCount);

        pingPong ^= 1;
        gl.checkError("glUseProgram");
    }

    public void release(GL_Wrapper gl) {
        gl.deleteProgram(programId);
        particleBuffer.dispose(gl);
        indexBuffer.dispose(gl);

        gl.checkError("glUseProgram");

    }
}
