package net.zalvevex.Visualizers.Explode;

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

public class Explode_Compute {

    int edgeScaleYLocation, inTextureLocation, outTextureLocation;

    public ShaderReader shader;

    int program;

    int computeProgram;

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

    public String shaderPath = "/common/shaders/explode/explodecompute.glsl";



    /**
     * Each particle takes 96 bytes, or 24 floats, which is exactly what the fill loop below writes
     * per particle.
     */
    public int particleStride    = 6 * 16; // 6 vec4s
    /**
     * Each index record is four ints, which is 16 bytes.
     */
    public int indexStride       = 4 * 4;  // 4 ints

    public int workGroups        = 1;
    /**
     * 16384 particles per work group: with one group, the particle buffer is 96 x 16384 =
     * 1,572,864 bytes.
     */
    public int particleTotal     = workGroups * 16384;

    float initialRange           = 1.0f;
    float minHeight             = -50f;

    float bounceHeight           = 10f;

    public InfoBuffer particleInfo = new InfoBuffer();
    public InfoBuffer indexInfo = new InfoBuffer();

    Random random                = new Random();

    int cursor                   = 0;

    public void init(GL_Wrapper wrapper)
            throws IOException {

        //Load Particle Buffer

        // Init the Buffer
        ByteBuffer particleByteBuffer = ByteBuffer.allocateDirect(particleStride * particleTotal);
        // Native order is needed because the GPU reads the SSBO bytes as they are.
        particleByteBuffer.order(ByteOrder.nativeOrder());

        FloatBuffer particleBufferFloat = particleByteBuffer.asFloatBuffer();


        for(int i = 0; i < particleTotal; i++)
        {
            int noteNumber = i % 12;

            // The x and y positions start uniformly random in -initialRange..initialRange, which
            // is -1..1 by default.
            particleBufferFloat.put(random.nextFloat()  * initialRange * 2 - initialRange);          // position
            particleBufferFloat.put(random.nextFloat() * initialRange * 2 - initialRange);
            particleBufferFloat.put(0f);


            particleBufferFloat.put(0f);          // centre of mass (only set when exploding)
            particleBufferFloat.put(0f);          // velocity
            particleBufferFloat.put(0f);


            particleBufferFloat.put(0f);          // Volume Change
            particleBufferFloat.put(0f);          // Note Change



            // gene1
            particleBufferFloat.put(0f);          // position
            particleBufferFloat.put(0f);
            particleBufferFloat.put(0f);

            particleBufferFloat.put(0f);
            particleBufferFloat.put(0f);          // velocity
            particleBufferFloat.put(0f);

            particleBufferFloat.put(0f);          // Volume Change
            particleBufferFloat.put(0f);          // Note Change

            // gene2
            particleBufferFloat.put(0f);          // position
            particleBufferFloat.put(0f);
            particleBufferFloat.put(0f);

            particleBufferFloat.put(0f);
            particleBufferFloat.put(0f);          // velocity
            particleBufferFloat.put(0f);

            particleBufferFloat.put(0f);          // Volume Change
            particleBufferFloat.put(0f);          // Note Change


        }

        // Set Read Position of Buffer to 0
        // This is the position where the GPU will read first
        ((Buffer) particleBufferFloat).position(0);

        // Save a reference to the mapped buffer (what we're sending to the GPU)
        particleInfo.mappedBuffer = particleBufferFloat;

        // Generate a buffer id
        wrapper.genBuffersInto(1, particleInfo.bufferId, 0);

        // Bind a shader level read and write Pointer that will be acessed by the
        // Vertex Shader (GPU Read) Compute Shader (GPU Read / Write)
        wrapper.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, particleInfo.bufferId[0]);

        // Upload data from CPU Pointer to GPU Pointer
        wrapper.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, particleStride * particleTotal, particleBufferFloat, GL_Wrapper.DYNAMIC_DRAW);

        //Load Index Buffer
        ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(indexStride * particleTotal);
        indexByteBuffer.order(ByteOrder.nativeOrder());

        IntBuffer indexIntBuffer = indexByteBuffer.asIntBuffer();


        for(int i = 0; i < particleTotal; i++)
        {
            // The first int of each record is the particle's own index, and the other three ints
            // start at zero.
            indexIntBuffer.put(i);          // position
            indexIntBuffer.put(0);          // type
            indexIntBuffer.put(0);          // position
            indexIntBuffer.put(0);          // position

        }

        // Set Read Position of Buffer to 0
        // This is the position where the GPU will read first
        ((Buffer) indexIntBuffer).position(0);

        // Save a reference to the mapped buffer (what we're sending to the GPU)
        indexInfo.mappedBuffer = indexIntBuffer;

        // Generate a buffer id
        wrapper.genBuffersInto(1, indexInfo.bufferId, 0);

        // Bind a shader level read and write Pointer that will be acessed by the
        // Vertex Shader (GPU Read) Compute Shader (GPU Read / Write)
        wrapper.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, indexInfo.bufferId[0]);

        // Upload data from CPU Pointer to GPU Pointer
        wrapper.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, indexStride * particleTotal, indexIntBuffer, GL_Wrapper.DYNAMIC_DRAW);


        shader = new ShaderReader(shaderPath);

        // Compile the compute shader
        program = wrapper.compileShader(shader.sources.get("computeShader"), GL_Wrapper.COMPUTE_SHADER);

        wrapper.checkVertexShader(program);

        wrapper.checkError("TestSphereScene - init");

        computeProgram = wrapper.createProgram();

        wrapper.attachShader(computeProgram, program);
        wrapper.checkError("TestSphereScene - init");

        wrapper.linkProgram(computeProgram);
        wrapper.checkError("TestSphereScene - init");
        wrapper.useProgram(computeProgram);
        wrapper.checkError("TestSphereScene - init");

        halfLengthLocation = wrapper.getUniformLocation(computeProgram, "u_half_length");

        elapsedTimeLocation = wrapper.getUniformLocation(computeProgram, "uElapsedTime");
        frameTimeLocation = wrapper.getUniformLocation(computeProgram, "uFrameTime");
        floorLocation = wrapper.getUniformLocation(computeProgram, "uFloor");
        noteChangeLocation = wrapper.getUniformLocation(computeProgram, "uNoteChange");
        volumeChangeLocation = wrapper.getUniformLocation(computeProgram, "uVolumeChange");
        currentVolumeLocation = wrapper.getUniformLocation(computeProgram, "uCurrentVolume");
        bounceTypeLocation = wrapper.getUniformLocation(computeProgram, "uBounceType");
        energyLocation = wrapper.getUniformLocation(computeProgram, "uEnergy");
        phaseLocation = wrapper.getUniformLocation(computeProgram, "uPhase");
        edgeTextureLocation = wrapper.getUniformLocation(computeProgram, "uEdgeTexture");
        edgeScaleXLocation = wrapper.getUniformLocation(computeProgram, "uEdgeScaleX");
        edgeScaleYLocation = wrapper.getUniformLocation(computeProgram, "uEdgeScaleY");
        inTextureLocation = wrapper.getUniformLocation(computeProgram, "uInTexture");
        outTextureLocation = wrapper.getUniformLocation(computeProgram, "uOutTexture");




        wrapper.checkError("Flock - init");
    }


    public void draw(GL_Wrapper wrapper, int photoTexture, int workingTexture, int scale) {


        // The program must be in use before the image unit queries and the dispatch.
        wrapper.useProgram(computeProgram);
    wrapper.checkError("glUseProgram");

        System.out.println(inTextureLocation + " " + outTextureLocation + " " + workingTexture);

        wrapper.checkError("glUseProgram");
        wrapper.checkError("glUseProgram");
        int values[] = new int[1];
        // The image unit numbers come from the shader's binding for each image uniform, so the
        // bind calls below follow whatever the GLSL declares.
        wrapper.getUniformiv(computeProgram, inTextureLocation, values, 0);

        // Bind the photo as read-only and the working texture as write-only image units
        wrapper.checkError("glUseProgram");
        wrapper.bindImageTexture(values[0], photoTexture, 0, false, 0, GL_Wrapper.READ_ONLY, GL_Wrapper.RGBA8);
        wrapper.checkError("glUseProgram");
        wrapper.checkError("glUseProgram");
        wrapper.getUniformiv(computeProgram, outTextureLocation, values, 0);
        wrapper.checkError("glUseProgram");
        wrapper.bindImageTexture(values[0], workingTexture, 0, false, 0, GL_Wrapper.WRITE_ONLY, GL_Wrapper.RGBA8);
        wrapper.checkError("glUseProgram");
        // scale is used as the group count in each of x and y. With textureSize 128, that gives
        // 128 x 128 groups, and the pixels covered depend on the shader's local size.
        wrapper.dispatchCompute(scale, scale, 1); //queue the buffers for calculation
        wrapper.checkError("glUseProgram");
        // finish blocks until the compute work is done, so the later edge pass samples the
        // completed working texture.
        wrapper.finish();
        wrapper.checkError("glUseProgram");



}

    public void release(GL_Wrapper wrapper)
    {

        // delete the program
        wrapper.deleteProgram(computeProgram);

        // Deleting both SSBOs means init must run again before the next draw.
        particleInfo.dispose(wrapper);
        indexInfo.dispose(wrapper);


        wrapper.checkError("glUseProgram");

    }

}
