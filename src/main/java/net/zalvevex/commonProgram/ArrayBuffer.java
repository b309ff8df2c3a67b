/*
 * Wraps one float vertex buffer together with the attribute location, component size and stride it
 * feeds. initByName looks up the location by attribute name in a program, and initAt takes the
 * location directly. Both create the buffer and set count from the buffer's limit. setPointer,
 * which bind calls, passes these values and a byte offset to the wrapper. setAttribute creates the
 * buffer on its first call and refills it on later calls.
 */
package net.zalvevex.commonProgram;

import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;

public class ArrayBuffer {
    /**
     * 0 means not created yet; setAttribute uses this to choose between creating and refilling.
     */
    public int bufferId;
    int location;
    int size;
    int stride;
    /**
     * A count of floats up to the limit, not of vertices.
     */
    public int count;

    public ArrayBuffer(){
    }
    public void disable(GL_Wrapper gl){
        // Disables the attribute array at this location; setPointer enables it.
        gl.disableVertexAttribArray(location);
    }
    public void setPointer(GL_Wrapper gl, int off){
        gl.bindFloatAttribute(bufferId,location,size,stride,off);
    }
    public void initByName(GL_Wrapper gl,int programId, String name,FloatBuffer buffer, int bufferSize, int buffStride){
        location = gl.getAttribLocation(programId, name);
        bufferId = gl.createFloatBuffer(buffer);
        count = buffer.limit();
        size = bufferSize;
        stride = buffStride;
    }
    public void initAt(GL_Wrapper gl,FloatBuffer buffer,int location,int size, int stride){
        bufferId = gl.createFloatBuffer(buffer);
        count = buffer.limit();
        this.location = location;
        this.size = size;
        this.stride = stride;
    }
    public void delete(GL_Wrapper gl){
        gl.deleteBuffer(bufferId);
    }
    /**
     * Uploads buffer for the named attribute: the first call makes the buffer, later calls refill
     * the same one.
     */
    public void setAttribute(GL_Wrapper gl,int programId, String name,FloatBuffer buffer, int bufferSize, int buffStride){
        if(bufferId==0){
            initByName(gl, programId, name, buffer, bufferSize, buffStride);
            return;
        }
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, bufferId);
        // The byte size is FLOAT_BYTES times limit. Location, size and stride keep their first
        // values, so later bufferSize and buffStride arguments have no effect.
        gl.bufferData(GL_Wrapper.ARRAY_BUFFER, GL_Wrapper.FLOAT_BYTES * buffer.limit(), buffer, GL_Wrapper.STATIC_DRAW);
        count = buffer.limit();
    }
    public void bind(GL_Wrapper gl, int off){
        setPointer(gl, off);
    }




}
