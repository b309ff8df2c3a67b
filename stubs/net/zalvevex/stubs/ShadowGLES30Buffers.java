// Stand-in for mapping GPU buffer memory under Robolectric: glMapBufferRange returns a view of
// what ShadowGLES20Buffers keeps for the bound buffer, so writes through it stay, as on a device;
// a range past the buffer's end is refused (null), as GL refuses it.
package net.zalvevex.stubs;

import android.opengl.GLES30;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES30.class)
public class ShadowGLES30Buffers {

    @Implementation
    protected static Buffer glMapBufferRange(int target, int offset, int length, int access) {
        ByteBuffer store = ShadowGLES20Buffers.storeOf(target);
        if (store.capacity() < offset + length) return null;
        ByteBuffer view = store.duplicate();
        view.position(offset).limit(offset + length);
        return view.slice().order(ByteOrder.nativeOrder());
    }

    @Implementation
    protected static void glBindBufferBase(int target, int index, int buffer) {
        // Index is ignored here; GL also binds the indexed point.
        ShadowGLES20Buffers.bound.put(target, buffer);
    }

    @Implementation
    protected static boolean glUnmapBuffer(int target) {
        // Always true; GL returns false if the store was corrupted.
        return true;
    }
}
