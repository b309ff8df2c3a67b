package net.zalvevex.commonProgram;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Products worked by hand; vectors are (x, y, z, w) and matrices column-major. */
@RunWith(RobolectricTestRunner.class)
public class GL_MatrixTest {
    static final float[] ONES = { 1, 1, 1, 1 };
    float[] identity = GL_Matrix.identity();
    // T(1,2,3)·S(2): scales first, then moves
    float[] translateScale = GL_Matrix.scale(GL_Matrix.translate(identity, 1, 2, 3), 2, 2, 2);

    @Test
    public void translateAndScaleApplyBeforeTheMatrixTheyAreAddedTo() {
        assertArrayEquals(new float[] { 3, 4, 5, 1 }, GL_Matrix.multiplyVector(translateScale, ONES), 1e-6f);
        // S(2)·T(1,2,3): moves first, then scales
        float[] scaleTranslate = GL_Matrix.translate(GL_Matrix.scale(identity, 2, 2, 2), 1, 2, 3);
        assertArrayEquals(new float[] { 4, 6, 8, 1 }, GL_Matrix.multiplyVector(scaleTranslate, ONES), 1e-6f);
        // the translation sits in the last column, elements 12..14; the input is left untouched
        assertArrayEquals(new float[] { 1, 2, 3, 1 }, Arrays.copyOfRange(translateScale, 12, 16), 0f);
        assertArrayEquals(GL_Matrix.identity(), identity, 0f);
    }

    @Test
    public void multiplyAppliesTheRightHandMatrixFirst() {
        float[] ab = GL_Matrix.multiply(GL_Matrix.translate(identity, 1, 0, 0), GL_Matrix.scale(identity, 2, 2, 2));
        assertArrayEquals(new float[] { 3, 2, 2, 1 }, GL_Matrix.multiplyVector(ab, ONES), 1e-6f);
    }

    @Test
    public void rotateTakesRadians() {
        float[] quarterTurn = GL_Matrix.rotate(identity, (float) (Math.PI / 2), 0, 0, 1);
        assertArrayEquals(new float[] { 0, 1, 0, 1 }, GL_Matrix.multiplyVector(quarterTurn, new float[] { 1, 0, 0, 1 }), 1e-6f);
    }

    @Test
    public void invertUndoesTheTransform() {
        float[] inverse = new float[16];
        GL_Matrix.invert(translateScale, inverse);
        assertArrayEquals(ONES, GL_Matrix.multiplyVector(inverse, new float[] { 3, 4, 5, 1 }), 1e-6f);
    }
}
