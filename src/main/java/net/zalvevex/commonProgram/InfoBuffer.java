package net.zalvevex.commonProgram;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.zalvevex.specificProgram.GL_Wrapper;

/**
 * One shader storage buffer of a compute shader: its GL name, the layout of its block (queried by
 * name from the program) and a CPU copy of its contents. The block is expected to hold one array,
 * instanceName ("member[0]" is its first element), so the block's data size is one element.
 */
public class InfoBuffer {
    public int[] bufferId = new int[1];
    /** The CPU copy: the data to upload, or the contents last mapped (a FloatBuffer or IntBuffer). */
    public Buffer mappedBuffer;
    public String blockName = "";
    public String instanceName = "";
    /** Members of instanceName, as its callers name them. */
    public String[] memberNames = {};
    public int blockIndex;
    /** Bytes per array element (the block's BUFFER_DATA_SIZE). */
    public int stride;

    /** Looks up the block in the linked program. */
    public void queryProgramInterface(GL_Wrapper gl, int program) {
        int[] length = new int[1];
        int[] value = new int[1];
        // If the name does not match a block in the linked program, the queries below have no
        // block to report on.
        blockIndex = gl.getProgramResourceIndex(program, GL_Wrapper.SHADER_STORAGE_BLOCK, blockName.getBytes(), 0);
        // Asks for one property, BUFFER_DATA_SIZE, into value[0]; the block holds a single array
        // element, so this is the element stride.
        gl.getProgramResourceiv(program, GL_Wrapper.SHADER_STORAGE_BLOCK, blockIndex, 1, new int[]{GL_Wrapper.BUFFER_DATA_SIZE}, 0, 1, length, 0, value, 0);
        stride = value[0];
        gl.checkError("InfoBuffer " + blockName);
    }

    /** Reads count elements back from the GPU into mappedBuffer, as floats. */
    public void mapFloatBuffer(GL_Wrapper gl, int id, int count) { mappedBuffer = map(gl, id, count).asFloatBuffer(); }

    /** Reads count elements back from the GPU into mappedBuffer, as ints. */
    public void mapIntBuffer(GL_Wrapper gl, int id, int count) { mappedBuffer = map(gl, id, count).asIntBuffer(); }

    /**
     * The mapping is only valid until the buffer is unmapped, so its contents are copied into a
     * buffer of our own first.
     */
    ByteBuffer map(GL_Wrapper gl, int id, int count) {
        // No block size from GL (no such block, or no driver): the first upload's record size.
        if (stride == 0) stride = mappedBuffer.capacity() * 4 / count;
        // After map returns, stride is nonzero; without a GL size it comes from the first upload,
        // e.g. 800 floats for 100 elements gives 32 bytes.
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, id);
        // Read-only mapping of exactly count elements, e.g. 100 elements of 32 bytes maps 3200
        // bytes.
        ByteBuffer mapped = (ByteBuffer) gl.mapBufferRange(GL_Wrapper.SHADER_STORAGE_BUFFER, 0, count * stride, GL_Wrapper.GL_MAP_READ_BIT);
        // Native byte order, so asFloatBuffer and asIntBuffer read the values the way the GPU
        // wrote them.
        ByteBuffer copy = ByteBuffer.allocateDirect(count * stride).order(ByteOrder.nativeOrder());
        // Rewound so that the float and int views start at the first element.
        copy.put(mapped).position(0);
        // The mapped memory must not be touched once this runs, which is why the copy comes first.
        gl.unmapBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER);
        // Leaves no storage buffer bound, just as readBuffer does.
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, 0);
        gl.checkError("InfoBuffer " + blockName);
        return copy;
    }

    /** Uploads count elements of strideBytes each from mappedBuffer (from its position) to the buffer id. */
    public void readBuffer(GL_Wrapper gl, int id, int count, int strideBytes) {
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, id);
        // Reallocates the buffer's store at count*strideBytes; mappedBuffer must hold that many
        // bytes from its position onward.
        gl.bufferData(GL_Wrapper.SHADER_STORAGE_BUFFER, count * strideBytes, mappedBuffer, GL_Wrapper.DYNAMIC_DRAW);
        gl.bindBuffer(GL_Wrapper.SHADER_STORAGE_BUFFER, 0);
        gl.checkError("InfoBuffer " + blockName);
    }

    /**
     * Deletes only bufferId[0]; ids passed to map and readBuffer are not tracked here.
     */
    public void dispose(GL_Wrapper gl) { gl.deleteBuffer(bufferId[0]); }
}
