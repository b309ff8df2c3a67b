/*
 * Builds two joined cubic Bézier curves once, during `init`, then draws each one every frame as a
 * filled leaf shape seen through a fixed perspective camera. The first curve runs from the origin
 * to a random end point, with its control points near the thirds of that straight line. The second
 * curve starts where the first ends and heads toward an extrapolated, jittered point. Its first
 * control point is the reflection of the first curve's second control point, which makes the
 * tangent continuous at the joint.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.util.Random;

import javax.vecmath.Vector3f;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Bezier3D;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.FilledBezierShapeForLeafy;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

public class BezierTest extends Visualizer {
    FilledBezierShapeForLeafy leafShape = new FilledBezierShapeForLeafy();
    Bezier3D firstCurve = new Bezier3D();
    Bezier3D secondCurve = new Bezier3D();
    Random random = new Random();
    int[] textureHandle = new int[1];

    /**
     * Adds an independent uniform offset in [-amount, amount) to each coordinate of the point,
     * changing it in place.
     */
    public void jitterPoint(Vector3f point, float amount) {
        point.x += (random.nextFloat() * amount * 2) - amount;
        point.y += (random.nextFloat() * amount * 2) - amount;
        point.z += (random.nextFloat() * amount * 2) - amount;
    }

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);
        // The camera sits at z = 10 and looks at the origin with y as up. The frustum's near plane
        // is at 1 and its far plane at 600.
        final float[] modelViewMatrix = gl.lookAtMatrix(0, 0, 10, 0, 0, 0, 0, 1, 0);
        final float[] projMatrix = gl.frustumMatrix(-1, 1, -1, 1, 1, 600);
        final float[] mvpMatrix = GL_Matrix.multiply(projMatrix, modelViewMatrix);

        // draw a leaf
        leafShape.drawFromPoints(gl, firstCurve.start, firstCurve.control1, firstCurve.control2, firstCurve.end, 0.1f, 0.1f, mvpMatrix, 0, 30.0f, textureHandle[0], Colours.white, 1.0f);
        leafShape.drawFromPoints(gl, secondCurve.start, secondCurve.control1, secondCurve.control2, secondCurve.end, 0.1f, 0.1f, mvpMatrix, 0, 30.0f, textureHandle[0], Colours.paleYellow, 1.0f);
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);
        firstCurve.start.set(0.0f, 0.0f, 0.0f);
        // The end point has x and y in [-2.5, 2.5) and z in [0, 5).
        firstCurve.end.set(random.nextFloat() * 5.0f - 2.5f, random.nextFloat() * 5.0f - 2.5f, random.nextFloat() * 5.0f);
        // Control points start on the straight line at one and two thirds. The small 0.2 jitter
        // keeps the first curve close to straight.
        firstCurve.control1.set(Bezier3D.lerp(firstCurve.start, firstCurve.end, 0.333f));
        jitterPoint(firstCurve.control1, 0.2f);
        firstCurve.control2.set(Bezier3D.lerp(firstCurve.start, firstCurve.end, 0.666f));
        jitterPoint(firstCurve.control2, 0.2f);
        // extrapolate well past the end point along the control2 -> end line
        float mDistance = Bezier3D.distance(firstCurve.control2, firstCurve.end);
        // A lerp with t = 5 lands at control2 + 5 * (end - control2), which is four
        // control2-to-end steps past the end point.
        Vector3f mirrorPoint = Bezier3D.lerp(firstCurve.control2, firstCurve.end, 5.0f);
        jitterPoint(mirrorPoint, 2.0f);

        // now choose a point two thirds of the way from the end point towards the mirror point
        Vector3f alternativePoint = Bezier3D.lerp(firstCurve.end, mirrorPoint, 0.666f);
        jitterPoint(alternativePoint, 0.2f);


        secondCurve.start.set(firstCurve.end);
        // A lerp with t = 2 gives end + (end - control2), which mirrors control2 through the
        // shared point. Both curves then have the tangent 3 * (end - control2) at the joint.
        secondCurve.control1.set(Bezier3D.lerp(firstCurve.control2, firstCurve.end, 2.0f));
        secondCurve.control2.set(alternativePoint);
        secondCurve.end.set(mirrorPoint);

        leafShape.init(gl);

        gl.bindTexture(GL_Wrapper.TEXTURE_2D, textureHandle[0]);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MAG_FILTER, GL_Wrapper.LINEAR);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MIN_FILTER, GL_Wrapper.LINEAR);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_S, GL_Wrapper.CLAMP_TO_EDGE);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_T, GL_Wrapper.CLAMP_TO_EDGE);

        GL_Enviroment.loadTexture(gl, GL_Enviroment.identity("common/firework.png"));

        initialised = true;
    }
}
