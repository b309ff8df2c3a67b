/*
 * Sets up and runs a GPU boid flock in the plane: two compute passes update the boids each frame,
 * then one instanced draw shows them. init must run before simulateFrame. It fills ping-ponged
 * particle and boid-state storage buffers, a pair of 16-byte group buffers, one vertex array per
 * ping-pong side, and three programs (group compute, flock compute, render), and it caches their
 * uniform locations. Each frame, simulateFrame maps the layout-queried buffers and runs the group
 * program in one work group. It then runs the flock program, which reads one side of each pair and
 * writes the other, draws one instance per boid, and flips pingPongIndex so the next frame reads
 * what this one wrote.
 */
package net.zalvevex.Flocking;

import static net.zalvevex.specificProgram.GL_Wrapper.ARRAY_BUFFER;
import static net.zalvevex.specificProgram.GL_Wrapper.COMPUTE_SHADER;
import static net.zalvevex.specificProgram.GL_Wrapper.DYNAMIC_COPY;
import static net.zalvevex.specificProgram.GL_Wrapper.DYNAMIC_DRAW;
import static net.zalvevex.specificProgram.GL_Wrapper.FLOAT_TYPE;
import static net.zalvevex.specificProgram.GL_Wrapper.FRAGMENT_SHADER;
import static net.zalvevex.specificProgram.GL_Wrapper.SHADER_STORAGE_BUFFER;
import static net.zalvevex.specificProgram.GL_Wrapper.STATIC_DRAW;
import static net.zalvevex.specificProgram.GL_Wrapper.TRIANGLE_STRIP;
import static net.zalvevex.specificProgram.GL_Wrapper.VERTEX_SHADER;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Profile;
import net.zalvevex.commonProgram.Settings;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Flocking2D_MainShaders {
    static int boidsPerGroup = 128;    // boids per group
    static int groupCount    = 2;   // number of groups
    static int itemStride    = 16;

    public static int maxGroupSize = 64;

    /**
     * 16 bytes, the size of both groupInfoBuffer and groupCounterBuffer; divided by 4 it also
     * gives the fallback stride of 4 words for settingsInOutInfo.
     */
    static int settingsBufferSize = 4 * Integer.BYTES;  // 4 ints in the settings buffer
    /**
     * Three 4-float groups per boid, filled in init as position, velocity and color, so the 256
     * boids take 48 × 256 = 12288 bytes per particle buffer.
     */
    static int particleStride     = 12 * Float.BYTES;  // 12 floats in the struct
    /**
     * Per-boid state record; 16 × 256 = 4096 bytes per boid-state buffer.
     */
    static int groupStride        = 4 * Integer.BYTES;  // 4 ints in the group information buffer
    /**
     * Evaluated once when the class is initialized, 128 × 2 = 256; assigning boidsPerGroup or
     * groupCount later changes neither this value nor any buffer size.
     */
    static int particleCount      = boidsPerGroup * groupCount;        // total boid count (all groups)

    /**
     * One buffer object ID from genBuffers holding sphereVertexData as ARRAY_BUFFER; both vertex
     * arrays take their per-vertex attributes 0 and 1 from it.
     */
    IntBuffer vertexArrayIds;  // vertex data buffer
    /**
     * Two storage-buffer IDs: pingPongIndex picks the one read this frame, and the flock pass
     * writes the other.
     */
    IntBuffer particleBuffers;                          // Array of particle position buffer ID's
    /**
     * Second ping-pong pair, holding one 4-int record per boid, read at binding 5 and written at
     * binding 6 in the flock pass.
     */
    IntBuffer boidStateBuffers;
    /**
     * Single 16-byte buffer, bound at point 2 in the group pass but at point 3 in the flock pass.
     */
    IntBuffer groupInfoBuffer;
    /**
     * Bound at point 3 in the group pass only, and mapped each frame through settingsInOutInfo
     * before that pass.
     */
    IntBuffer groupCounterBuffer;

    private int renderProgram;
    private int vertexShader;      // the shader programs
    private int fragmentShader;
    public ShaderReader shaderReader;

    /**
     * goalUniform is a location in flockProgram, mvpUniform one in renderProgram.
     */
    int goalUniform, mvpUniform;    // uniform locations

    public int flockShader;
    public int flockProgram;
    public int groupShader;
    public int groupProgram;

    int closestAllowedDistUniform;
    int newGroupDistUniform;
    int rule1WeightUniform;
    int rule2WeightUniform;
    int rule3WeightUniform;
    int rule4WeightUniform;
    /**
     * Uniform locations belong to one program, so the group and flock programs each keep their own
     * location for the shared names timestep and size.
     */
    int groupTimestepUniform;
    int flockTimestepUniform;
    int groupSizeUniform;
    int flockSizeUniform;
    int groupPartingUniform;
    int explodeSizeUniform;
    int flockElapsedTimeUniform;
    int elapsedTimeUniform;


    // shader source file: this program's own, as its boids are 48 bytes (flockinggame.glsl's are 64)
    public String shaderPath = "/common/shaders/flocking2d.glsl";

    /**
     * 48 floats. Attribute 0 reads tightly packed vec3s from float 0, attribute 1 from byte 24
     * (float 6), so the 8-vertex strip uses floats 0–23 for attribute 0 and floats 6–29 for
     * attribute 1.
     */
    float sphereVertexData[] =   {
          -5, 1, 0,    -1, 1.5f, 0,     -1,  1.5f, 7,   0, 0, 0 , 0, 0, 10,
           1, 1.5f, 0,     1, 1.5f, 7,      5, 1, 0,  0, 0, 0,  0 ,0, 0,

          0.107f, -0.859f, 0,            0.832f, 0.554f, 0,           -0.590f, -0.395f, 0,
         -0.832f, 0.554f, 0,            0.295f, -0.196f, 0,            0.124f, 0.992f, 0
    };

    /**
     * Always 0 or 1; selects the input side of particleBuffers, boidStateBuffers and vertexArrays.
     */
    int pingPongIndex = 0;

    Random random = new Random();
    Flocking2D_GroupBuffer groupBuffer = new Flocking2D_GroupBuffer();
    /**
     * These describe storage blocks of groupProgram: init sets block and member names, queryLayout
     * fills the strides, and simulateFrame maps buffers through them every frame.
     */
    Flocking2D_BufferInfo groupInOutInfo = new Flocking2D_BufferInfo();
    Flocking2D_BufferInfo settingsInOutInfo = new Flocking2D_BufferInfo();
    Flocking2D_BufferInfo spareBufferInfo = new Flocking2D_BufferInfo();

    /**
     * Two vertex-array IDs; array i takes its per-instance attributes from particleBuffers[i], so
     * either ping-pong side can be drawn.
     */
    IntBuffer vertexArrays;

    // Create particle buffers, group information buffers, group counter buffer, uniform handles, query buffer objects,
    // create shader programs and rendering pipeline
    public void init(GL_Wrapper gl) throws IOException {
        // Particle buffer

        ByteBuffer particleBuf = ByteBuffer.allocateDirect(particleStride * particleCount);
        // The GPU reads these bytes as they are, so floats must be stored in the host's byte
        // order.
        particleBuf.order(ByteOrder.nativeOrder());
        FloatBuffer partBuf = particleBuf.asFloatBuffer();
        for (int i = 0; i < particleCount; i++) {
            // x and y are spread over [-100, 100) (nextFloat 0.75 gives 50), z starts at 0 and the
            // fourth float is -1.
            partBuf.put(random.nextFloat() * 200.0f - 100.0f);    // position
            partBuf.put(random.nextFloat() * 200.0f - 100.0f);
            partBuf.put(0.0f);
            partBuf.put(-1.0f);

            // Each velocity component, z included, lies in [-1, 1).
            partBuf.put(random.nextFloat() * 2.0f - 1.0f);     // velocity
            partBuf.put(random.nextFloat() * 2.0f - 1.0f);
            partBuf.put(random.nextFloat() * 2.0f - 1.0f);
            partBuf.put(0.0f);

            // Color channels lie in [0, 1); the trailing 0 is the float that attribute 5 reads at
            // byte 44.
            partBuf.put(random.nextFloat());           // color
            partBuf.put(random.nextFloat());
            partBuf.put(random.nextFloat());
            partBuf.put(0.0f);
        }
        ((Buffer) partBuf).position(0);

        particleBuffers = IntBuffer.allocate(2);
        gl.genBuffers(2, particleBuffers);

        // The put calls advanced the buffer position, so it is rewound to 0 first; buffer 0 then
        // gets the random start state.
        gl.bindBuffer(SHADER_STORAGE_BUFFER, particleBuffers.get(0));
        gl.uploadBufferData(SHADER_STORAGE_BUFFER, particleCount * particleStride, partBuf, DYNAMIC_COPY);

        gl.bindBuffer(SHADER_STORAGE_BUFFER, particleBuffers.get(1));
        // Same size but no contents; the first flock pass writes it, and only afterwards is it
        // read as input.
        gl.uploadBufferData(SHADER_STORAGE_BUFFER, particleCount * particleStride, (Buffer) null, DYNAMIC_COPY);

        // Group information buffer
        ByteBuffer groupInfoBuf = ByteBuffer.allocateDirect(groupStride * particleCount);
        groupInfoBuf.order(ByteOrder.nativeOrder());
        IntBuffer groupBuf = groupInfoBuf.asIntBuffer();
        // Every boid record starts as {0, -1, 0, 0}.
        for (int i = 0; i < particleCount; i++) {
            groupBuf.put(0);
            groupBuf.put(-1);
            groupBuf.put(0);
            groupBuf.put(0);
        }
        ((Buffer) groupBuf).position(0);

        boidStateBuffers = IntBuffer.allocate(2);
        gl.genBuffers(2, boidStateBuffers);

        // Both state buffers get identical records, so whichever side is input on the first frame
        // starts from the same state.
        gl.bindBuffer(SHADER_STORAGE_BUFFER, boidStateBuffers.get(0));
        gl.uploadBufferData(SHADER_STORAGE_BUFFER, particleCount * groupStride, groupBuf, DYNAMIC_COPY);

        gl.bindBuffer(SHADER_STORAGE_BUFFER, boidStateBuffers.get(1));
        gl.uploadBufferData(SHADER_STORAGE_BUFFER, particleCount * groupStride, groupBuf, DYNAMIC_COPY);

        // Group counter buffer
        ByteBuffer groupCounterBuf = ByteBuffer.allocateDirect(settingsBufferSize);
        groupCounterBuf.order(ByteOrder.nativeOrder());
        IntBuffer groupCountBuffer = groupCounterBuf.asIntBuffer();
        // The record {100, 0, -1, 0} is uploaded into both groupInfoBuffer and groupCounterBuffer.
        groupCountBuffer.put(100);
        groupCountBuffer.put(0);
        groupCountBuffer.put(-1);
        groupCountBuffer.put(0);
        ((Buffer) groupCountBuffer).position(0);

        groupInfoBuffer = IntBuffer.allocate(1);
        gl.genBuffers(1, groupInfoBuffer);

        gl.bindBuffer(SHADER_STORAGE_BUFFER, groupInfoBuffer.get(0));
        gl.uploadBufferData(SHADER_STORAGE_BUFFER, settingsBufferSize, groupCountBuffer, DYNAMIC_DRAW);

        groupCounterBuffer = IntBuffer.allocate(1);
        gl.genBuffers(1, groupCounterBuffer);

        gl.bindBuffer(SHADER_STORAGE_BUFFER, groupCounterBuffer.get(0));
        gl.uploadBufferData(SHADER_STORAGE_BUFFER, settingsBufferSize, groupCountBuffer, DYNAMIC_DRAW);


        vertexArrayIds = IntBuffer.allocate(1);
        gl.genBuffers(1, vertexArrayIds);

        gl.bindBuffer(ARRAY_BUFFER, vertexArrayIds.get(0));


        ByteBuffer vertexDataBuf = ByteBuffer.allocateDirect(sphereVertexData.length * Float.BYTES);
        vertexDataBuf.order(ByteOrder.nativeOrder());
        FloatBuffer vDataBuf = vertexDataBuf.asFloatBuffer();
        vDataBuf.put(sphereVertexData);
        ((Buffer) vDataBuf).position(0);
        // 48 floats × 4 = 192 bytes, uploaded once and never changed.
        gl.uploadBufferData(ARRAY_BUFFER, sphereVertexData.length * Float.BYTES, vDataBuf, STATIC_DRAW);

        vertexArrays = IntBuffer.allocate(2);
        gl.genVertexArrays(2, vertexArrays);
        gl.checkError("TestSphereScene - init");

        // Attribute layout and enables are stored in each vertex array, so both must be set up;
        // they differ only in which particle buffer feeds attributes 2–5.
        for (int i = 0; i < 2; i++) {
            gl.bindVertexArray(vertexArrays.get(i));
            gl.bindBuffer(ARRAY_BUFFER, vertexArrayIds.get(0));
                // Stride 0 means tightly packed, so consecutive vertices are 12 bytes apart.
                gl.vertexAttribPointer(0, 3, FLOAT_TYPE, false, 0, 0);
                gl.vertexAttribPointer(1, 3, FLOAT_TYPE, false, 0, 24);
                gl.checkError("TestSphereScene - init");
            gl.bindBuffer(ARRAY_BUFFER, particleBuffers.get(i));
                // Instance attributes use the 48-byte boid stride: position at byte 0, velocity at
                // 16, color at 32, and at 44 the single float 11 × 4.
                gl.vertexAttribPointer(2, 3, FLOAT_TYPE, false, particleStride, 0);
                gl.vertexAttribPointer(3, 3, FLOAT_TYPE, false, particleStride, 4 * Float.BYTES);
                gl.vertexAttribPointer(4, 3, FLOAT_TYPE, false, particleStride, 8 * Float.BYTES);
                gl.vertexAttribPointer(5, 1, FLOAT_TYPE, false, particleStride, 11 * Float.BYTES);

                // Divisor 1 advances these attributes once per instance, so all 8 vertices of one
                // strip see the same boid.
                gl.setVertexAttribDivisor(2, 1);
                gl.setVertexAttribDivisor(3, 1);
                gl.setVertexAttribDivisor(4, 1);
                gl.setVertexAttribDivisor(5, 1);

                gl.enableVertexAttribArray(0);
                gl.enableVertexAttribArray(1);
                gl.enableVertexAttribArray(2);
                gl.enableVertexAttribArray(3);
                gl.enableVertexAttribArray(4);
                gl.enableVertexAttribArray(5);

                gl.checkError("TestSphereScene - init");
        }

        // ShaderReader loads the file at shaderPath, and each stage is then fetched from its
        // sources map by key.
        shaderReader = new ShaderReader(shaderPath);

        groupShader = gl.compileShader(shaderReader.sources.get("groupComputeShader"),
                COMPUTE_SHADER);
        gl.checkVertexShader(groupShader);
        groupProgram = gl.createProgram();
        gl.attachShader(groupProgram, groupShader);
        gl.linkProgram(groupProgram);
        gl.useProgram(groupProgram);

        gl.checkError("TestSphereScene - init");

        // The names must match uniforms in the group shader; under OpenGL rules an unknown or
        // inactive name gives location -1, and setting a uniform at -1 is ignored.
        groupSizeUniform = gl.getUniformLocation(groupProgram, "size");
        groupPartingUniform = gl.getUniformLocation(groupProgram, "group_parting");
        explodeSizeUniform = gl.getUniformLocation(groupProgram, "explode_size");

        groupTimestepUniform = gl.getUniformLocation(groupProgram, "timestep");


        flockShader = gl.compileShader(shaderReader.sources.get("computeShader"),
                COMPUTE_SHADER);
        gl.checkVertexShader(flockShader);
        flockProgram = gl.createProgram();
        gl.attachShader(flockProgram, flockShader);
        gl.linkProgram(flockProgram);
        gl.useProgram(flockProgram);

        gl.checkError("TestSphereScene - init");

        // The flock shader's own uniform names; the rule weights and distances set each frame come
        // from the Settings entries of the same names.
        flockSizeUniform = gl.getUniformLocation(flockProgram, "size");
        goalUniform = gl.getUniformLocation(flockProgram, "uGoal");
        closestAllowedDistUniform = gl.getUniformLocation(flockProgram, "closest_allowed_dist");
        newGroupDistUniform = gl.getUniformLocation(flockProgram, "new_group_dist");
        rule1WeightUniform = gl.getUniformLocation(flockProgram, "rule1_weight");
        rule2WeightUniform = gl.getUniformLocation(flockProgram, "rule2_weight");
        rule3WeightUniform = gl.getUniformLocation(flockProgram, "rule3_weight");
        rule4WeightUniform = gl.getUniformLocation(flockProgram, "rule4_weight");
        flockTimestepUniform = gl.getUniformLocation(flockProgram, "timestep");
        flockElapsedTimeUniform = gl.getUniformLocation(flockProgram, "uElapsedTime");

        // create shader programs
        vertexShader = gl.compileShader(shaderReader.sources.get("vertexShader"),
                VERTEX_SHADER);
        gl.checkVertexShader(vertexShader);

        fragmentShader = gl.compileShader(shaderReader.sources.get("fragmentShader"),
                FRAGMENT_SHADER);
        gl.checkVertexShader(fragmentShader);

        // The render program pairs the vertex and fragment stages; its only cached uniform is the
        // view-projection matrix.
        renderProgram = gl.createProgram();
        gl.attachShader(renderProgram, vertexShader);
        gl.attachShader(renderProgram, fragmentShader);
        gl.linkProgram(renderProgram);
        mvpUniform = gl.getUniformLocation(renderProgram, "uMVP");

        elapsedTimeUniform = gl.getUniformLocation(flockProgram, "uElapsedTime");

        // Buffer object querying
        groupBuffer.createBuffers(gl);
        groupBuffer.queryLayout(gl, groupProgram);

        // Layout is looked up by block name plus each member name under memberPrefix, against
        // groupProgram, the program these blocks are mapped for.
        groupInOutInfo.blockName = "group_int_inout";
        groupInOutInfo.memberPrefix = "member[0]";
        String[] info_members = {"nextSlot", "isUsed"};
        groupInOutInfo.memberNames = info_members;
        groupInOutInfo.queryLayout(gl, groupProgram);

        settingsInOutInfo.blockName = "settings_inout";
        settingsInOutInfo.memberPrefix = "settings";
        String[] settings_members = {"emptySlot", "usedSlot","usageLock"};
        settingsInOutInfo.memberNames = settings_members;
        settingsInOutInfo.queryLayout(gl, groupProgram);
        // No layout from GL (no driver, as under Robolectric): the record sizes uploaded above.
        if (groupInOutInfo.stride == 0) groupInOutInfo.stride = Flocking2D_GroupBuffer.slotStride / 4;
        if (settingsInOutInfo.stride == 0) settingsInOutInfo.stride = settingsBufferSize / 4;
        if (groupBuffer.blockStride == 0) groupBuffer.blockStride = Flocking2D_GroupBuffer.particleStride / 4;

        gl.checkError("Flock - init");


    }

    // Updates particles by computing compute shader, then rendering
    public void simulateFrame(GL_Wrapper gl, float aspect, Settings settings, float dt, float elapsedTime) {
//      -----------------------------------------------------------------------------------------------------------------------------------------------
//      -----------------------------------------------------  Group Compute  ---------------------------------------------------------------------
//      -----------------------------------------------------------------------------------------------------------------------------------------------

        Profile.start(3, "Group Compute");

        // x = 150 · sin(0.34 · aspect) and y = 150 · cos(0.29 · aspect); for aspect 1 that is
        // about (50.0, 143.7), and z is overwritten with 0 below.
        float[]goal = {
        (float) Math.sin(0.34f * aspect),
        (float) Math.cos(0.29f * aspect),
        (float) (Math.sin(0.12f * aspect) * Math.cos(aspect * 0.5f))
        };
        goal[0] *= 150;
        goal[1] *= 150;
        goal[2] *= 180;
        goal[2] = 0;

        // Both maps run each frame before the group dispatch, the counter buffer as 1 record and
        // the slot buffer with Flocking2D_GroupBuffer.particleCount records.
        settingsInOutInfo.mapBuffer(gl, groupCounterBuffer.get(0), 1);
        groupInOutInfo.mapBuffer(gl,Flocking2D_GroupBuffer.slotBufferIds.get(0),Flocking2D_GroupBuffer.particleCount);

        gl.useProgram(groupProgram);
            gl.setUniform1f(groupSizeUniform, settings.settingsByName.get("size").getValue());
            gl.setUniform1f(groupPartingUniform, settings.settingsByName.get("group_parting").getValue());
            // explode_size is an integer uniform, so the float setting is truncated: 3.7 becomes
            // 3.
            gl.setUniform1i(explodeSizeUniform, (int) settings.settingsByName.get("explode_size").getValue());
            gl.setUniform1f(groupTimestepUniform, dt);
            // Bind particle buffer as shader input (SSBO binding point 0)
            gl.bindBufferBase(SHADER_STORAGE_BUFFER, 0, particleBuffers.get(pingPongIndex));
            // Binding points must match the layout bindings declared in groupComputeShader: 1
            // group particles, 2 group info, 3 counter, 4 slots, 5 input boid state.
            gl.bindBufferBase(SHADER_STORAGE_BUFFER, 1, Flocking2D_GroupBuffer.particleBufferIds.get(0));
            gl.bindBufferBase(SHADER_STORAGE_BUFFER, 2, groupInfoBuffer.get(0));
            gl.bindBufferBase(SHADER_STORAGE_BUFFER, 3, groupCounterBuffer.get(0));
            gl.bindBufferBase(SHADER_STORAGE_BUFFER, 4, Flocking2D_GroupBuffer.slotBufferIds.get(0));
            gl.bindBufferBase(SHADER_STORAGE_BUFFER, 5, boidStateBuffers.get(pingPongIndex));

        // A single work group runs the whole group pass.
        gl.dispatchCompute(1, 1, 1);
        // The flock pass below reads what this dispatch writes.
        gl.memoryBarrier();
        gl.checkError("glUseProgram");
        gl.checkError("glUseProgram");
        gl.flush();
        gl.checkError("glUseProgram");
        gl.checkError("glUseProgram");

        Profile.stop(3, "Group Compute");

        // Clears only the generic storage-buffer target; the indexed bindings made above stay in
        // place.
        gl.bindBuffer(SHADER_STORAGE_BUFFER, 0);
        gl.checkError("glUseProgram");

//      -----------------------------------------------------------------------------------------------------------------------------------------------
//      -----------------------------------------------------  Update Compute  ---------------------------------------------------------------------
//      -----------------------------------------------------------------------------------------------------------------------------------------------

        gl.bindBuffer(SHADER_STORAGE_BUFFER, 0);
        Profile.start(4, "Flock Compute");

        gl.checkError("glUseProgram");
        gl.useProgram(flockProgram);
            gl.setUniform1f(flockSizeUniform, settings.settingsByName.get("size").getValue());
            gl.setUniform1f(closestAllowedDistUniform, settings.settingsByName.get("closest_allowed_dist").getValue());
            gl.setUniform1f(newGroupDistUniform, settings.settingsByName.get("new_group_dist").getValue());
            gl.setUniform1f(rule1WeightUniform, settings.settingsByName.get("rule1_weight").getValue());
            gl.setUniform1f(rule2WeightUniform, settings.settingsByName.get("rule2_weight").getValue());
            gl.setUniform1f(rule3WeightUniform, settings.settingsByName.get("rule3_weight").getValue());
            gl.setUniform1f(rule4WeightUniform, settings.settingsByName.get("rule4_weight").getValue());
            gl.setUniform1f(flockTimestepUniform, dt);
            gl.setUniform1f(flockElapsedTimeUniform, elapsedTime);

            // update boid positions
            // Bind particle buffers as shader input and outputs (SSBO binding points 0 and 1 respectively)
            gl.checkError("glUseProgram");
            // With pingPongIndex 0, the flock pass reads particle buffer 0 and writes 1; with 1 it
            // is the reverse.
            gl.bindBufferBase(SHADER_STORAGE_BUFFER, 0, particleBuffers.get(pingPongIndex));
            gl.bindBufferBase(SHADER_STORAGE_BUFFER, 1, particleBuffers.get(pingPongIndex ^ 1));
            gl.checkError("glUseProgram");
            // These points differ from the group pass (group info moves from 2 to 3, and so on),
            // and they must match the bindings in computeShader.
            gl.bindBufferBase(SHADER_STORAGE_BUFFER, 2, Flocking2D_GroupBuffer.particleBufferIds.get(0));
            gl.bindBufferBase(SHADER_STORAGE_BUFFER, 3, groupInfoBuffer.get(0));
            gl.bindBufferBase(SHADER_STORAGE_BUFFER, 4, Flocking2D_GroupBuffer.slotBufferIds.get(0));
            gl.bindBufferBase(SHADER_STORAGE_BUFFER, 5, boidStateBuffers.get(pingPongIndex));
            gl.bindBufferBase(SHADER_STORAGE_BUFFER, 6, boidStateBuffers.get(pingPongIndex ^ 1));


            System.out.println("Flock compute");
            // One work group per group, 2 in all, for the 256 boids.
            gl.dispatchCompute(groupCount, 1, 1);
        gl.checkError("glUseProgram");
        gl.checkError("glUseProgram");
        gl.flush();
        gl.checkError("glUseProgram");
        gl.checkError("glUseProgram");

        // The render program must be current before mvpUniform is set below.
        gl.useProgram(renderProgram);
        gl.checkError("glUseProgram");

        gl.bindBuffer(SHADER_STORAGE_BUFFER, 0);
        gl.checkError("glUseProgram");

        Profile.stop(4, "Flock Compute");
        Profile.start(5, "Flock Draw");

        // Vertex array pingPongIndex takes instance data from particleBuffers[pingPongIndex], the
        // buffer this frame's flock pass read.
        gl.bindVertexArray(vertexArrays.get(pingPongIndex));
        gl.checkError("glUseProgram");

        // Draw boids
        float[] view = gl.lookAtMatrix(0, 0, 200.0f, 0, 0, 0, 0, 1, 0);
        // ±1 at near distance 1 gives a 90° square view, since aspect is not used; at the z = 0
        // plane, 200 away, it spans ±200, so the ±100 start positions are in view and the far
        // plane at 400 leaves room in depth.
        float[] persp = gl.frustumMatrix(-1.0f, 1.0f, -1.0f, 1.0f, 1.0f, 400.0f);
        float[] vp = GL_Matrix.multiply(persp,view);      // also model is not scaled or rotated here
        gl.setUniformMatrix4(mvpUniform, 1, false, vp, 0);

        gl.checkError("glUseProgram");
        gl.checkError("glUseProgram");
        // 8 strip vertices per boid and one instance for each of the 256 boids.
        gl.drawArraysInstanced(TRIANGLE_STRIP, 0, 8, particleCount);
        gl.bindVertexArray(0);

        // Flipping 0 ↔ 1 makes the buffers written this frame the inputs next frame, for both
        // particles and boid state.
        pingPongIndex ^= 1;
        Profile.stop(5, "Flock Draw");
    }

}
