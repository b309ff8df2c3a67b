/*
 * Runs a compute shader over sphere state held in GPU buffers. initialize fills one storage buffer
 * with random starting spheres, allocates a second one of the same size without data plus a
 * per-sphere int buffer, compiles the shader and looks up its uniforms and storage blocks. Each
 * dispatch turns the recorder frames since the last render into twelve note weights, sets
 * loudness, energy and bounce uniforms, and runs the shader with the two sphere buffers swapped
 * between bindings 0 and 1. bufferIndex records which buffer is current, and MoshPit draws from it
 * after each dispatch.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.InfoBuffer;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class MoshPit_Compute {

    public ShaderReader shader;
    int shaderObject;
    int program;
    int halfLengthUniform;
    int elapsedTimeUniform;
    int frameTimeUniform;
    int floorUniform;
    int noteChangeUniform;
    int volumeChangeUniform;
    int currentVolumeUniform;
    int bounceTypeUniform;
    int  energyUniform;
    public String shaderPath = "/common/shaders/moshpit.glsl";
    /**
     * Bytes per sphere in the info buffers and per entry in the index buffer; sphereCount times
     * these sizes each allocation, e.g. 128 × 80 = 10240 bytes.
     */
    public int sphereStride = 80;
    public int indexStride = 16;
    public int sphereCount = 128;
    /**
     * Spheres start within ±spawnRange on x and z and at floorLevel + spawnHeight on y, which is
     * -40 with these values; the same sum is sent as uFloor.
     */
    float spawnRange = 200;
    float floorLevel = -50;
    float spawnHeight = 10;
    public InfoBuffer[] infoBuffers;
    public InfoBuffer indexBuffer;
    Random random = new Random();
    /**
     * Which info buffer is bound at binding 0 on the next dispatch; flips between 0 and 1 after
     * each one.
     */
    int bufferIndex = 0;
    /**
     * Only creates the InfoBuffer holders; their GL ids are generated in initialize, which must
     * run before dispatch or drawing.
     */
    public MoshPit_Compute() {
        infoBuffers = new InfoBuffer[2];
        indexBuffer = new InfoBuffer();
        for (int i = 0; i < infoBuffers.length; i++) {
            infoBuffers[i] = new InfoBuffer();
        }
    }
    public void initialize(GL_Wrapper gl) throws IOException {
        // Direct native-order storage lets the floats be handed straight to the GL upload.
        ByteBuffer data = ByteBuffer.allocateDirect(sphereStride * sphereCount);
        data.order(ByteOrder.nativeOrder());
        FloatBuffer floatData = data.asFloatBuffer();

        // 20 floats (80 bytes) per sphere
        for (int i = 0; i < sphereCount; i++) {
            // The colour pattern repeats every 12 spheres.
            int colourIndex = i % 12;
            floatData.put(random.nextFloat() * spawnRange * 2 - spawnRange); //pos
            floatData.put(floorLevel + spawnHeight);
            floatData.put(random.nextFloat() * spawnRange * 2 - spawnRange);
            floatData.put(random.nextFloat() + 10);
            // Integer division makes each channel 0 or 1: colourIndex 0 gives 1,1,1, 1 gives 0,1,1
            // and 2 gives 1,0,1. Below, a 0 channel always yields -0.5 and a 1 channel a random
            // value from -0.5 up to about 2.83.
            float red = (colourIndex + 1) % 2;
            float green = ((colourIndex + 2) % 4) / 2;
            float blue = ((colourIndex + 4) % 8) / 4;
            floatData.put(red * (random.nextFloat() / 0.3f) - 0.5f);
            floatData.put(green * (random.nextFloat() / 0.3f) - 0.5f);
            floatData.put(blue * (random.nextFloat() / 0.3f) - 0.5f);
            floatData.put(0);
            floatData.put(random.nextFloat() * 20 - 10);
            floatData.put(random.nextFloat() * 10 - 5f);
            floatData.put(random.nextFloat() * 20 - 5f);
            floatData.put(0);
            floatData.put(0);
            floatData.put(0);
            floatData.put(0);
            floatData.put(0);
            floatData.put(red * (random.nextFloat() / 0.3f) - 0.5f);
            floatData.put(green * (random.nextFloat() / 0.3f) - 0.5f);
            floatData.put(blue * (random.nextFloat() / 0.3f) - 0.5f);
            floatData.put(0);
        }

        ((Buffer) floatData).position(0);
        infoBuffers[0].mappedBuffer = floatData;
        gl.genBuffersInto(1, infoBuffers[0].bufferId, 0);
        gl.bindBuffer(gl.SHADER_STORAGE_BUFFER, infoBuffers[0].bufferId[0]);
        gl.uploadBufferData(gl.SHADER_STORAGE_BUFFER, sphereStride * sphereCount, floatData, gl.DYNAMIC_DRAW);

        // second buffer is allocated without data
        gl.genBuffersInto(1, infoBuffers[1].bufferId, 0);
        gl.bindBuffer(gl.SHADER_STORAGE_BUFFER, infoBuffers[1].bufferId[0]);
        gl.uploadBufferData(gl.SHADER_STORAGE_BUFFER, sphereStride * sphereCount, (Buffer) null, gl.DYNAMIC_DRAW);

        // this is really a per sphere thing
        data = ByteBuffer.allocateDirect(indexStride * sphereCount);
        data.order(ByteOrder.nativeOrder());
        IntBuffer intBuffer = data.asIntBuffer();
        for (int i = 0; i < sphereCount; i++) {
            // Only the first int of each 16-byte entry is set per sphere; the other three start at
            // zero.
            intBuffer.put(i + 128);
            intBuffer.put(0);
            intBuffer.put(0);
            intBuffer.put(0);
        }
        ((Buffer) intBuffer).position(0);
        indexBuffer.mappedBuffer = intBuffer;
        gl.genBuffersInto(1, indexBuffer.bufferId, 0);
        gl.bindBuffer(gl.SHADER_STORAGE_BUFFER, indexBuffer.bufferId[0]);
        gl.uploadBufferData(gl.SHADER_STORAGE_BUFFER, indexStride * sphereCount, intBuffer, gl.DYNAMIC_DRAW);

        shader = new ShaderReader(shaderPath);

        // initialize shader
        shaderObject = gl.compileShader(shader.sources.get("computeShader"), GL_Wrapper.COMPUTE_SHADER);
        gl.checkVertexShader(shaderObject);
        program = gl.createProgram();
        gl.attachShader(program, shaderObject);
        gl.linkProgram(program);
        gl.useProgram(program);
        gl.checkError("TestSphereScene - init");
        halfLengthUniform = gl.getUniformLocation(program, "u_half_length");
        elapsedTimeUniform = gl.getUniformLocation(program, "uElapsedTime");
        frameTimeUniform = gl.getUniformLocation(program, "uFrameTime");
        floorUniform = gl.getUniformLocation(program, "uFloor");
        noteChangeUniform = gl.getUniformLocation(program, "uNoteChange");
        volumeChangeUniform = gl.getUniformLocation(program, "uVolumeChange");
        currentVolumeUniform = gl.getUniformLocation(program, "uCurrentVolume");
        bounceTypeUniform = gl.getUniformLocation(program, "uBounceType");
        energyUniform = gl.getUniformLocation(program, "uEnergy");

        // acquire shader storage buffer data from program
        infoBuffers[0].blockName = "spheres_in";
        infoBuffers[0].instanceName = "member[0]";
        infoBuffers[0].memberNames = new String[0];
        infoBuffers[0].queryProgramInterface(gl, program);
        infoBuffers[1].blockName = "spheres_in";
        infoBuffers[1].instanceName = "member[0]";
        infoBuffers[1].memberNames = new String[0];
        infoBuffers[1].queryProgramInterface(gl, program);

        indexBuffer.blockName = "spheres_int_inout";
        indexBuffer.instanceName = "member[0]";
        indexBuffer.memberNames = new String[0];
        indexBuffer.queryProgramInterface(gl, program);

        gl.checkError("Flock - init");

    }

    /**
     * Called once per MoshPit render, before it advances previousIndex, so the scan below covers
     * exactly the new frames.
     */
    public void dispatch(
            GL_Wrapper gl,
            float elapsedTime,
            float frameTime,
            MoshPit pit,
            int bounceType,
            float energy,
            Recorder recorder)
    {
        // Sums note activity over the frames added since the last render. Only positive masks
        // count, weighted by the mask: the strongest candidate is stored as 6, the next as 5.
        int index = pit.previousIndex;
        // One weight per pitch class that Candidate.pitchClass maps each bin to; if previousIndex
        // equals currentIndex the loop is skipped and all twelve stay zero.
        float[] noteChange = new float[12];
        while (index != pit.currentIndex) {
            // Each frame's masks occupy defaultBufferSize consecutive entries of indexHistory, so
            // frame f starts at f × defaultBufferSize.
            int offset = (index % recorder.frameCount) * recorder.defaultBufferSize;
            for (int i = 0; i < recorder.defaultBufferSize; i++) {
                int mask = recorder.indexHistory[offset + i];
                if (mask <= 0) continue;

                float weight = mask;

                int note = Candidate.pitchClass(i);
                noteChange[note] += weight;
            }
            index++;
            index %= recorder.frameCount;
        }


        gl.useProgram(program);
        gl.setUniform1f(halfLengthUniform, spawnRange);
        gl.setUniform1f(elapsedTimeUniform, elapsedTime);
        gl.setUniform1f(frameTimeUniform, frameTime);
        // Sends how far the whole-history mean sits above the last closed two-second window mean.
        gl.setUniform1f(volumeChangeUniform, pit.averageLevel - pit.averageEnergy);
        gl.setUniform1f(currentVolumeUniform, pit.averageLevel);
        gl.setUniform1f(floorUniform, floorLevel + spawnHeight);
        gl.setUniform1f(energyUniform, energy);
        gl.setUniform1fv(noteChangeUniform, 12, noteChange, 0);
        gl.setUniform1i(bounceTypeUniform, bounceType);
        // Binding 0 gets the current buffer and binding 1 the other, chosen by XOR with 1; binding
        // 2 holds the index buffer.
        gl.bindBufferBase(gl.SHADER_STORAGE_BUFFER, 0, infoBuffers[bufferIndex].bufferId[0]);
        gl.bindBufferBase(gl.SHADER_STORAGE_BUFFER, 1, infoBuffers[bufferIndex ^ 1].bufferId[0]);
        gl.bindBufferBase(gl.SHADER_STORAGE_BUFFER, 2, indexBuffer.bufferId[0]);
        // Launches a single work group.
        gl.dispatchCompute(1, 1, 1);
        gl.bindBufferBase(gl.SHADER_STORAGE_BUFFER, 0, 0);
        gl.bindBufferBase(gl.SHADER_STORAGE_BUFFER, 1, 0);
        gl.bindBufferBase(gl.SHADER_STORAGE_BUFFER, 2, 0);
        gl.flush();
        // Flipping after the dispatch makes infoBuffers[bufferIndex] the buffer that was at
        // binding 1, which MoshPit draws and the next dispatch binds at 0.
        bufferIndex = bufferIndex ^ 1;
        gl.checkError("glUseProgram");
    }
}
