/*
 * Holds one element (index) buffer of ints. init uploads the IntBuffer once and keeps its id and
 * count, and bind makes it the current element array buffer before indexed drawing.
 */
package net.zalvevex.commonProgram;

import java.nio.IntBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;

public class ArrayBufferInt {
    static int intSize=4;//4 bytes in an integer
    int bufferId;
    int stride,offset,count;

    public ArrayBufferInt(){
    }

    private int createBuffer(GL_Wrapper gl,IntBuffer buffer){

        int[] buffIds = new int[1];
        gl.genBuffersInto(1,buffIds,0); //one buffer, pointer 0 in list, buffIds also used as an out parameter
        gl.bindBuffer(gl.ELEMENT_ARRAY_BUFFER, buffIds[0]);
        // The byte length is limit times intSize; for example, 6 indices take 24 bytes.
        gl.uploadBufferData(gl.ELEMENT_ARRAY_BUFFER,buffer.limit()*intSize, buffer, GL_Wrapper.BUFFER_USAGE);

        return buffIds[0];
    }
    public void bind(GL_Wrapper gl){
        gl.bindBuffer(gl.ELEMENT_ARRAY_BUFFER,bufferId);
    }

    public void init(GL_Wrapper gl,int programId, IntBuffer buffer, int bufferSize, int buffStride){
        bufferId = createBuffer(gl,buffer);
        count = buffer.limit();
        stride = bufferSize;
        offset = buffStride;
    }


}
