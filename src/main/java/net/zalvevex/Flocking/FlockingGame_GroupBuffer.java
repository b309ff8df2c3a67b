/*
 * Creates and fills two shader storage buffers that the flocking shaders read: particleCount
 * particle records of 24 floats, and particleCount slot records of 8 ints. The buffer ids, the
 * count and the strides are static, so FlockingGame_CircleShape can point its instance attributes
 * at the same buffers. queryLayout asks a linked program for the size and members of the
 * "group_inout" storage block. updateBuffer re-uploads the CPU copy in particleData, and mapBuffer
 * replaces that copy with a mapped view.
 */
package net.zalvevex.Flocking;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;

public class FlockingGame_GroupBuffer {

    /**
     * This count sizes both buffers and sets the number of instances FlockingGame_CircleShape
     * draws.
     */
    static int particleCount = 12;
    /**
     * 24 floats are 96 bytes per particle record; FlockingGame_CircleShape also uses this value as
     * its instance stride.
     */
    public static int particleStride = 24 * 4;
    /**
     * 8 ints are 32 bytes per slot record.
     */
    public static int slotStride = 8 * 4;
    /**
     * These ids stay 0 until init generates the buffers.
     */
    public static int[] particleBufferIds = new int[1];
    public static int[] slotBufferIds = new int[1];
    /**
     * This is the CPU-side particle data: init sets it, mapBuffer replaces it, and updateBuffer
     * uploads from it.
     */
    FloatBuffer particleData;

    int blockIndex;
    int memberCount;
    int bufferSize;
    int elementSize = 4;
    public int workGroupsX = 1;
    public int maxSlots = 3000;

    ArrayBuffer arrayBuffer = new ArrayBuffer();

    int[] bufferIds = new int[1];

    String interfaceName = "group_inout";
    int memberTotal = 5;
    int[] memberIndices = new int[memberTotal];
    int[] memberSizes = new int[memberTotal];
    /**
     * Each name reaches a field through element 0 of the member array. The index fields below give
     * each name's position in this array, for example positionIndex 3 selects the position name.
     */
    String[] memberNames = new String[]{"group_inout.member[0].nextSlot",
                                        "group_inout.member[0].isUsed",
                                        "group_inout.member[0].color",
                                        "group_inout.member[0].position",
                                        "group_inout.member[0].velocity"};
    int nextSlotIndex = 0;
    int isUsedIndex = 1;
    int colorIndex = 2;
    int positionIndex = 3;
    int velocityIndex = 4;

    int lastMemberIndex = 4;
    int firstMemberIndex = 0;

    Random random = new Random();

    public FlockingGame_GroupBuffer() {

    }


    public void init(GL_Wrapper wrapper) {

        ByteBuffer rawBuffer = ByteBuffer.allocateDirect(particleCount * particleStride);
        rawBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = rawBuffer.asFloatBuffer();

        // Each record gets float 0 = i+1 (1 to 12), random floats 4 to 6 in [0, 1), random floats
        // 16 and 17 in [-200, 200), and zero everywhere else. For example, nextFloat 0.25 gives
        // 0.25*400-200 = -100. The 24 puts per record match particleStride.
        for ( int i = 0; i < particleCount; i++) {
            floatBuffer.put(i+1);
            floatBuffer.put(0f);
            floatBuffer.put(0f);
            floatBuffer.put(0f);
            floatBuffer.put(random.nextFloat());
            floatBuffer.put(random.nextFloat());
            floatBuffer.put(random.nextFloat());
            floatBuffer.put(0f);
            floatBuffer.put(0f);
            floatBuffer.put(0f);
            floatBuffer.put(0f);
            floatBuffer.put(0f);
            floatBuffer.put(0f);
            floatBuffer.put(0f);
            floatBuffer.put(0f);
            floatBuffer.put(0f);
            floatBuffer.put(random.nextFloat() * 400 - 200);
            floatBuffer.put(random.nextFloat() * 400 - 200);
            floatBuffer.put(0f);
            floatBuffer.put(0f);
            floatBuffer.put(0f);
            floatBuffer.put(0f);
            floatBuffer.put(0f);
            floatBuffer.put(0f);

        }

        // This rewinds the buffer so both the upload and later updateBuffer calls start at record
        // 0.
        floatBuffer.position(0);
        particleData = floatBuffer;
        wrapper.genBuffersInto(1, particleBufferIds, 0);
        wrapper.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, particleBufferIds[0]);
        wrapper.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, particleCount * particleStride, floatBuffer, GL_Wrapper.DYNAMIC_DRAW);

        // The slot buffer is 12 records of 32 bytes, 384 bytes in all.
        rawBuffer = ByteBuffer.allocateDirect(particleCount * slotStride);

        rawBuffer.order(ByteOrder.nativeOrder());

        IntBuffer intBuffer = rawBuffer.asIntBuffer();

        //using this for the slots buffer
        for ( int i = 0; i < particleCount; i++) {
            // Int 0 is 2. Int 1 links to the next record and the last record holds -1, giving the
            // chain 0, 1, ... 11 and then the end. Ints 2 and 3 are 11 and 3, and ints 4 to 7 are
            // zero.
            intBuffer.put(2);
            if (i == particleCount - 1) { intBuffer.put(-1);} else {intBuffer.put(i+1);}
            intBuffer.put(11);
            intBuffer.put(3);
            intBuffer.put(0);
            intBuffer.put(0);
            intBuffer.put(0);
            intBuffer.put(0);
        }

        intBuffer.position(0);
        wrapper.genBuffersInto(1, slotBufferIds, 0);
        wrapper.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, slotBufferIds[0]);
        wrapper.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, particleCount * slotStride, intBuffer, GL_Wrapper.DYNAMIC_DRAW);

        wrapper.checkError("ComputeShader");


    }

    /**
     * The program must be linked and must declare the "group_inout" storage block. This fills
     * blockIndex, bufferSize, memberIndices, memberSizes and memberCount.
     */
    public void queryLayout(GL_Wrapper wrapper, int program) {

        int[] typeBuffer = new int[1];
        int[] propBuffer = new int[1];

        //query block properties
        blockIndex = wrapper.getProgramResourceIndex(program, GL_Wrapper.STORAGE_BLOCK, interfaceName.getBytes(), 0);
        wrapper.getProgramResourceiv(program, GL_Wrapper.STORAGE_BLOCK, blockIndex, 1, new int[]{GL_Wrapper.BLOCK_COUNT_PROPERTY}, 0, 1, typeBuffer, 0, propBuffer, 0);
        wrapper.checkError("ComputeShader");
        // The block property is divided by the 4-byte elementSize, so for example 48 becomes 12.
        memberCount = propBuffer[0] / elementSize;

        wrapper.getProgramResourceiv(program, GL_Wrapper.STORAGE_BLOCK, blockIndex, 1, new int[]{GL_Wrapper.BLOCK_SIZE_PROPERTY}, 0, 1, typeBuffer, 0, propBuffer, 0);
        // The block size is stored as queried, with no division.
        bufferSize = propBuffer[0];
        wrapper.checkError("ComputeShader");

        for (int i = 0; i < memberTotal; i++) {
            memberIndices[i] = wrapper.getProgramResourceIndex(program, GL_Wrapper.BUFFER_VARIABLE, memberNames[i].getBytes(), 0 );
            wrapper.checkError("ComputeShader");

            System.out.println(memberNames[i].getBytes().toString() + " " + memberNames[i] + " " + memberIndices[i] + " " + memberSizes[i]);
            wrapper.getProgramResourceiv(program, GL_Wrapper.BUFFER_VARIABLE, memberIndices[i], 1, new int[]{GL_Wrapper.MEMBER_SIZE_PROPERTY}, 0, 1, typeBuffer, 0, propBuffer, 0 );
            System.out.println(memberNames[i].getBytes().toString() + " " + memberNames[i] + " " + memberIndices[i] + " " + memberSizes[i]);
            wrapper.checkError("ComputeShader");
            // The queried size is divided by 4, so for example 12 becomes 3.
            memberSizes[i] = propBuffer[0] / 4;
            // On the first pass only, memberCount is recomputed from the first member's count
            // property divided by 4, replacing the block-level value set above.
            if (i == 0) {
                memberIndices[i] = wrapper.getProgramResourceIndex(program, GL_Wrapper.BUFFER_VARIABLE, memberNames[i].getBytes(), 0);
                System.out.println(memberNames[i].getBytes().toString() + " " + memberNames[i] + " " + memberIndices[i] + " " + memberSizes[i]);
                wrapper.getProgramResourceiv(program, GL_Wrapper.BUFFER_VARIABLE, memberIndices[i], 1, new int[]{GL_Wrapper.MEMBER_COUNT_PROPERTY}, 0, 1, typeBuffer, 0, propBuffer, 0);
                memberCount = propBuffer[0] / 4;
            }
            System.out.println(memberNames[i] + " " + memberIndices[i] + " " + memberSizes[i]);
            System.out.println(interfaceName + " " + blockIndex + " " + memberCount + " " + bufferSize);
            wrapper.checkError("ComputeShader");

        }
        wrapper.checkError("ComputeShader");

    }

    /**
     * This uploads count*porbsize bytes from particleData into whichever buffer id is passed; for
     * example 12*96 = 1152 bytes is the whole particle buffer. The upload starts at particleData's
     * position, and the binding is cleared afterwards.
     */
    public void updateBuffer(GL_Wrapper wrapper, int bufferId, int count, int porbsize) {
        wrapper.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, bufferId);
        wrapper.uploadBufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, count * porbsize, particleData, GL_Wrapper.DYNAMIC_DRAW);
        wrapper.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, 0);
        wrapper.checkError("ComputeShader");
    }

    /**
     * memberCount is 0 until queryLayout has run, so queryLayout must be called first for this
     * argument to come from the program.
     */
    public void mapBuffer(GL_Wrapper wrapper) {
        particleData = wrapper.mapFloatBuffer(wrapper, particleBufferIds[0], particleCount, memberCount);
    }

}
