/*
 * Grows an endless, audio-driven tree and flies the camera along its trunk. Each render call adds
 * a new one-second trunk segment through extendTrunk when the current one is used up. It places
 * the camera on the current segment, with the look target trailing behind it. On the rising edge
 * of the low-band beat it calls growFork, which adds a branch, two twigs and their leaves,
 * coloured by the largest of twelve analysis bins. Branches and leaves live in the shared lists
 * branches and leaves, which render draws and prunes after ten seconds; init must run first to
 * build shapes, textures and background colours.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Bezier3D;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.FilledBezierShape;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.commonProgram.SquareTextureShapeForLeafy;
import net.zalvevex.commonProgram.SunnySphereShape;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Leafy extends Visualizer
{
    FilledBezierShape branchShape = new FilledBezierShape();
    SquareTextureShapeForLeafy leafShape = new SquareTextureShapeForLeafy();
    SunnySphereShape sphereShape = new SunnySphereShape();
    /**
     * Base background colour set in init; altPalette is a brighter copy, and render blends between
     * the two using the low-band beat phase.
     */
    float[] palette;
    float[] altPalette;
    int[] treeTexture = new int[1];
    int[] fireworkTexture = new int[1];
    int[] leafTexture = new int[1];
    Random random = new Random();
    /**
     * Only its z component is written, set to 1 when the first trunk segment is created; the
     * growth methods take their up vector as a parameter instead.
     */
    float[] up = new float[3];
    /**
     * Every branch, twig and trunk segment grown so far; render removes entries whose age exceeds
     * ten seconds, so the list stays bounded by recent growth.
     */
    public ArrayList<Branch> branches = new ArrayList<>();
    public ArrayList<Leaf> leaves = new ArrayList<>();
    /**
     * Trunk segment the camera currently travels along; previousBranch is the one before it,
     * sampled when a parameter taken behind the camera falls below zero near the start of the
     * current segment.
     */
    public Branch currentBranch = null;
    public Branch previousBranch = null;

    /**
     * One tapered Bezier tube. startTime is in scene seconds and decides both when it is drawn
     * (age above zero) and when it is removed (age above ten); isMainStem selects the firework
     * texture used for trunk segments.
     */
    public class Branch
    {
        float startWidth;
        float endWidth;
        float startTime;
        float[] colour;

        Bezier3D curve = new Bezier3D();
        boolean isMainStem = false;
        ArrayList<Branch> children = new ArrayList<>();
    }

    /**
     * Adds a branch from start to end whose control points sit a third and two thirds along the
     * straight line, each jittered by up to size/4 per axis so the tube bends a little. It then
     * scatters three leaves around the point one unit past end along the start-to-end direction,
     * all facing along the curve's end tangent.
     */
    public Branch growBranch(Vector3f start, Vector3f end, Vector3f up, float time, float size, float[] colour)
    {
        Branch result = new Branch();

        result.curve.start.set(start);
        jitter((Vector3f) start.clone(), size);
        result.curve.end.set(end);

        result.curve.control1.set(Bezier3D.lerp(result.curve.start, result.curve.end, 0.333f));
        jitter(result.curve.control1, size / 4);

        result.curve.control2.set(Bezier3D.lerp(result.curve.start, result.curve.end, 0.666f));
        jitter(result.curve.control2, size / 4);

        result.startWidth = 0.4f;
        result.endWidth = 0.1f;
        result.colour = Colours.white;
        result.startTime = time;
        branches.add(result);

        // Every pass calls addLeaf with the same centre and direction; addLeaf's own random
        // offset, rotation and scale make the three leaves differ.
        for (int i = 0; i < 3; i++)
        {
            Vector3f pivot = new Vector3f(end.x - start.x, end.y - start.y, end.z - start.z);
            pivot.normalize();
            AxisAngle4f prerotation = new AxisAngle4f(end.x - start.x, end.y - start.y, end.z - start.z, (float) (Math.PI / 4));
            Matrix3f prerotationMatrix = new Matrix3f();
            Vector3f endA = new Vector3f(end);
            pivot.scale(1f);
            prerotationMatrix.set(prerotation);
            endA.add(pivot);

            // End tangent of the cubic, from the second control point to the end, normalized so
            // addLeaf can scale it by its leaf size.
            Vector3f vector = new Vector3f(result.curve.end);
            vector.sub(result.curve.control2);
            vector.normalize();
            addLeaf(endA, vector, time, colour);
        }

        return result;
    }

    /**
     * Like growBranch but thinner (width 0.2 down to 0.1): the end point itself is jittered by up
     * to size per axis, the control points by only size/8, and two leaves are placed one unit past
     * the jittered end.
     */
    public Branch growTwig(Vector3f start, Vector3f end, Vector3f up, float time, float size, float[] colour)
    {
        Branch result = new Branch();

        result.curve.start.set(start);
        // Cloned so the caller's vector is not moved; growFork passes the same endA to two twigs,
        // and each gets its own jittered copy.
        Vector3f twigEnd = (Vector3f) end.clone();
        jitter(twigEnd, size);
        result.curve.end.set(twigEnd);

        result.curve.control1.set(Bezier3D.lerp(result.curve.start, result.curve.end, 0.333f));
        jitter(result.curve.control1, size / 8);

        result.curve.control2.set(Bezier3D.lerp(result.curve.start, result.curve.end, 0.666f));
        jitter(result.curve.control2, size / 8);

        result.startWidth = 0.2f;
        result.endWidth = 0.1f;
        result.colour = Colours.white;
        result.startTime = time;
        branches.add(result);

        for (int i = 0; i < 2; i++)
        {
            Vector3f pivot = new Vector3f(twigEnd.x - start.x, twigEnd.y - start.y, twigEnd.z - start.z);
            pivot.normalize();
            AxisAngle4f prerotation = new AxisAngle4f(end.x - start.x, end.y - start.y, end.z - start.z, (float) (Math.PI / 4));
            Matrix3f prerotationMatrix = new Matrix3f();
            Vector3f endA = new Vector3f(twigEnd);
            pivot.scale(1f);
            prerotationMatrix.set(prerotation);
            endA.add(pivot);

            Vector3f vector = new Vector3f(result.curve.end);
            vector.sub(result.curve.control2);
            vector.normalize();
            addLeaf(endA, vector, time, colour);
        }

        return result;
    }

    /**
     * Builds endB by rotating the up vector a quarter of π about the fork axis (endA minus startA)
     * and adding it to endA. It grows a branch from startA to endB with a jitter size in [2, 3).
     * It then grows two twigs from that branch's control points toward endA with jitter size/2, so
     * the size argument only shapes the twigs.
     */
    public void growFork(Vector3f startA, Vector3f endA, Vector3f up, float time, float size, float[] colour)
    {
        //create prerotation
        AxisAngle4f prerotation = new AxisAngle4f(endA.x - startA.x, endA.y - startA.y, endA.z - startA.z, (float) (Math.PI / 4));
        Matrix3f prerotationMatrix = new Matrix3f();
        Vector3f endB = new Vector3f(up);
        prerotationMatrix.set(prerotation);
        prerotationMatrix.transform(endB);
        endB.add(endA);

        Branch forkA = growBranch(startA, endB, up, time, 2 + random.nextFloat() * 1, colour);
        // These are the branch's own control-point vectors; growTwig copies them with set, so the
        // branch curve is left as it is.
        Vector3f endC = forkA.curve.control1;
        Vector3f endD = forkA.curve.control2;

        growTwig(endC, endA, up, time, size / 2, colour);
        growTwig(endD, endA, up, time, size / 2, colour);
    }

    /**
     * Moves the point in place by an independent uniform offset in [-size, size) on each axis; for
     * example size 2 and a draw of 0.75 adds 0.75*4-2 = 1.
     */
    public void jitter(Vector3f point, float size)
    {
        point.x += random.nextFloat() * size * 2 - size;
        point.y += random.nextFloat() * size * 2 - size;
        point.z += random.nextFloat() * size * 2 - size;
    }

    /**
     * Creates a leaf near position: its centre is pushed 0.8 along forward plus a uniform offset
     * in [-0.8, 0.8) per axis, and its scale per axis is in [0.4, 1.2). The transform is
     * translate, then a rotation taking world up onto forward, then scale. It is built once here
     * so render only adds the falling motion.
     */
    public Leaf addLeaf(Vector3f position, Vector3f forward, float time, float[] colour)
    {
        float size = 0.8f;
        Leaf leaf = new Leaf();
        leaf.position[0] = position.x + forward.x * size + random.nextFloat() * 2 * size - size;
        leaf.position[1] = position.y + forward.y * size + random.nextFloat() * 2 * size - size;
        leaf.position[2] = position.z + forward.z * size + random.nextFloat() * 2 * size - size;
        leaf.rotation[0] = (float) (random.nextFloat() * Math.PI);
        leaf.rotation[1] = (float) (random.nextFloat() * Math.PI);
        leaf.rotation[2] = (float) (random.nextFloat() * Math.PI);
        leaf.scale[0] = (random.nextFloat() + 0.5f) * size;
        leaf.scale[1] = (random.nextFloat() + 0.5f) * size;
        leaf.scale[2] = (random.nextFloat() + 0.5f) * size;
        leaf.startTime = time;

        // Shortest-arc quaternion from worldUp to forward: the axis part is their cross product
        // and w is |forward||worldUp| plus their dot product, then it is normalized. For forward
        // (1,0,0) this gives (0,0,-1,1) before normalizing, a 90 degree turn about -z that maps
        // (0,1,0) to (1,0,0).
        Quat4f up = new Quat4f();
        Vector3f worldUp = new Vector3f(0, 1, 0);
        Vector3f vector = new Vector3f();
        vector.cross(worldUp, forward);
        float w = forward.dot(worldUp);
        up.set(vector.x, vector.y, vector.z, (float) (Math.sqrt(Math.pow(forward.length(), 2) * Math.pow(worldUp.length(), 2)) + w));
        up.normalize();

        Matrix4f matrix = new Matrix4f();
        AxisAngle4f leafRotation = new AxisAngle4f(forward, (float) (Math.PI / 2));
        matrix.set(up);
        float[] result = GL_Matrix.fromMatrix4f(matrix);

        leaf.transform = GL_Matrix.identity();
        leaf.transform = GL_Matrix.translate(leaf.transform, leaf.position[0], leaf.position[1], leaf.position[2]);
        leaf.transform = GL_Matrix.multiply(leaf.transform, result);
        leaf.transform = GL_Matrix.scale(leaf.transform, leaf.scale[0], leaf.scale[1], leaf.scale[2]);
        leaf.colour = colour;

        leaves.add(leaf);
        return leaf;
    }

    /**
     * Frees the base class resources, the three shapes and the three textures that init created.
     */
    @Override
    public void release(GL_Wrapper gl)
    {
        super.release(gl);
        branchShape.release(gl);
        leafShape.dispose(gl);
        sphereShape.release(gl);
        gl.deleteTextures(1, treeTexture, 0);
        gl.deleteTextures(1, fireworkTexture, 0);
        gl.deleteTextures(1, leafTexture, 0);
    }

    /**
     * A leaf instance with a prebuilt model matrix; position, rotation and scale keep the random
     * values drawn in addLeaf, and startTime in scene seconds drives falling and removal.
     */
    public class Leaf
    {
        float[] transform;
        float[] colour;
        float startTime;
        float[] position = new float[3];
        float[] rotation = new float[3];
        float[] scale = new float[3];
    }

    /**
     * Updated every frame in render; its bandCounts are summed into binTotals.
     */
    RecorderAnalysis analysis = new RecorderAnalysis();
    /**
     * Each flag records whether its detector was triggered on the previous frame, so a trigger
     * acts once rather than on every frame it stays active.
     */
    public boolean pulseDActive = false;
    public boolean pulseEActive = false;
    public boolean pulseFActive = false;

    /**
     * Running per-bin sums of analysis.bandCounts since the last fork; cleared when a low-band
     * beat grows one.
     */
    public int[] binTotals = new int[12];
    /**
     * Side on which the next fork is offset; flipped after each fork so successive forks alternate
     * sides.
     */
    boolean mirrored = true;

    /**
     * Per frame it sets the background and advances the analysis, then keeps the trunk growing. It
     * derives the camera frame and a candidate fork from the current segment and grows the fork on
     * a new low-band beat. Last it draws the sun sphere, the branches and the leaves, removing
     * expired ones as it goes.
     */
    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene)
    {
        super.render(gl, scene);

        float[] background = palette;

        // mixVal = (sin(phase)+1)/2 stays in [0, 1]; phase π/2 gives 1, the full altPalette
        // colour, and without a low detector the plain palette is used.
        if (scene.recorder.beatDetector.lowDetector != null)
        {
            float A = scene.recorder.beatDetector.lowDetector.phase;
            float mixVal = (float) (Math.sin(A) + 1) / 2;
            background = Colours.blend(palette, altPalette, mixVal);
        }

        {
            gl.clearColor(background);

            gl.checkGlError("glUseProgram");
            gl.glClear(17664);
            gl.glEnable(GL_Wrapper.GL_DEPTH_TEST);
            gl.glEnable(GL_Wrapper.GL_BLEND);
        }

        float time = scene.elapsedMillis / 1000f;

        analysis.update(scene.elapsedMillis / 1000f, scene.recorder);
        // Totals grow every frame so a fork's colour reflects everything heard since the previous
        // fork.
        for (int i = 0; i < 12; i++)
        {
            binTotals[i] += analysis.bandCounts[i];
        }

        {
            // First frame only: a straight segment from the origin, both control points at the
            // origin, with a random end where x and y are in [-2.5, 2.5) and z is in [0, 5); it
            // widens from 0.1 to 0.5.
            if (currentBranch == null)
            {
                currentBranch = new Branch();
                currentBranch.curve.start.set(0, 0, 0);
                currentBranch.curve.control1.set(0, 0, 0);
                currentBranch.curve.control2.set(0, 0, 0);
                currentBranch.curve.end.set(random.nextFloat() * 5 - 2.5f, random.nextFloat() * 5 - 2.5f, random.nextFloat() * 5);
                currentBranch.startWidth = 0.1f;
                currentBranch.endWidth = 0.5f;
                currentBranch.colour = Colours.white;
                currentBranch.startTime = time;
                branches.add(currentBranch);

                up[2] = 1;
            }

            // A segment lasts one second: once its age reaches 1 extendTrunk appends the next, so
            // the curve parameter (age in seconds) of the current segment stays in [0, 1).
            if (time >= currentBranch.startTime + 1 + 0)
            {
                extendTrunk(time);
            }

            // The camera sits at the curve point for the segment's age and looks at the point 0.8
            // s earlier. When that parameter is negative it samples previousBranch at parameter+1;
            // for example age 0.3 looks at previousBranch.pointAt(0.5). On the very first segment
            // it uses the start point instead.
            Vector3f treeCameraPos = currentBranch.curve.pointAt(time - currentBranch.startTime + 0);
            float pathTime = time - currentBranch.startTime - 0.8f + 0;
            Vector3f treeCameraLookTarget = pathTime >= 0 ? currentBranch.curve.pointAt(pathTime) : previousBranch == null ? (Vector3f) currentBranch.curve.start.clone() : previousBranch.curve.pointAt(pathTime + 1);

            // The curve normal, rotated 90 degrees about the viewing direction, becomes the camera
            // up; perpA, the cross of the view offset and that up, is the sideways direction used
            // to push forks off the trunk.
            Vector3f treeCameraUp = currentBranch.curve.normalAt(time - currentBranch.startTime + 0);
            AxisAngle4f worldUpRotation = new AxisAngle4f(treeCameraPos.x - treeCameraLookTarget.x, treeCameraPos.y - treeCameraLookTarget.y, treeCameraPos.z - treeCameraLookTarget.z, (float) (Math.PI / 2));
            Matrix3f worldUpRotationMatrix = new Matrix3f();
            worldUpRotationMatrix.set(worldUpRotation);
            worldUpRotationMatrix.transform(treeCameraUp);
            Vector3f upOffset = new Vector3f(treeCameraLookTarget);
            upOffset.sub(treeCameraPos);
            Vector3f perpA = new Vector3f();
            perpA.cross(upOffset, treeCameraUp);

            // Fork base points 0.1 s and 0.2 s behind the camera, with the same fallback to
            // previousBranch or the start point as the look target.
            float t = time - currentBranch.startTime - 0.1f;
            float u = time - currentBranch.startTime - 0.2f;
            Vector3f startPoint = t >= 0 ? currentBranch.curve.pointAt(t) : previousBranch == null ? (Vector3f) currentBranch.curve.start.clone() : previousBranch.curve.pointAt(t + 1);
            Vector3f forkStart = u >= 0 ? currentBranch.curve.pointAt(u) : previousBranch == null ? (Vector3f) currentBranch.curve.start.clone() : previousBranch.curve.pointAt(u + 1);

            // Fork length factor in [3, 6) and pitch angle in [π/6, π/3).
            float size = 3 + random.nextFloat() * 3;
            float pitch = (float) (random.nextFloat() * Math.PI / 6 + (Math.PI / 6));

            // Both the sideways offset of 0.07 and the pitch sign flip with mirrored, putting
            // consecutive forks on opposite sides.
            if (!mirrored)
            {
                perpA.scale(0.07f);
            }
            else
            {
                perpA.scale(-0.07f);
                pitch = -pitch;
            }

            // The fork direction is the backward trunk step plus the camera up, rotated by pitch
            // about that step and scaled by size. Added to forkStart it gives the fork's far end,
            // while startPoint stays near the trunk.
            Vector3f forkVector2 = new Vector3f(forkStart.x - startPoint.x, forkStart.y - startPoint.y, forkStart.z - startPoint.z);
            AxisAngle4f forkRotation = new AxisAngle4f(forkVector2, pitch);
            startPoint.add(perpA);
            forkStart.add(perpA);

            Matrix3f transform = new Matrix3f();
            Vector3f origonVector = new Vector3f(forkVector2);
            origonVector.add(treeCameraUp);
            transform.set(forkRotation);
            transform.transform(origonVector);
            origonVector.scale(size);
            forkStart.add(origonVector);

            // On the rising edge of the low-band beat it picks the bin with the largest total
            // (strict greater-than, so ties keep the lower index). It then clears the totals,
            // grows a fork coloured with that bin's note colour and switches sides; for example,
            // if bin 7 holds the largest total, noteColours[7] is used.
            if (scene.recorder.beatDetector.lowDetector != null && scene.recorder.beatDetector.lowDetector.triggered == true)
            {
                if (pulseDActive == false)
                {
                    pulseDActive = true;
                    int max = binTotals[0];
                    int maxValue = 0;
                    for (int i = 1; i < 12; i++)
                    {
                        if (binTotals[i] > max)
                        {
                            max = binTotals[i];
                            maxValue = i;
                        }
                    }
                    for(int i = 0; i < 12; i++)
                    {
                        binTotals[i] = 0;
                    }

                    growFork(startPoint, forkStart, treeCameraUp, time, size, Candidate.noteColours[maxValue]);
                    mirrored = !mirrored;
                    System.out.println(maxValue + " " + max);
                }
            }
            else
            {
                pulseDActive = false;
            }
            // The mid and high flags follow their detectors' triggered state with the same
            // rising-edge tracking.
            if (scene.recorder.beatDetector.midDetector != null && scene.recorder.beatDetector.midDetector.triggered == true)
            {
                if (pulseEActive == false)
                {
                    pulseEActive = true;
                }
            }
            else
            {
                pulseEActive = false;
            }
            if (scene.recorder.beatDetector.highDetector != null && scene.recorder.beatDetector.highDetector.triggered == true)
            {
                if (pulseFActive == false)
                {
                    pulseFActive = true;
                }
            }
            else
            {
                pulseFActive = false;
            }

            {
                // Lifts the camera two units along its up vector, away from the trunk curve it
                // follows.
                Vector3f instanceCameraPos = new Vector3f(treeCameraUp);
                instanceCameraPos.scale(2);
                treeCameraPos.add(instanceCameraPos);

                float[] lookAt = gl.lookAtMatrix(treeCameraPos.x, treeCameraPos.y, treeCameraPos.z, treeCameraLookTarget.x, treeCameraLookTarget.y, treeCameraLookTarget.z, treeCameraUp.x, treeCameraUp.y, treeCameraUp.z);
                // Perspective frustum with near plane 1 and far plane 600.
                float[] P = gl.frustumMatrix(-1, 1, -1, 1, 1, 600);

                // The sun sphere uses projection times model only, with no view matrix, so it
                // stays at the same screen position whatever the camera does.
                float[] M = GL_Matrix.identity();
                M = GL_Matrix.translate(M, 100, 100, -200);
                M = GL_Matrix.scale(M, 10, 10, 10);

                float[] result = GL_Matrix.multiply(P, M);
                sphereShape.draw(gl,
                        result,
                        M,
                        scene.elapsedMillis / 1000f,
                        Colours.paleYellow,
                        Colours.orange);

                // Removal goes through the iterator so entries can be deleted while looping;
                // branches whose age is zero or less are kept but not drawn yet.
                Iterator<Branch> iterator = branches.iterator();
                while (iterator.hasNext())
                {
                    Branch instance = iterator.next();
                    float localTime = time - instance.startTime;

                    float maxTime = 10;

                    if (localTime > maxTime)
                    {
                        iterator.remove();
                        continue;
                    }

                    if (localTime > 0)
                    {
                        float[] VP = GL_Matrix.multiply(P, lookAt);

                        FilledBezierShape branchShapeA = instance.isMainStem ? branchShape : branchShape;

                        // Trunk segments use the firework texture, other branches the tree
                        // texture.
                        int tex = instance.isMainStem ? fireworkTexture[0] : treeTexture[0];
                        float[] newColour = instance.isMainStem ? instance.colour : instance.colour;
                        branchShapeA.drawFromPoints(gl,
                                instance.curve.start,
                                instance.curve.control1,
                                instance.curve.control2,
                                instance.curve.end,
                                instance.startWidth,
                                instance.endWidth,
                                VP,
                                0,
                                maxTime,
                                tex,
                                newColour,
                                1);
                    }
                }

                Iterator<Leaf> iterator2 = leaves.iterator();
                while (iterator2.hasNext())
                {
                    Leaf instance = iterator2.next();
                    float localTime = time - instance.startTime;

                    float maxTime = 10;

                    if (localTime > maxTime)
                    {
                        iterator2.remove();
                        continue;
                    }

                    if (localTime > 0)
                    {
                        float[] VP = GL_Matrix.multiply(P, lookAt);

                        // Cloned so the per-frame fall offset does not build up in the stored
                        // transform.
                        float[] mutualModel = (float[]) instance.transform.clone();

                        // the leaf sways sideways while falling faster over time
                        float accel = (float) Math.pow(scene.elapsedMillis / 1000f - instance.startTime, 2);
                        // accel is the age squared; for example age 2 gives a drop of 4 units and
                        // a sideways offset of (cos 4, sin 4).
                        float[] model = GL_Matrix.translate(mutualModel, (float) Math.cos(accel), -accel, (float) Math.sin(accel));

                        result = GL_Matrix.multiply(VP, model);

                        leafShape.draw(gl,
                                result,
                                leafTexture[0],
                                instance.colour);
                    }
                }
            }
        }

        if (scene.recorder.beatDetector.lowDetector != null)
        {
            float[] mutualModel = GL_Matrix.identity();
            float scaleAmount = 0.8f * 0.0f + 1.0f;
            mutualModel = GL_Matrix.translate(mutualModel, 0, 0.8f, 0);
            mutualModel = GL_Matrix.scale(mutualModel, scaleAmount, scaleAmount, scaleAmount);
        }
    }

    /**
     * Appends a one-second trunk segment and makes it current. It starts at the previous end, and
     * control1 is the previous end plus (previous end minus previous control2), the mirror of
     * control2, so the tangent carries on across the join. The new end lies on the line from the
     * previous control2 through its end, 10 units from control2, then jittered by up to 2 per
     * axis. Its control2 sits two thirds of the way from the start to that end.
     */
    public void extendTrunk(float time)
    {
        Branch result = new Branch();

        Branch previous = currentBranch;

        if (currentBranch == null)
        {
            result.curve.start.set(0, 0, 0);
            result.curve.end.set(random.nextFloat() * 5 - 2.5f, random.nextFloat() * 5 - 2.5f, random.nextFloat() * 5);
            result.curve.control1.set(Bezier3D.lerp(result.curve.start, result.curve.end, 0.333f));
            result.curve.control2.set(Bezier3D.lerp(result.curve.start, result.curve.end, 0.666f));
        }
        else
        {
            float d = Bezier3D.distance(previous.curve.control2, previous.curve.end);
            float oldZ = previous.curve.end.z;
            // Parameter 10/d places the point 10 units from control2; for example d = 2 gives 5,
            // well past the old end.
            Vector3f oldEnd = Bezier3D.lerp(previous.curve.control2, previous.curve.end, 10 / d);
            jitter(oldEnd, 2);
            Vector3f oldControl2 = Bezier3D.lerp(previous.curve.end, oldEnd, 0.666f);

            result.curve.start.set(previous.curve.end);
            result.curve.control1.set(Bezier3D.lerp(previous.curve.control2, previous.curve.end, 2f));
            result.curve.control2.set(oldControl2);
            result.curve.end.set(oldEnd);
        }

        result.startWidth = 0.7f;
        result.endWidth = 0.7f;
        result.colour = Colours.white;
        result.startTime = time;
        result.isMainStem = true;
        branches.add(result);

        // Kept so render can sample the old segment while the new one's parameter is still small.
        previousBranch = currentBranch;
        currentBranch = result;
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        super.init(gl, scene, width, height);

        branchShape.init(gl);
        leafShape.init(gl);
        sphereShape.init(gl);

        loadTexture(gl, treeTexture, GL_Enviroment.identity("common/tree.png"));
        loadTexture(gl, fireworkTexture, GL_Enviroment.identity("common/firework.png"));
        loadTexture(gl, leafTexture, GL_Enviroment.identity("common/leaf2.png"));

        // altPalette is a copy, so brightening it by 0.1 per channel leaves the shared palette
        // colour untouched.
        palette = Colours.paleBlue;
        altPalette = Colours.copyOf(palette);
        altPalette[0] += 0.1f;
        altPalette[1] += 0.1f;
        altPalette[2] += 0.1f;

        analysis.resetHistory();

        initialised = true;
    }

    /**
     * Creates a texture name in textures[0] and binds it with linear filtering and edge clamping.
     * The image from path is then loaded while that texture is still bound, and the loader's data
     * is returned.
     */
    public GL_Enviroment.TextureData loadTexture(GL_Wrapper gl, int[] textures, String path) throws IOException
    {
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL_Wrapper.GL_TEXTURE_2D, textures[0]);
        gl.glTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.glTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.glTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        gl.glTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);

        GL_Enviroment.TextureData data = GL_Enviroment.loadTexture(gl, path);

        gl.checkGlError("FontShape - initTexture");
        return data;
    }
}
