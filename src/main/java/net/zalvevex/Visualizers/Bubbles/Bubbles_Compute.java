/*
 * Owns the GPU particle state for the bubbles: two shader storage buffers, one with 24 floats per
 * particle and one with 4 ints per particle, plus a compute program that advances them. initialize
 * fills both buffers on the CPU, uploads them, builds the program and queries uniform locations
 * and block layouts. update sets the time and volume uniforms, binds the buffers to storage slots
 * 0 and 1, dispatches, waits for the GPU and maps both buffers back so the caller can edit the CPU
 * copies. The drawing code reads the same buffer ids as vertex data, so the results are drawn
 * without a copy.
 */
package net.zalvevex.Visualizers.Bubbles;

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

public class Bubbles_Compute {
    public ShaderReader shader;
    int shaderHandle;
    int programHandle;
    public String shaderPath = "/common/shaders/bubblescompute.glsl";

    /**
     * Bytes per particle: 24 four-byte floats, matching the 24 puts per particle in initialize and
     * the float offsets used when spawning.
     */
    public int particleStride = 96;
    /**
     * Bytes per flag entry: 4 ints, holding the slot index, the state and two more.
     */
    public int flagStride = 16;

    /**
     * Slot count; both buffer sizes, the spawn scan and the instanced draw count all follow it.
     */
    public int particleCount = 128;
    /**
     * Work groups per dispatch; the number of invocations in each group is set by the shader.
     */
    public int groupCount = 1;
    /**
     * Half-extent of the initial position square, also sent to the shader as u_half_length.
     */
    float halfLength = 1.0f;

    int halfLengthLocation;
    int elapsedTimeLocation;
    int frameTimeLocation;
    int floorLocation;
    int noteChangeLocation;
    int volumeChangeLocation;
    int currentVolumeLocation;
    int bounceTypeLocation;
    int energyLocation;
    int phaseLocation;


    float floorHeight = -50f;
    float ceilingHeight = 10.0f;

    // Use the generic InfoBuffer to hold the particle storage.

    public InfoBuffer particleBuffer = new InfoBuffer();
    public InfoBuffer particleFlagBuffer = new InfoBuffer();

    Random random = new Random();
    int bufferSwap = 0;



    /**
     * Must run once, with a current GL context, before update. It allocates 96 × 128 = 12288 bytes
     * for particles and 16 × 128 = 2048 bytes for flags.
     */
    public void initialize(GL_Wrapper glWrapper) throws IOException {
        // Allocate particle data buffer
        ByteBuffer bb1 = ByteBuffer.allocateDirect((particleStride) * particleCount);
        // Native byte order so the GPU reads the values exactly as the CPU wrote them.
        bb1.order(ByteOrder.nativeOrder());
        FloatBuffer particleData = bb1.asFloatBuffer();

        for (int i = 0; i < particleCount; i++) {
            int note = (i % 12);
            // pos
            float x = (random.nextFloat()) * halfLength * 2 - halfLength;
            particleData.put(x); // pos.x
            float y = (random.nextFloat()) * halfLength * 2 - halfLength;
            particleData.put(y); // pos.y
            particleData.put(0); // pos.z
            // From here each particle gets 21 zeros, so slots start with zero size and colour. The
            // puts per particle must total 24 to line up with particleStride.
            particleData.put(0); // size
            particleData.put(0);
            particleData.put(0);
            particleData.put(0);
            particleData.put(0);
            particleData.put(0); // vel
            particleData.put(0);
            particleData.put(0);
            particleData.put(0);
            particleData.put(0); // lifetime
            particleData.put(0);
            particleData.put(0);
            particleData.put(0);
            particleData.put(0); // colorStart
            particleData.put(0);
            particleData.put(0);
            particleData.put(0);
            particleData.put(0); // colorEnd
            particleData.put(0);
            particleData.put(0);
            particleData.put(0);
        }
        ((Buffer) particleData).position(0);
        // The position was rewound so the upload reads from the start; the same view is kept as
        // the CPU copy.
        particleBuffer.mappedBuffer = particleData;

        glWrapper.genBuffersInto(1, particleBuffer.bufferId, 0);
        glWrapper.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, particleBuffer.bufferId[0]);
        // DYNAMIC_DRAW because both the dispatch and the spawner rewrite this data every frame.
        glWrapper.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER,
                particleStride * particleCount, particleData, GL_Wrapper.DYNAMIC_DRAW);

        ByteBuffer bb2 = ByteBuffer.allocateDirect(flagStride * particleCount);
        bb2.order(ByteOrder.nativeOrder());
        IntBuffer particleData2 = bb2.asIntBuffer();

        for (int i = 0; i < particleCount; i++) {
            particleData2.put(i); // Index Slot
            particleData2.put(0); // Index State
            // Ints 2 and 3 start at zero; spawning later sets int 2 to -1.
            particleData2.put(0);
            particleData2.put(0);
        }
        ((Buffer) particleData2).position(0);
        particleFlagBuffer.mappedBuffer = particleData2;
        glWrapper.genBuffersInto(1, particleFlagBuffer.bufferId, 0);
        glWrapper.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, particleFlagBuffer.bufferId[0]);
        glWrapper.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER,
                flagStride * particleCount, particleData2, GL_Wrapper.DYNAMIC_DRAW);

        shader = new ShaderReader(shaderPath);

        // Only the computeShader section of the shader file is compiled here.
        shaderHandle = glWrapper.compileShader(shader.sources.get("computeShader"), GL_Wrapper.COMPUTE_SHADER);
        glWrapper.checkVertexShader(shaderHandle);
        programHandle = glWrapper.createProgram();
        glWrapper.attachShader(programHandle, shaderHandle);
        glWrapper.linkProgram(programHandle);
        glWrapper.useProgram(programHandle);
        glWrapper.checkError("TestSphereScene - init");

        // These locations are fixed once the program is linked, so they are looked up once rather
        // than per update.
        halfLengthLocation = glWrapper.getUniformLocation(programHandle, "u_half_length");
        elapsedTimeLocation = glWrapper.getUniformLocation(programHandle, "uElapsedTime");
        frameTimeLocation = glWrapper.getUniformLocation(programHandle, "uFrameTime");
        floorLocation = glWrapper.getUniformLocation(programHandle, "uFloor");

        // Initialize uniform locations
        noteChangeLocation = glWrapper.getUniformLocation(programHandle, "uNoteChange");
        volumeChangeLocation = glWrapper.getUniformLocation(programHandle, "uVolumeChange");
        currentVolumeLocation = glWrapper.getUniformLocation(programHandle, "uCurrentVolume");
        bounceTypeLocation = glWrapper.getUniformLocation(programHandle, "uBounceType");
        energyLocation = glWrapper.getUniformLocation(programHandle, "uEnergy");
        phaseLocation = glWrapper.getUniformLocation(programHandle, "uPhase");

        particleBuffer.blockName = "particle_inout";
        particleBuffer.instanceName = "member[0]";
        String[] memberNames = new String[]{};
        particleBuffer.memberNames = memberNames;
        // Reads the particle_inout block layout from the linked program, so it must follow
        // linkProgram; no member names are requested.
        particleBuffer.queryProgramInterface(glWrapper, programHandle);

        particleFlagBuffer.blockName = "particle_int_inout";
        particleFlagBuffer.instanceName = "member[0]";
        String[] flagBufferMemberNames = new String[]{};
        particleFlagBuffer.memberNames = flagBufferMemberNames;
        // Same query for the flag block, particle_int_inout.
        particleFlagBuffer.queryProgramInterface(glWrapper, programHandle);

        glWrapper.checkError("Flock - init");
    }

    /**
     * Expects initialize to have run. simTime and deltaSeconds are in seconds.
     */
    public void update(GL_Wrapper glWrapper, float simTime, float deltaSeconds, Bubbles visualiser, int noteChange, float volumeChange, float currentVolume) {
        glWrapper.useProgram(programHandle);
        glWrapper.setUniform1f(halfLengthLocation, halfLength);
        glWrapper.setUniform1f(elapsedTimeLocation, simTime);
        glWrapper.setUniform1f(frameTimeLocation, deltaSeconds);
        // The current volume is sent through the uPhase uniform.
        glWrapper.setUniform1f(phaseLocation, currentVolume);

        // bind the particle buffer as input/output for the shader
        glWrapper.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, particleBuffer.bufferId[0]);
        glWrapper.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 1, particleFlagBuffer.bufferId[0]);
        // Binding points 0 and 1 must match the bindings the compute shader declares for the two
        // blocks.
        glWrapper.dispatchCompute(groupCount, 1, 1);

        // unbind
        glWrapper.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, 0);
        glWrapper.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 1, 0);

        // Blocks until the dispatch completes, so the mapped data below already holds this step's
        // results.
        glWrapper.finish();

        // Refreshes the CPU views of both buffers; the spawner reads them right after this call.
        particleBuffer.mapFloatBuffer(glWrapper, particleBuffer.bufferId[0], particleCount);
        particleFlagBuffer.mapIntBuffer(glWrapper, particleFlagBuffer.bufferId[0], particleCount);
        bufferSwap ^= 1;


        glWrapper.checkError("glUseProgram");
    }
    /**
     * Deletes the program and both storage buffers; the drawing code's vertex array still refers
     * to these buffers, so nothing should draw after this.
     */
    public void release(GL_Wrapper glWrapper) {
        glWrapper.deleteProgram(programHandle);
        particleBuffer.dispose(glWrapper);
        particleFlagBuffer.dispose(glWrapper);
        glWrapper.checkError("glUseProgram");
    }
}
