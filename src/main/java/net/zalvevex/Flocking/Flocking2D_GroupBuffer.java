/*
 * Builds the starting particle and slot data for the flock and owns the storage buffers that hold
 * them. createBuffers fills particleCount fixed-size records of each kind in direct native-order
 * buffers and uploads them. It publishes the buffer ids through static fields, which
 * Flocking2D_CircleShape reads to set up its vertex attributes. queryLayout asks a linked program
 * for the group_inout block's index, stride and member offsets. mapParticles needs that stride to
 * map the particle buffer back into particleData, and uploadData writes particleData to any
 * storage buffer it is given.
 */
package net.zalvevex.Flocking;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Flocking2D_GroupBuffer {

    /**
     * Number of records created, uploaded and drawn as instances; shared statically with the
     * circle renderer.
     */
    static int particleCount = 16;
    /**
     * Byte size of one particle record: 96 bytes, the 24 floats createBuffers writes per particle.
     */
    public static int particleStride = 12*8;
    /**
     * Byte size of one slot record: 32 bytes, the 8 ints createBuffers writes per slot.
     */
    public static int slotStride = 4*8;

    /**
     * Null until createBuffers runs; Flocking2D_CircleShape.init reads index 0 of this and of
     * slotBufferIds.
     */
    public static IntBuffer particleBufferIds;
    public static IntBuffer slotBufferIds;



    FloatBuffer particleData;

    int blockIndex;

    /**
     * Stride in 4-byte units, passed by mapParticles as the record length.
     */
    int blockStride;
    /**
     * Block data size in bytes.
     */
    int blockDataSize;


    int intSize = 4;
    public int spawnCount = 1;
    public int maxParticles = 3000;

    ArrayBuffer bufferObject = new ArrayBuffer();
    int bufferIds[] = new int[1];

    String blockName = "group_inout";
    int memberCount = 5;
    int[] memberIndices = new int[memberCount];
    int[] memberOffsets = new int[memberCount];

    /**
     * Unlike the names in Flocking2D_BufferInfo, these carry no trailing NUL character.
     */
    String memberNames[] = {
            "group_inout.member[0].nextSlot",
            "group_inout.member[0].isUsed",
            "group_inout.member[0].color",
            "group_inout.member[0].position",
            "group_inout.member[0].velocity",
    };

    /**
     * Positions of each member in memberNames, and so in memberIndices and memberOffsets.
     */
    int nextSlotField = 0;
    int isUsedField = 1;
    int colorField = 2;
    int positionField = 3;
    int velocityField = 4;

    int fieldTotal = 4;
    int firstField = 0;

    Random random = new Random();

    public void createBuffers(GL_Wrapper gl){
        // Fill the particle and slot data and upload each into its own storage buffer
        ByteBuffer bb = ByteBuffer.allocateDirect(particleCount*particleStride);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();

        for(int i=0;i<particleCount;i++){
            // Float 0 holds the next index as a float, so particle 0 stores 1.0 and the last of 16
            // stores 16.0.
            fb.put(i+1);
            fb.put(0.0f);
            fb.put(0.0f);
            fb.put(0.0f);

            // Floats 4 to 6 get random values in [0,1), which the circle renderer reads as
            // attribute 2.
            fb.put(random.nextFloat());
            fb.put(random.nextFloat());
            fb.put(random.nextFloat());
            fb.put(0.0f);

            fb.put(0.0f);
            fb.put(0.0f);
            fb.put(0.0f);
            fb.put(0.0f);

            fb.put(0.0f);
            fb.put(0.0f);
            fb.put(0.0f);
            fb.put(0.0f);

            // Floats 16 and 17 get x and y in [-200,200): nextFloat lies in [0,1), times 400 minus
            // 200.
            fb.put(random.nextFloat()*400-200);
            fb.put(random.nextFloat()*400-200);
            fb.put(0.0f);
            fb.put(0.0f);

            // padding
            fb.put(0.0f);
            fb.put(0.0f);
            fb.put(0.0f);
            fb.put(0.0f);
        }

        // Reset cursor to start of buffer
        fb.position(0);

        // Keeps the filled view for uploadData, already rewound to position 0.
        particleData = fb;

        particleBufferIds = IntBuffer.allocate(1);
        gl.genBuffers(1, particleBufferIds);
        gl.bindBuffer(gl.SHADER_STORAGE_BUFFER, particleBufferIds.get(0));
        // Uploads particleCount*particleStride bytes, 16*96 = 1536 by default.
        gl.uploadBufferData(gl.SHADER_STORAGE_BUFFER, particleCount*particleStride, fb, gl.DYNAMIC_DRAW);

        ByteBuffer bbSlot = ByteBuffer.allocateDirect(particleCount*slotStride);
        bbSlot.order(ByteOrder.nativeOrder());
        IntBuffer fbSlot = bbSlot.asIntBuffer();
        for(int i=0;i<particleCount;i++) {

            // Int 1 links each slot to the next, so slots form a chain 0, 1, ..., 15 that ends in
            // -1 at the last slot.
            fbSlot.put(2);
            fbSlot.put(i==particleCount-1?-1:i+1);
            fbSlot.put(11);
            fbSlot.put(3);

            fbSlot.put(0);
            fbSlot.put(0);
            fbSlot.put(0);
            fbSlot.put(0);
        }
        fbSlot.position(0);

        slotBufferIds = IntBuffer.allocate(1);
        gl.genBuffers(1, slotBufferIds);
        gl.bindBuffer(gl.SHADER_STORAGE_BUFFER, slotBufferIds.get(0));
        // Uploads particleCount*slotStride bytes, 16*32 = 512 by default.
        gl.uploadBufferData(gl.SHADER_STORAGE_BUFFER, particleCount*slotStride, fbSlot, gl.DYNAMIC_DRAW);

    }

    public void queryLayout(GL_Wrapper gl,int program){
        int l[] = new int[1];
        int v[] = new int[1];

        // The block's resource index is kept in blockIndex and reused for both block property
        // queries below.
        blockIndex = gl.getProgramResourceIndex(program,gl.STORAGE_BLOCK_INTERFACE, blockName.getBytes(), 0);
        gl.getProgramResourceiv(program, gl.STORAGE_BLOCK_INTERFACE,blockIndex, 1,new int[]{gl.BLOCK_STRIDE_PROPERTY}, 0, 1, l, 0, v, 0);
        gl.checkError("ComputeShader");
        blockStride = v[0]/intSize;

        gl.getProgramResourceiv(program, gl.STORAGE_BLOCK_INTERFACE, blockIndex, 1,new int[]{gl.BLOCK_DATA_SIZE_PROPERTY}, 0, 1, l, 0, v, 0);
        blockDataSize = v[0];
        gl.checkError("ComputeShader");

        for (int i = 0; i < memberCount; i++) {
            memberIndices[i] = gl.getProgramResourceIndex(program, gl.BLOCK_MEMBER_INTERFACE, memberNames[i].getBytes(), 0);
            gl.checkError("ComputeShader");

            System.out.println(memberNames[i].getBytes().toString() + " " + memberNames[i] + " " + memberIndices[i] + " "+ memberOffsets[i]);
            gl.getProgramResourceiv(program, gl.BLOCK_MEMBER_INTERFACE, memberIndices[i], 1,new int[]{gl.MEMBER_OFFSET_PROPERTY}, 0, 1, l, 0, v, 0);
            System.out.println(memberNames[i].getBytes().toString() + " " + memberNames[i] + " " + memberIndices[i] + " "+ memberOffsets[i]);

            gl.checkError("ComputeShader");

            // Offsets are kept in 4-byte units, e.g. a member at byte 64 is stored as 16.
            memberOffsets[i] = v[0]/4;

            // The first member's stride replaces the block stride
            if(i==0){
                memberIndices[i] = gl.getProgramResourceIndex(program, gl.BLOCK_MEMBER_INTERFACE, memberNames[i].getBytes(), 0);
                System.out.println(memberNames[i].getBytes().toString() + " " + memberNames[i] + " " + memberIndices[i] + " "+ memberOffsets[i]);

                gl.getProgramResourceiv(program, gl.BLOCK_MEMBER_INTERFACE, memberIndices[i], 1,new int[]{gl.MEMBER_STRIDE_PROPERTY}, 0, 1, l, 0, v, 0);
                // For example, a member stride of 96 bytes gives 24, the same as particleStride /
                // 4.
                blockStride = v[0]/4;
            }
            System.out.println(memberNames[i] + " " + memberIndices[i] + " "+ memberOffsets[i]);
            System.out.println(blockName + " "+blockIndex + " " + blockStride + " " + blockDataSize);

            gl.checkError("ComputeShader");

        }

        gl.checkError("ComputeShader");
    }

    /**
     * Replaces buffer's data store with dataSize*blockSize bytes read from particleData, which
     * createBuffers or mapParticles must have set first.
     */
    public void uploadData(GL_Wrapper gl, int buffer, int dataSize, int blockSize){
        gl.bindBuffer(gl.SHADER_STORAGE_BUFFER, buffer);
        gl.uploadBufferData(gl.SHADER_STORAGE_BUFFER, dataSize*blockSize, particleData, gl.DYNAMIC_DRAW);
        gl.bindBuffer(gl.SHADER_STORAGE_BUFFER,0);
        gl.checkError("ComputeShader");
    }

    public void mapParticles(GL_Wrapper gl) {
        // Needs createBuffers for the buffer id and queryLayout for blockStride; afterwards
        // particleData holds whatever mapFloatBuffer returns in place of the view built by
        // createBuffers.
        particleData = gl.mapFloatBuffer(gl, particleBufferIds.get(0), particleCount, blockStride);
    }


}
