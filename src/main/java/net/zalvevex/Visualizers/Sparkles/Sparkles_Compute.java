/*
 * Owns the GPU particle state and the compute pass that advances it. init fills, uploads and
 * registers two storage buffers, one of 80-byte particle records and one of 16-byte index records,
 * then compiles and links the compute program and looks up its uniforms and block layouts. Each
 * step binds the buffers to storage bindings 0 and 1, dispatches the shader and waits for it with
 * finish. It then maps both buffers so Sparkles.render can edit particles on the CPU before
 * sending them back. Sparkles_Particles reads the same buffer ids as vertex attributes.
 */
package net.zalvevex.Visualizers.Sparkles;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

import net.zalvevex.commonProgram.InfoBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Sparkles_Compute {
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
    int energyLocation;

    public String shaderPath = "/common/shaders/sparklescompute.glsl";
    /**
     * Twenty floats: position, four unused, velocity, size and colour, each group four floats
     * wide.
     */
    public int particleStride = 80;
    /**
     * Four ints: the particle's own index, the active flag and two zeros.
     */
    public int indexStride = 16;
    public int particleCount = 1024*4; // Number of particles
    /**
     * Group count in x only; how many particles each group covers is set by the shader's local
     * size.
     */
    public int workGroups = 32; // Number of work groups
    /**
     * Starting x and y are drawn from [-halfLength, halfLength), here [-1, 1); the same value is
     * sent as u_half_length on each step.
     */
    float halfLength = 1; // Simulation volume half length
    float floorY = -50; // Floor Y position
    float spawnRange = 10.0f;
    public InfoBuffer particleBuffer = new InfoBuffer();
    public InfoBuffer indexBuffer = new InfoBuffer();

    Random random = new Random();
    int pingPong = 0;


    public void init(GL_Wrapper gl) throws IOException {

        // 80 × 4096 = 327,680 bytes, allocated direct and in native order so GL can read it.
        ByteBuffer fbb = ByteBuffer.allocateDirect(particleStride * particleCount);
        fbb.order(ByteOrder.nativeOrder());
        FloatBuffer particleFloats = fbb.asFloatBuffer();
        for (int i = 0; i < particleCount; i++) {
            // Position (x, y, z, w)
            int note = i % 12;


            particleFloats.put((random.nextFloat() * halfLength*2 - halfLength)); // X position
            particleFloats.put((random.nextFloat() * halfLength*2 - halfLength)); // Y position
            particleFloats.put(0); // Z position
            particleFloats.put(0); // W

            particleFloats.put(0);
            particleFloats.put(0);
            particleFloats.put(0);
            particleFloats.put(0);

            // Velocity (vx, vy, vz, w)
            particleFloats.put(0);
            particleFloats.put(0);
            particleFloats.put(0);
            particleFloats.put(0);

            // Size
            particleFloats.put(0f);
            particleFloats.put(0f);
            particleFloats.put(0f);
            particleFloats.put(0f);

            // Colour (r, g, b, a)
            particleFloats.put(0f);
            particleFloats.put(0f);
            particleFloats.put(0f);
            particleFloats.put(0f);
        }
        // Rewinds to 0 so the upload reads the whole buffer from its start.
        particleFloats.position(0);
        particleBuffer.mappedBuffer = particleFloats;
        gl.genBuffersInto(1, particleBuffer.bufferId, 0);
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, particleBuffer.bufferId[0]);
        // DYNAMIC_DRAW fits a buffer that the render writes back every frame.
        gl.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, ((particleStride) * particleCount), particleFloats, GL_Wrapper.DYNAMIC_DRAW);


        // 16 × 4096 = 65,536 bytes for the index records.
        fbb = ByteBuffer.allocateDirect(indexStride * particleCount);
        fbb.order(ByteOrder.nativeOrder());
        IntBuffer indexes = fbb.asIntBuffer();
        for (int i = 0; i < particleCount; i++) {
            // Reset index
            indexes.put(i);

            // The active flag starts at 0, so every slot is free for spawning at first.
            indexes.put(0);

            indexes.put(0);
            indexes.put(0);
        }
        indexes.position(0);
        indexBuffer.mappedBuffer = indexes;
        gl.genBuffersInto(1, indexBuffer.bufferId, 0);
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, indexBuffer.bufferId[0]);
        gl.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, ((indexStride) * particleCount), indexes, GL_Wrapper.DYNAMIC_DRAW);


        shader = new ShaderReader(shaderPath);
        // The compute source is the section named "computeShader" in the shader file.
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
        // The block names must match the shader's storage blocks for queryProgramInterface to find
        // them.
        particleBuffer.blockName = "particle_inout";
        particleBuffer.instanceName = "member[0]";
        particleBuffer.memberNames = new String[]{};
        particleBuffer.queryProgramInterface(gl, program);

        indexBuffer.blockName = "particle_int_inout";
        indexBuffer.instanceName = "member[0]";
        indexBuffer.memberNames = new String[]{};
        indexBuffer.queryProgramInterface(gl, program);
        gl.checkError("Flock - init");
    }


    public void step(GL_Wrapper gl, float elapsed, float delta, Sparkles scene, int bounceModel, float energy)  {
        gl.useProgram(program);
        // Only these three uniforms are set on each step.
        gl.setUniform1f(halfLengthLocation, halfLength);
        gl.setUniform1f(elapsedTimeLocation, elapsed);
        gl.setUniform1f(frameTimeLocation, delta);
        // Bindings 0 and 1 must match the bindings the compute shader declares for the two blocks.
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, particleBuffer.bufferId[0]);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 1, indexBuffer.bufferId[0]);
        gl.dispatchCompute(workGroups,1,1);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, 0);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 1, 0);
        // Blocks until the dispatch finishes, so the mapping below sees the shader's completed
        // writes.
        gl.finish();
        // The mapped buffers are what Sparkles.render reads and edits through mappedBuffer after
        // this call.
        particleBuffer.mapFloatBuffer(gl, particleBuffer.bufferId[0], particleCount);
        indexBuffer.mapIntBuffer(gl, indexBuffer.bufferId[0], particleCount);
        pingPong ^= 1;
        gl.checkError("glUseProgram");
    }
    /**
     * Deletes the shader program and releases both storage buffers.
     */
    public void release (GL_Wrapper gl) {
        gl.deleteProgram(program);
        particleBuffer.dispose(gl);
        indexBuffer.dispose(gl);
        gl.checkError("glUseProgram");
    }
}
