/*
 * Runs the snow particle simulation on the GPU with a compute shader. init fills two
 * shader-storage buffers, one of 96-byte particle records and one of 16-byte index records, then
 * compiles and links the compute program and caches its uniform locations. compute sets the
 * per-frame uniforms, binds both buffers, dispatches, waits for the GPU and refreshes the CPU-side
 * views. dispose frees the program and both buffers. Snow_Particles reads these same buffer ids as
 * vertex data, so init here must run before Snow_Particles.init.
 */
package net.zalvevex.Visualizers.Snow;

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

public class Snow_Compute {
    public ShaderReader shader;
    int computeProgram;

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
    int phaseLocation;

    int edgeTextureLocation;
    int edgeScaleXLocation;
    int edgeScaleYLocation;

    public String shaderPath = "/common/shaders/snow/snowcompute.glsl";

    /**
     * Bytes per particle record: 24 floats of 4 bytes each, matching the 24 put calls per particle
     * in init.
     */
    public int particleStride = 96;
    /**
     * Bytes per index record: four ints of 4 bytes each, matching the four put calls per entry in
     * init.
     */
    public int indexStride = 16;
    public int groupCount = 8;
    /**
     * Computed once at construction from groupCount, so assigning groupCount later does not change
     * it. With the defaults this is 8 * 128 = 1024 particles, which gives a 96 * 1024 = 98304-byte
     * particle buffer and a 16 * 1024 = 16384-byte index buffer.
     */
    public int particleCount = groupCount * 128;
    /**
     * Bounds the random start positions in init and is sent to the shader every frame as
     * u_half_length.
     */
    float halfLength = 1.0f;
    float floorHeight = -50.0f;
    float spawnSpread = 10.0f;
    public InfoBuffer particleBuffer = new InfoBuffer();
    public InfoBuffer indexBuffer = new InfoBuffer();
    Random random = new Random();
    /**
     * Flipped between 0 and 1 at the end of each compute call.
     */
    int swapIndex = 0;

    public void init(GL_Wrapper gl) throws IOException {
        // The buffer is direct and in native byte order so the driver reads the floats exactly as
        // they are laid out in memory.
        ByteBuffer buffer = ByteBuffer.allocateDirect(particleStride * particleCount);
        buffer.order(ByteOrder.nativeOrder());

        FloatBuffer positions = buffer.asFloatBuffer();
        // 24 floats per particle: a random x/y inside [-halfLength, halfLength], every other field starts at zero
        for (int i = 0; i < particleCount; i++) {
            int seedSlot = i % 12;
            // nextFloat returns a value in [0,1), so with halfLength 1 a draw of 0.25 becomes 0.25
            // * 2 - 1 = -0.5.
            positions.put(random.nextFloat() * halfLength * 2.0f - halfLength);
            positions.put(random.nextFloat() * halfLength * 2.0f - halfLength);
            positions.put(0.0f);

            positions.put(0.0f);
            positions.put(0.0f);
            positions.put(0.0f);

            positions.put(0.0f);
            positions.put(0.0f);

            positions.put(0.0f);
            positions.put(0.0f);
            positions.put(0.0f);

            positions.put(0.0f);
            positions.put(0.0f);

            positions.put(0.0f);
            positions.put(0.0f);
            positions.put(0.0f);
            positions.put(0.0f);

            positions.put(0.0f);

            positions.put(0.0f);
            positions.put(0.0f);
            positions.put(0.0f);
            positions.put(0.0f);
            positions.put(0.0f);
            positions.put(0.0f);
        }

        ((Buffer) positions).position(0);
        // positions was rewound just above, so both this CPU-side view and the upload start at the
        // first particle rather than at the end of what was written.
        particleBuffer.mappedBuffer = positions;
        gl.genBuffersInto(1, particleBuffer.bufferId, 0);
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, particleBuffer.bufferId[0]);
        gl.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, particleStride * particleCount, positions, GL_Wrapper.DYNAMIC_USAGE);

        ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(indexStride * particleCount);
        indexByteBuffer.order(ByteOrder.nativeOrder());
        IntBuffer indexBufferData = indexByteBuffer.asIntBuffer();
        // one particle index per entry, followed by three zeroed ints
        for (int i = 0; i < particleCount; i++) {
            // Entry i starts out pointing at particle i. The three ints after it start at zero,
            // and Snow_Particles reads the second and third of them as attributes 5 and 8.
            indexBufferData.put(i);
            indexBufferData.put(0);
            indexBufferData.put(0);
            indexBufferData.put(0);
        }
        ((Buffer) indexBufferData).position(0);
        indexBuffer.mappedBuffer = indexBufferData;
        gl.genBuffersInto(1, indexBuffer.bufferId, 0);
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, indexBuffer.bufferId[0]);
        gl.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, indexStride * particleCount, indexBufferData, GL_Wrapper.DYNAMIC_USAGE);

        shader = new ShaderReader(shaderPath);
        // The compute source is looked up under the key computeShader among the sources the
        // ShaderReader loaded.
        computeProgram = gl.compileShader(shader.sources.get("computeShader"), GL_Wrapper.COMPUTE_SHADER);
        gl.checkVertexShader(computeProgram);

        // The program must be linked before the uniform lookups and interface queries below,
        // because they all take it.
        program = gl.createProgram();
        gl.attachShader(program, computeProgram);
        gl.linkProgram(program);
        gl.useProgram(program);
        gl.checkError("TestSphereScene - init");

        // Locations are cached once here so compute can set uniforms every frame without looking
        // up names.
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

        edgeTextureLocation = gl.getUniformLocation(program, "uEdgeTexture");
        edgeScaleXLocation = gl.getUniformLocation(program, "uEdgeScaleX");
        edgeScaleYLocation = gl.getUniformLocation(program, "uEdgeScaleY");

        particleBuffer.blockName = "particle_inout";
        particleBuffer.instanceName = "member[0]";
        String[] particleMembers = {};

        particleBuffer.memberNames = particleMembers;
        // Runs after linking because it queries the interface of the linked program.
        particleBuffer.queryProgramInterface(gl, program);

        indexBuffer.blockName = "particle_int_inout";
        indexBuffer.instanceName = "member[0]";
        String[] indexMembers = {};
        indexBuffer.memberNames = indexMembers;
        indexBuffer.queryProgramInterface(gl, program);
        gl.checkError("Flock - init");
    }

    public void compute(GL_Wrapper gl, float elapsedTime, float frameTime, Snow audio, int edgeTextureUnit, float edgeScaleX, float edgeScaleY) {
        // The program must be current before the setUniform calls, because they apply to the
        // program in use.
        gl.useProgram(program);
        gl.setUniform1f(halfLengthLocation, halfLength);
        gl.setUniform1f(elapsedTimeLocation, elapsedTime);
        gl.setUniform1f(frameTimeLocation, frameTime);

        gl.setUniform1f(edgeScaleXLocation, edgeScaleX);
        gl.setUniform1f(edgeScaleYLocation, edgeScaleY);
        // The edge texture is placed on texture unit 0, and the sampler uniform is given that unit
        // number, not the texture name.
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, edgeTextureUnit);
        gl.setUniform1i(edgeTextureLocation, 0);

        // Binding points 0 and 1 are the storage-block bindings the shader reads the particle and
        // index data from.
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, particleBuffer.bufferId[0]);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 1, indexBuffer.bufferId[0]);
        // Dispatches groupCount work groups along x. Since particleCount is groupCount * 128, each
        // group covers 128 particles when the shader's local size is 128.
        gl.dispatchCompute(groupCount, 1, 1);

        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, 0);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 1, 0);
        // finish blocks until the dispatch has completed, so the mapping below sees the updated
        // data rather than earlier contents.
        gl.finish();
        particleBuffer.mapFloatBuffer(gl, particleBuffer.bufferId[0], particleCount);
        indexBuffer.mapIntBuffer(gl, indexBuffer.bufferId[0], particleCount);
        swapIndex ^= 1;
        gl.checkError("glUseProgram");
    }

    public void dispose(GL_Wrapper gl) {
        // Releases only the program and the two storage buffers.
        gl.deleteProgram(program);
        particleBuffer.dispose(gl);
        indexBuffer.dispose(gl);
        gl.checkError("glUseProgram");
    }
}
