// Stand-in for the GPU's buffer memory under Robolectric, where every GLES call is a no-op: keeps,
// per buffer name, what glBufferData uploads, so that glMapBufferRange (see ShadowGLES30Buffers)
// hands it back, with zeros where nothing was uploaded. No shader runs. Registered in
// robolectric.properties; the rest of GLES20 keeps Robolectric's own shadow.
package net.zalvevex.stubs;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowGLES20Buffers extends ShadowGLES20 {

    static final HashMap<Integer, ByteBuffer> buffers = new HashMap<>();
    static final HashMap<Integer, Integer> bound = new HashMap<>();
    static int bufferCount;

    @Implementation
    protected static void glGenBuffers(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) ids[offset + i] = ++bufferCount;
    }

    @Implementation
    protected static void glGenBuffers(int n, IntBuffer ids) {
        for (int i = 0; i < n; i++) ids.put(ids.position() + i, ++bufferCount);
    }

    @Implementation
    protected static void glBindBuffer(int target, int buffer) {
        bound.put(target, buffer);
    }

    @Implementation
    protected static void glDeleteBuffers(int n, int[] ids, int offset) {
        // Bindings to a deleted name stay in bound, unlike GL, which resets them to 0.
        for (int i = 0; i < n; i++) buffers.remove(ids[offset + i]);
    }

    @Implementation
    protected static void glBufferData(int target, int size, Buffer data, int usage) {
        ByteBuffer store = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        // With no buffer bound, data is kept under name 0; GL raises GL_INVALID_OPERATION instead.
        buffers.put(bound.getOrDefault(target, 0), store);
        if (data != null) copy(data, store, 0, size);
    }

    static ByteBuffer storeOf(int target) {
        return buffers.computeIfAbsent(bound.getOrDefault(target, 0), k -> ByteBuffer.allocateDirect(0));
    }

    /** Copies up to size bytes from data's position on into store at offset. */
    static void copy(Buffer data, ByteBuffer store, int offset, int size) {
        ByteBuffer bytes = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
        if (data instanceof ByteBuffer) {
            ByteBuffer b = ((ByteBuffer) data).duplicate();
            b.limit(Math.min(b.limit(), b.position() + size));
            bytes.put(b);
        } else if (data instanceof FloatBuffer) {
            FloatBuffer f = ((FloatBuffer) data).duplicate();
            f.limit(Math.min(f.limit(), f.position() + size / 4));
            bytes.asFloatBuffer().put(f);
        } else if (data instanceof IntBuffer) {
            IntBuffer f = ((IntBuffer) data).duplicate();
            f.limit(Math.min(f.limit(), f.position() + size / 4));
            bytes.asIntBuffer().put(f);
        } else if (data instanceof ShortBuffer) {
            ShortBuffer f = ((ShortBuffer) data).duplicate();
            f.limit(Math.min(f.limit(), f.position() + size / 2));
            bytes.asShortBuffer().put(f);
        }
        ByteBuffer target = store.duplicate();
        bytes.limit(Math.min(size, target.capacity() - offset));
        bytes.position(0);
        target.position(offset);
        target.put(bytes);
    }
}
