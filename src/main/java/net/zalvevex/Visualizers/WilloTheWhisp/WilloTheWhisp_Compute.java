/*
 * Runs a particle simulation on the GPU with a compute shader. init fills 512 particles of 36
 * floats each, plus an index buffer of 4 ints per particle, and uploads both as shader storage
 * buffers. It then compiles and links the compute shader from the "computeShader" source, caches
 * uniform locations and queries both storage blocks. update binds the buffers to storage slots 0
 * and 1, dispatches groupCount work groups and waits for the GPU. It then maps both buffers into
 * their mappedBuffer fields for the CPU to read. WilloTheWhisp reads and edits those mapped copies
 * after each update, and the square shape reads the same buffer objects as instance attributes.
 */
package net.zalvevex.Visualizers.WilloTheWhisp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

import net.zalvevex.commonProgram.InfoBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class WilloTheWhisp_Compute {

    public ShaderReader shader;

    int shaderId;
    int programId;

    int halfLengthLocation;
    int elapsedTimeLocation;
    int frameTimeLocation;
    int floorLocation;
    int noteChangeLocation;
    int volumeChangeLocation;
    int currentVolumeLocation;
    int bounceTypeLocation;
    int energyLocation;

    public String shaderPath = "/common/shaders/willothewhisp.glsl";

    /**
     * 12 × 4 × 3 = 144 bytes, or 36 floats, matching the 36 puts per particle in init. Each index
     * entry is 16 bytes, or 4 ints.
     */
    public int particleStride = 12 * 4 * 3;
    public int indexStride = 4 * 4;

    /**
     * Each dispatch launches groupCount work groups, and how many particles they cover depends on
     * the shader's local size.
     */
    public int particleCount = 512;
    public int groupCount = 4;

    /**
     * Initial origin and wander positions are drawn from [-radius, radius), and the same value is
     * sent as u_half_length.
     */
    float radius = 1.0f;

    float minBound = -50.0f;
    float maxBound = 10.0f;

    public InfoBuffer particleBuffer = new InfoBuffer();
    public InfoBuffer indexBuffer = new InfoBuffer();

    Random random = new Random();
    /**
     * Flips between 0 and 1 on every update.
     */
    int pingPong = 0;

    public void init(GL_Wrapper gl) throws IOException {
        // 144 bytes × 512 particles = 73728 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(particleStride * particleCount);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer bv = bb.asFloatBuffer();

        // Init boids
        for (int i = 0; i < particleCount; i++) {
            // The 36 floats of a particle are laid out as follows: 0 to 5 origin and energy, 6 to
            // 11 zeros, 12 to 19 wandering, 20 to 23 emit, 24 to 26 colour, 27 to 35 boid zeros.
            int property = i % 12;

            // origin
            bv.put((random.nextFloat() * radius * 2.0f - radius));
            bv.put((random.nextFloat() * radius * 2.0f - radius));
            bv.put(0.0f); // z
            bv.put(0.0f); // void
            bv.put(0.0f); // energy
            bv.put(0.0f); // energy speed

            bv.put(0.0f);
            bv.put(0.0f);
            bv.put(0.0f);

            // voids - offset
            bv.put(0.0f);
            bv.put(0.0f);
            bv.put(0.0f);

            // wandering
            bv.put(random.nextFloat() * radius * 2.0f - radius);
            bv.put(random.nextFloat() * radius * 2.0f - radius);
            bv.put(0.0f);
            bv.put(0.0f);
            // A random angle in [0, 2π).
            bv.put((float) (random.nextFloat() * Math.PI * 2.0));
            bv.put(0.0f); // data
            bv.put(0.0f); // data
            bv.put(0.0f); // data

            // emit
            bv.put(random.nextFloat() * 0.5f); // emit target
            bv.put(0.0f); // emit speed
            bv.put(0.0f); // emit time
            bv.put(0.0f); // emit lifetime

            // RGB
            bv.put(random.nextFloat());
            bv.put(random.nextFloat());
            bv.put(random.nextFloat());

            // boid
            bv.put(0.0f);
            bv.put(0.0f);
            bv.put(0.0f);
            bv.put(0.0f);
            bv.put(0.0f);
            bv.put(0.0f);
            bv.put(0.0f);
            bv.put(0.0f);
            bv.put(0.0f);

        }
        // The puts left the position at the end, so it is rewound for the upload, which reads from
        // the current position.
        bv.position(0);
        particleBuffer.mappedBuffer = bv;
        gl.genBuffersInto(1, particleBuffer.bufferId, 0);
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, particleBuffer.bufferId[0]);
        gl.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, particleStride * particleCount, bv, GL_Wrapper.DYNAMIC_DRAW);

        ByteBuffer ib = ByteBuffer.allocateDirect(indexStride * particleCount);
        ib.order(ByteOrder.nativeOrder());
        IntBuffer iv = ib.asIntBuffer();

        for (int i = 0; i < particleCount; i++) {
            // Each entry starts with i offset by 128, followed by three zeros. Int 1 being 0 marks
            // the particle as free for render to claim.
            iv.put(i + 128);
            iv.put(0);
            iv.put(0);
            iv.put(0);
        }
        iv.position(0);
        indexBuffer.mappedBuffer = iv;
        gl.genBuffersInto(1, indexBuffer.bufferId, 0);
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, indexBuffer.bufferId[0]);
        gl.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, indexStride * particleCount, iv, GL_Wrapper.DYNAMIC_DRAW);

        shader = new ShaderReader(shaderPath);
        // Only a compute stage is built. checkVertexShader checks that it compiled.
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

        // The block names must match the storage blocks in the shader, and the queries need the
        // program linked above.
        particleBuffer.blockName = "willothewhisp_inout";
        particleBuffer.instanceName = "member[0]";
        particleBuffer.memberNames = new String[0];
        particleBuffer.queryProgramInterface(gl, programId);

        indexBuffer.blockName = "willothewhisp_int_inout";
        indexBuffer.instanceName = "member[0]";
        indexBuffer.memberNames = new String[0];
        indexBuffer.queryProgramInterface(gl, programId);

        gl.checkError("Flock - init");
    }

    public void update(GL_Wrapper gl, float elapsedTime, float frameTime, WilloTheWhisp whisp, int noteChange, float volumeChange) {
        gl.useProgram(programId);

        gl.setUniform1f(halfLengthLocation, radius);
        // Milliseconds are converted to seconds before they reach the shader.
        gl.setUniform1f(elapsedTimeLocation, elapsedTime/1000.0f);
        gl.setUniform1f(frameTimeLocation, frameTime/1000.0f);

        // Slots 0 and 1 must match the binding points of the two storage blocks in the shader.
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, particleBuffer.bufferId[0]);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 1, indexBuffer.bufferId[0]);

        gl.dispatchCompute(groupCount, 1, 1);

        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, 0);
        gl.bindBufferBase(GL_Wrapper.SHADER_STORAGE_BUFFER, 1, 0);

        // finish blocks until the dispatch completes, so the mapped data holds this step's
        // results.
        gl.finish();
        particleBuffer.mapFloatBuffer(gl, particleBuffer.bufferId[0], particleCount);
        indexBuffer.mapIntBuffer(gl, indexBuffer.bufferId[0], particleCount);

        pingPong ^= 1;

        gl.checkError("glUseProgram");
    }
}
