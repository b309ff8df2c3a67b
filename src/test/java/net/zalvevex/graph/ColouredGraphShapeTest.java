package net.zalvevex.graph;

import static org.junit.Assert.assertArrayEquals;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.specificProgram.GL_Wrapper;

/**
 * ColouredGraphShape plots levels[start .. start+count): that slice, and only it, is what goes to
 * the vertex buffer (BeatDetection3 draws band i of bandMagnitudes this way).
 */
@RunWith(RobolectricTestRunner.class)
public class ColouredGraphShapeTest {

    /** The floats the graph's vertex buffer is filled with, as GL would read them. */
    static float[] uploaded(float[] levels, int start, int count) {
        final float[][] upload = new float[1][];
        GL_Wrapper gl = new GL_Wrapper() {
            @Override
            public int createVertexBuffer(FloatBuffer data) {
                FloatBuffer d = data.duplicate();
                upload[0] = new float[Math.min(d.limit(), d.remaining())];
                d.get(upload[0]);
                return 0;
            }
        };
        ColouredGraphShape graph = new ColouredGraphShape();
        graph.floatBuffer = FloatBuffer.allocate(1);
        graph.draw(gl, levels, GL_Matrix.identity(), -1, 1, Colours.white, start, count);
        return upload[0];
    }

    @Test
    public void theSliceFromStartIsUploaded() {
        float[] levels = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
        assertArrayEquals(new float[] { 4, 5, 6 }, uploaded(levels, 4, 3), 0f);
        assertArrayEquals(new float[] { 9, 10, 11 }, uploaded(levels, 9, 3), 0f);
    }
}
