/*
 * Reads the layout of the group_inout shader storage block from a linked program and uses it to
 * copy a storage buffer's contents out of the GPU and back in. queryLayout must run first: it
 * stores the block's stride in ints, its data size in bytes, and each listed member's resource
 * index and offset in ints. mapBuffer then sizes its mapped range from that stride and keeps a
 * copy of the mapped bytes as an int view. uploadData writes that kept view back into a storage
 * buffer.
 */
package net.zalvevex.Flocking;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Flocking2D_BufferInfo {
    /**
     * Receives the storage block's resource index from queryLayout, not a program handle; the
     * program handle arrives as a parameter instead.
     */
    int program;
    /**
     * Block stride in 4-byte units, e.g. a reported 96-byte stride is kept as 24.
     */
    int stride;
    /**
     * Block data size in bytes as reported for the block, not divided by intSize.
     */
    int bufferSize;

    int intSize = 4;
    public String blockName = "group_inout";
    public String memberPrefix = "";
    int memberCount = 5;
    int[] memberIndices = new int[memberCount];
    int[] memberOffsets = new int[memberCount];

    Buffer mappedBuffer;

    /**
     * Each name already starts with blockName plus a dot and ends in a NUL character, so
     * queryLayout takes the first branch of its prefix check and uses the name unchanged as the
     * base name.
     */
    public String[] memberNames = {
            "group_inout.member[0].nextSlot\0",
            "group_inout.member[0].isUsed\0",
            "group_inout.member[0].color\0",
            "group_inout.member[0].position\0",
            "group_inout.member[0].velocity\0",
    };

    public void queryLayout( GL_Wrapper gl, int program){
        int l[] = new int[1];
        int v[] = new int[1];

        this.program = gl.getProgramResourceIndex(program,gl.STORAGE_BLOCK_INTERFACE, blockName.getBytes(), 0);
        gl.checkError("ComputeShader");

        gl.getProgramResourceiv(program, gl.STORAGE_BLOCK_INTERFACE, this.program, 1,new int[]{gl.BLOCK_STRIDE_PROPERTY}, 0, 1, l, 0, v, 0);
        gl.checkError("ComputeShader");
        // Dividing by intSize turns the byte stride into a count of ints, which mapBuffer
        // multiplies back by 4 to get bytes.
        stride = v[0]/intSize;

        gl.getProgramResourceiv(program, gl.STORAGE_BLOCK_INTERFACE, this.program, 1,new int[]{gl.BLOCK_DATA_SIZE_PROPERTY}, 0, 1, l, 0, v, 0);
        bufferSize = v[0];

        // The member arrays are reallocated to match memberNames, so adding or removing names
        // changes how many members are queried.
        memberCount = memberNames.length;
        memberIndices = new int[memberCount];
        memberOffsets = new int[memberCount];

        gl.checkError("ComputeShader");
        for (int i = 0; i < memberCount; i++) {

            String fieldName;
            // Names lacking the block prefix are built from blockName, memberPrefix and the name
            // joined by dots.
            String baseName = memberNames[i].startsWith(blockName + ".") ? memberNames[i] : blockName +"."+memberPrefix+"."+memberNames[i];
            // A null terminator is appended on every platform except Android
            if(GL_Enviroment.platform=="Android"){
                fieldName = baseName;
            }
            else {
                fieldName = baseName+"\0";
            }
            // The name is passed as raw bytes in the platform default charset.
            memberIndices[i] = gl.getProgramResourceIndex(program, gl.BLOCK_MEMBER_INTERFACE, fieldName.getBytes(), 0);
            gl.checkError("ComputeShader");

            System.out.println(memberNames[i].getBytes().toString() + " " + fieldName + " " + memberIndices[i] + " "+ memberOffsets[i]);
            gl.getProgramResourceiv(program, gl.BLOCK_MEMBER_INTERFACE, memberIndices[i], 1,new int[]{gl.MEMBER_OFFSET_PROPERTY}, 0, 1, l, 0, v, 0);
            System.out.println(memberNames[i].getBytes().toString() + " " + fieldName + " " + memberIndices[i] + " "+ memberOffsets[i]);

            gl.checkError("ComputeShader");


            // Offsets are kept in 4-byte units, e.g. a member at byte 16 is recorded as 4, which
            // lines up with positions in an int view of the block's data.
            memberOffsets[i] = v[0]/4;

            if(i==0){
                memberIndices[i] = gl.getProgramResourceIndex(program, gl.BLOCK_MEMBER_INTERFACE, fieldName.getBytes(), 0);

                System.out.println(memberNames[i].getBytes().toString() + " " + fieldName + " " + memberIndices[i] + " "+ memberOffsets[i]);

                gl.getProgramResourceiv(program, gl.BLOCK_MEMBER_INTERFACE, memberIndices[i], 1,new int[]{gl.MEMBER_STRIDE_PROPERTY}, 0, 1, l, 0, v, 0);
            }
            System.out.println(fieldName + " " + memberIndices[i] + " "+ memberOffsets[i]);
            gl.checkError("ComputeShader");
        }

        System.out.println("Buffer detail ... " + blockName + " "+this.program + " " + stride + " " + bufferSize);

        gl.checkError("ComputeShader");
    }

    public void mapBuffer(GL_Wrapper gl,  int buffer, int maxParticles){
        gl.bindBuffer(gl.SHADER_STORAGE_BUFFER, buffer);

        // The range length is maxParticles records of stride ints each, converted back to bytes;
        // e.g. 3000 particles with a 24-int stride map 288000 bytes. Without queryLayout, stride
        // is still 0 and the requested length is 0.
        ByteBuffer bb = (ByteBuffer) gl.mapBufferRange(gl.SHADER_STORAGE_BUFFER,0,maxParticles*stride*4, gl.TRUE_VALUE);
        bb.order(ByteOrder.nativeOrder());
        // The int view wraps a copy of the mapped memory, so it stays valid after the range is unmapped.
        ByteBuffer copy = ByteBuffer.allocateDirect(bb.remaining()).order(ByteOrder.nativeOrder());
        copy.put(bb);
        copy.flip();
        mappedBuffer = copy.asIntBuffer();
        gl.unmapBuffer(gl.SHADER_STORAGE_BUFFER);

        gl.bindBuffer(gl.SHADER_STORAGE_BUFFER,0);
        gl.checkError("ComputeShader");
    }

    /**
     * Replaces the whole data store of buffer with dataSize*blockSize bytes taken from the view
     * kept by mapBuffer, so mapBuffer must have run first and the size should stay within what
     * that view holds.
     */
    public void uploadData(GL_Wrapper gl, int buffer, int dataSize, int blockSize){
        gl.bindBuffer(gl.SHADER_STORAGE_BUFFER, buffer);
        gl.uploadBufferData(gl.SHADER_STORAGE_BUFFER, dataSize*blockSize, mappedBuffer, gl.DYNAMIC_DRAW);
        gl.bindBuffer(gl.SHADER_STORAGE_BUFFER,0);
        gl.checkError("ComputeShader");
    }

}
