/*
 * Describes one shader storage block of a compute program and moves its contents between GPU and
 * CPU. setup looks up the block and its members by name and records the block's int count.
 * mapBuffer copies a buffer's contents into the int view dataView, and uploadData writes that view
 * back. setup must run before mapBuffer, because elementCount sizes the mapped range.
 */
package net.zalvevex.Flocking;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

public class FlockingGame_BufferInfo {
    int resourceIndex;
    int elementCount;
    int bufferSize;
    Buffer dataView;
    /**
     * Four bytes per element, so elementCount counts 4-byte values.
     */
    int elementSize = Float.BYTES;

    public String blockName = "group_inout";
    public String instanceName = "";
    /**
     * Starts at 5, but setup resets it from memberNames.length and reallocates both arrays.
     */
    int memberCount = 5;

    int[] memberIndices = new int[memberCount];
    int[] memberOffsets = new int[memberCount];
    /**
     * Each name already begins with "group_inout." and ends in a null, so setup uses it without
     * adding the block and instance prefix.
     */
    public String[] memberNames = {
            "group_inout.member[0].nextSlot\0",
            "group_inout.member[0].isUsed\0",
            "group_inout.member[0].color\0",
            "group_inout.member[0].position\0",
            "group_inout.member[0].velocity\0",
    };

    public void setup(GL_Wrapper gl, int shaderProgram) {
        int[] size = new int[1];
        int[] vals = new int[1];
        resourceIndex = gl.getProgramResourceIndex(shaderProgram, gl.BLOCK_INTERFACE, blockName.getBytes(), 0);
        gl.checkError("ComputeShader");

        int[] params = new int[1];
        params[0] = gl.BLOCK_DATA_SIZE;
        gl.getProgramResourceiv(shaderProgram, gl.BLOCK_INTERFACE, resourceIndex, 1, params, 0, 1, size, 0, vals, 0);
        gl.checkError("ComputeShader");
        // The block's data size in bytes divided by 4; a 64-byte block gives 16.
        elementCount = vals[0] / elementSize;

        params[0] = gl.BUFFER_BINDING;
        gl.getProgramResourceiv(shaderProgram, gl.BLOCK_INTERFACE, resourceIndex, 1, params, 0, 1, size, 0, vals, 0);
        // vals holds the value reported for BUFFER_BINDING, the block's binding point.
        bufferSize = vals[0];

        memberCount = memberNames.length;

        memberIndices = new int[memberCount];
        memberOffsets = new int[memberCount];

        gl.checkError("ComputeShader");

        for (int i = 0; i < memberCount; i++) {

            // Only non-Android platforms get an extra terminating null
            String name = "";
            // Names already prefixed with the block name are kept; others are built as
            // block.instance.member.
            String baseName = memberNames[i].startsWith(blockName + ".") ? memberNames[i] : blockName + "." + instanceName + "." + memberNames[i];
            // Off Android another null is appended, so a name that already ends in one ends in
            // two.
            if (GL_Enviroment.platform == "Android") {
                name = baseName;
            } else {
                name = baseName + "\0";
            }
            memberIndices[i] = gl.getProgramResourceIndex(shaderProgram, GL_Wrapper.BUFFER_VARIABLE, name.getBytes(), 0);

            gl.checkError("ComputeShader");


            System.out.println(memberNames[i].getBytes().toString() + " " + name + " " + memberIndices[i] + " " + memberOffsets[i]);
            params[0] = GL_Wrapper.RESOURCE_OFFSET;
            gl.getProgramResourceiv(shaderProgram, GL_Wrapper.BUFFER_VARIABLE, memberIndices[i], 1, params, 0, 1, size, 0, vals, 0);
            System.out.println(memberNames[i].getBytes().toString() + " " + name + " " + memberIndices[i] + " " + memberOffsets[i]);

            gl.checkError("ComputeShader");

            // Byte offsets become 4-byte indices, so an offset of 16 is stored as 4.
            memberOffsets[i] = vals[0] / 4;
            if (i == 0) {
                memberIndices[i] = gl.getProgramResourceIndex(shaderProgram, GL_Wrapper.BUFFER_VARIABLE, name.getBytes(), 0);
                System.out.println(memberNames[i].getBytes().toString() + " " + name + " " + memberIndices[i] + " " + memberOffsets[i]);

                params[0] = gl.ARRAY_STRIDE;
                gl.getProgramResourceiv(shaderProgram, gl.BUFFER_VARIABLE, memberIndices[i], 1, params, 0, 1, size, 0, vals, 0);
            }


            System.out.println(name + " " + memberIndices[i] + " " + memberOffsets[i]);

            gl.checkError("ComputeShader");
        }

        System.out.println("Buffer detail ... " + blockName + " " + resourceIndex + " " + elementCount + " " + bufferSize);
        gl.checkError("ComputeShader");
    }

    /**
     * Maps particleCount * elementCount * 4 bytes from the start of the buffer; 16 records of 16
     * ints map 1024 bytes. The bytes are read in native order, matching the copy's order.
     */
    public void mapBuffer(GL_Wrapper gl, int bufferId, int particleCount) {

        gl.bindBuffer(gl.SHADER_STORAGE_BUFFER, bufferId);
        ByteBuffer bb = (ByteBuffer) gl.mapBufferRange(
                gl.SHADER_STORAGE_BUFFER, 0,
                particleCount * elementCount * 4, gl.TRUE_VALUE);
        bb.order(ByteOrder.nativeOrder());

        ByteBuffer copy = ByteBuffer.allocateDirect(bb.remaining()).order(ByteOrder.nativeOrder());
        copy.put(bb);
        copy.flip();
        dataView = copy.asIntBuffer();
        // The view is a copy that stays valid after unmapping; writes go to the GPU only through uploadData.
        gl.unmapBuffer(gl.SHADER_STORAGE_BUFFER);
        gl.bindBuffer(gl.SHADER_STORAGE_BUFFER, 0);
        gl.checkError("ComputeShader");
    }

    /**
     * Sends dataView to bufferId as particleCount * stride bytes, with stride in bytes, then
     * unbinds. The scene passes slotStride here, so the copy made by mapBuffer has to hold at
     * least that many bytes.
     */
    public void uploadData(GL_Wrapper gl, int bufferId, int particleCount, int stride) {
        gl.bindBuffer(gl.SHADER_STORAGE_BUFFER, bufferId);
        gl.uploadBufferData(gl.SHADER_STORAGE_BUFFER, particleCount * stride, dataView, gl.DYNAMIC_DRAW);
        gl.bindBuffer(gl.SHADER_STORAGE_BUFFER, 0);
        gl.checkError("ComputeShader");
    }
}
