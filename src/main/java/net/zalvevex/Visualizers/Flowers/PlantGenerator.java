/*
 * Builds and renders a procedural plant as a tree of nodes. createPlant makes a root that holds
 * twigs and, when the spec has a flower, leaves around the base. Each twig recursively configures
 * smaller twigs, leaves and flowers along its own cubic Bezier, and each flower holds petals.
 * Every part's curve comes from Shell.build, which chains three angled segments into a Bezier's
 * four points. Drawing, projecting and bounds work depth-first: each override handles its own
 * curve and then calls the Node version, which recurses over the children. All randomness comes
 * from one shared static Random, so the same spec yields different plants.
 */
package net.zalvevex.Visualizers.Flowers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

import net.zalvevex.commonProgram.Bezier3D;
import net.zalvevex.commonProgram.BoundingBox;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.commonProgram.Profile;
import net.zalvevex.specificProgram.GL_Wrapper;

/**
 * Holds only static members, so the nested node types share the one Random and the one
 * positionScale.
 */
public class PlantGenerator {

    /**
     * Factor from curve coordinates to matrix translation in Leaf and Flower transforms; y is
     * multiplied by its negative, so the vertical axis flips. For example, position (200, 100)
     * becomes a translation of (1.0, -0.5).
     */
    public static float positionScale = 0.005f;

    /**
     * Created without a seed, so every run produces a different plant; every generator method
     * draws from this one sequence.
     */
    static Random random = new Random();

    /**
     * Convert degrees to radians.
     *
     * @param angle Angle in degrees.
     * @return Angle in radians.
     */
    public static float toRadians(float angle) {
        // Computed in double and then narrowed; for example, 90 gives about 1.5708.
        return (float) (Math.PI * angle / 180.0);
    }

    /**
     * Generate a random integer from the smaller bound (inclusive) up to the larger bound (exclusive).
     * Returns 0 if both bounds are equal.
     *
     * @param a First bound
     * @param b Second bound
     * @return Random integer from range.
     */
    public static int randomInt(float a, float b) {
        // Equal bounds give 0 rather than the bound itself, and they keep a zero bound away from
        // nextInt, which rejects it.
        if (a == b) return 0;
        // Both the bound and the difference are truncated to int, so the bounds must differ by at
        // least 1. For example, a = 3 and b = -2 gives -2 + nextInt(5), which is -2..2.
        if (a > b) return (int)(b + random.nextInt((int)(a - b)));
        // Callers pass n + 1 as the upper bound to get a symmetric range: randomInt(-5, 6) is -5 +
        // nextInt(11), which is -5..5.
        return (int)(a + random.nextInt((int)(b - a)));
    }

    /**
     * Parent class for plant parts.
     */
    public static class Node {

        /**
         * Parameter set shared by every node of one plant.
         */
        PSpec spec;

        /**
         * Time at which the node starts to appear; Twig and Stalk clamp t - birth into a fade
         * factor.
         */
        float birth;
        float generation;
        float size;
        /**
         * Set only on the root by createPlant; getBounds seeds its box from it, so getBounds needs
         * a node whose origin is set.
         */
        float[] origin;

        /**
         * Passed to drawCurve as the stroke thickness; detail is also the sampling argument for
         * updateBounds.
         */
        float thickness;
        float detail;
        float opacity;
        float scale;
        /**
         * Base RGB that initColours reads from indices 0 to 2, so it must be assigned before
         * initColours is called.
         */
        float[] colour;
        /**
         * Sixteen floats that initColours fills with four RGBA shades derived from colour; they
         * are passed to drawCurve.
         */
        float[] transform;

        /**
         * Set on the root to 3 - generation, which gives 2 down to -2.
         */
        float offset;

        /**
         * Static counter shared by all plants, incremented once per Leaf.draw and never reset
         * here.
         */
        static public int drawCount = 0;

        /**
         * Twig nesting level: 0 for twigs attached to the root, and one more for each level of
         * side twigs.
         */
        int depth;
        ArrayList<Node> children = new ArrayList<Node>();

        /**
         * The root replaces this with a random vector of unit length.
         */
        Vector3f pivot = new Vector3f();

        /**
         * Starts from a degenerate box at the origin's x and y, then widens it by every
         * descendant's curve; z is ignored.
         */
        public BoundingBox getBounds() {
            BoundingBox r = new BoundingBox();
            r.min = new Vector2f(origin[0], origin[1]);
            r.max = new Vector2f(origin[0], origin[1]);

            expandBounds(r);

            return r;
        }

        /**
         * Recomputes the curve's bounds at this node's detail, then widens bounds component by
         * component; it never shrinks them.
         */
        public void includeCurve(Bezier3D curve, BoundingBox bounds) {
            curve.updateBounds(detail);
            if (curve.bounds.min.x < bounds.min.x) bounds.min.x = curve.bounds.min.x;
            if (curve.bounds.min.y < bounds.min.y) bounds.min.y = curve.bounds.min.y;
            if (curve.bounds.max.x > bounds.max.x) bounds.max.x = curve.bounds.max.x;
            if (curve.bounds.max.y > bounds.max.y) bounds.max.y = curve.bounds.max.y;
        }

        /**
         * Adds nothing of its own; subclasses add their curve first and then call this to recurse
         * into the children.
         */
        public void expandBounds(BoundingBox bounds) {
            for (Node child : children) child.expandBounds(bounds);
        }

        /**
         * Draws nothing itself; subclasses draw their own curve before calling this, so a parent
         * is drawn beneath its children.
         */
        public void draw(GL_Wrapper gl, Flowers visual, float t) {
            for (Node child : children) child.draw(gl, visual, t);
        }

        public void project(GL_Wrapper gl, Flowers visual, float t) {
            for (Node child : children) child.project(gl, visual, t);
        }
    }

    /**
     * Root node whose state is all set by createPlant.
     */
    static public class Plant extends Node {
    }

    /**
     * Builds a cubic bezier 'shell'.
     */
    static public class Shell {

        /**
         * The centre line; it holds data only after build has run.
         */
        Bezier3D curve;

        /**
         * a1 to a3 are segment lengths and t1 to t3 absolute headings in radians, where each step
         * moves by (sin t, -cos t) times its length. The h values are half-widths along the
         * perpendicular (cos t, sin t). With trin, the third handle uses t3 alone and sits at the
         * tip instead of at x2.
         */
        public void build(float a1, float a2, float a3,
                          float t1, float t2, float t3, float x, float y,
                          float h1, float h2, float h3, boolean trin, float z) {
            // For example, x = y = 0 and a1 = 10 gives (0, -10) at t1 = 0 and (10, 0) at t1 = π/2.
            float x1 = (float) (x + Math.sin(t1) * a1);
            float y1 = (float) (y - Math.cos(t1) * a1);
            float x2 = (float) (x1 + Math.sin(t2) * a2);
            float y2 = (float) (y1 - Math.cos(t2) * a2);
            float x3 = (float) (x2 + Math.sin(t3) * a3);
            float y3 = (float) (y2 - Math.cos(t3) * a3);
            float h1x = (float) (Math.cos(t1) * h1);
            float h1y = (float) (Math.sin(t1) * h1);
            // The middle handle uses the average of the first two headings, which keeps the width
            // perpendicular across the bend.
            float h2x = (float) (Math.cos((t1 + t2) / 2) * h2);
            float h2y = (float) (Math.sin((t1 + t2) / 2) * h2);
            float h3x = (float) (Math.cos(trin ? t3 : (t2 + t3) / 2) * h3);
            float h3y = (float) (Math.sin(trin ? t3 : (t2 + t3) / 2) * h3);

            PolyCurve3 path = new PolyCurve3();
            path.addPoint(x - h1x, y - h1y);
            path.addCusp(x1 - h2x, y1 - h2y, (trin ? x3 : x2) - h3x, (trin ? y3 : y2) - h3y, x3, y3);
            path.addCusp((trin ? x3 : x2) + h3x, (trin ? y3 : y2) + h3y, x1 + h2x, y1 + h2y, x + h1x, y + h1y);

            // The Bezier takes the three chained points directly as control1, control2 and end,
            // all at depth z.
            curve = new Bezier3D();
            curve.start.set(x, y, z);
            curve.control1.set(x1, y1, z);
            curve.control2.set(x2, y2, z);
            curve.end.set(x3, y3, z);
        }
    }

    /**
     * Subclass implementation for 'twig'.
     */
    static public class Twig extends Node {

        /**
         * Centre line of the twig; pointAt on its curve places every leaf, side twig and flower
         * that hangs from it.
         */
        Shell shell;

        /**
         * t0 is the starting heading in degrees and scale multiplies both the segment lengths and
         * the widths. Each side twig gets depth + 1, so recursion stops once depth reaches
         * maxDepth.
         */
        public void configure(PSpec spec, float scale, int t0, float x, float y, float z,
                              int depth, int maxDepth, float birth) {
            thickness = 0.5f;
            detail = 0.5f;
            colour = Colours.black;
            // Must follow the colour assignment, because it derives the shades from colour.
            initColours(this);
            this.depth = depth;
            this.birth = birth;
            this.spec = spec;
            // Ranges over 0.7 to 1.0 and scales only the three handle widths.
            float deviation = random.nextFloat() * 0.3f + 0.7f; // put a bit of variety in
            // Second heading is t0 plus a random value in ±branchLength degrees.
            float t2 = t0 + randomInt(-spec.branchLength, spec.branchLength + 1);
            int deg2 = spec.branchLengthExtra;
            // Not offset by t0, so the last segment's heading ignores the twig's starting
            // direction; it also serves as the heading of the flowers below.
            float t3 = randomInt(-spec.branchLengthExtra, spec.branchLengthExtra + 1);
            shell = new Shell();
            // The widths 5, 3 and 2 taper toward the tip; the degree headings are converted to
            // radians only here.
            shell.build(spec.offsetA * scale, spec.offsetB * scale, spec.offsetC * scale,
                    toRadians(t0), toRadians(t2), toRadians(t3), x, y,
                    5 * scale * deviation, 3 * scale * deviation, 2 * scale * deviation, false, z);

            // Decorate with leaves
            if (!spec.hasFlower) {
                // Leaves are placed only on plants without a flower.
                Vector3f pt0 = new Vector3f(), pt1 = new Vector3f();
                // A larger growthRate or a smaller scale spaces leaves further apart, and
                // growthRate must be positive for the loop to advance. For example, growthRate
                // 0.05 and scale 1 give step 0.2, so leaves sit at t = 0.2, 0.4 and 0.6.
                float step = spec.growthRate * 4f / scale;
                float pos = (float)(random.nextFloat() * Math.PI);
                // Root twigs start leaves further from their base than deeper twigs do.
                for(float t = depth == 0 ? 0.2f : 0.1f; t < 0.7f; t+= step) {
                    // Two samples 0.01 apart give the local tangent direction.
                    pt0 = shell.curve.pointAt(t);
                    pt1 = shell.curve.pointAt(t + 0.01f);

                    // spread leaves in waves around twig
                    pos = (float)((pos + 1) % (Math.PI * 2));
                    // pos moves one radian per leaf, modulo 2π. Its cosine becomes the leaf's
                    // scale argument, so leaf sizes rise and fall in waves along the twig.
                    float spread = (float)Math.cos(pos);

                    // Adding π/2 to the atan2 direction converts it into Shell's heading
                    // convention, so the leaf starts along the twig's tangent. sin(pos) then
                    // swings it by a random number of degrees taken from the leafCounts range.
                    float angle = (float)((float)(Math.atan2(pt1.y - pt0.y, pt1.x - pt0.x) + Math.PI/2)
                            + Math.sin(pos) * toRadians(randomInt(spec.leafCounts[0], spec.leafCounts[1]))); // + noise
                    Leaf leaf = new Leaf();
                    // birth + t makes leaves further along the twig appear later; a twist of 1
                    // keeps their random twist.
                    leaf.configure(spec, angle, pt0.x, pt0.y, pt0.z, spread, 1, birth + t);
                    children.add(leaf);
                }
            }

            // Decorate with smaller twigs
            if (depth < maxDepth) {
                // Side twigs start at t = 0.3 and continue in steps of 0.1 while t stays below
                // 0.8.
                Vector3f pt0 = new Vector3f(), pt1 = new Vector3f();
                float step = 0.1f;
                // The sign flips after each side twig, so the branchSegments offset alternates
                // between the two sides.
                int rightSide = 1;
                for(float t = 0.3f; t < 0.8f; t+= step) {
                    pt0 = shell.curve.pointAt(t);
                    pt1 = shell.curve.pointAt(t + 0.01f);
                    float angle = (float)(Math.atan2(pt1.y - pt0.y, pt1.x - pt0.x) + Math.PI/2);
                    Twig small = new Twig();
                    // The child scale shrinks with distance; for example, at t = 0.3 it is 0.7
                    // times the parent's scale. The heading is converted back to whole degrees
                    // because configure takes t0 in degrees.
                    small.configure(spec, scale * (1 - t), (int)(angle * 180 / Math.PI
                                    + rightSide * randomInt(spec.branchSegments[0], spec.branchSegments[1])),
                            pt0.x, pt0.y, pt0.z, depth + 1, maxDepth, birth + t);
                    children.add(small);

                    rightSide *= -1;
                }
            }

            // Flower on top of stem
            if (spec.arrangement == PSpec.FL_ARRANGE.SIMPLE) {
                // A single flower sits at the curve's end, on heading t3 at size 1, and appears
                // one time unit after the twig.
                Flower flower = new Flower();
                flower.configure(spec, toRadians(t3), shell.curve.end.x, shell.curve.end.y,
                        shell.curve.end.z, (float)1.0, birth + 1);
                children.add(flower);
            }

           // Flowers along the side
            else if(spec.arrangement == PSpec.FL_ARRANGE.SPIKE) {
                Shell spike = new Shell();
                spike.build(spec.radiusMin, spec.radiusMin, spec.radiusMin,
                        toRadians(t3), toRadians(t3 - 60 + random.nextFloat() * 120),
                        toRadians(t3 - 60 + random.nextFloat() * 120), shell.curve.control2.x, shell.curve.control2.y,
                        0, 0, 0, false, z);
                Vector3f pt0 = new Vector3f(), pt1 = new Vector3f();
                // Flowers are placed in pairs from t = 0.6 toward the tip. Their size is 0.5 + (1
                // - t) * 0.5, which shrinks from 0.7 at t = 0.6 to 0.5 at t = 1.
                float step = 0.05f;
                for(float t = 0.6f; t < 1.05f; t+= step) {
                    pt0 = shell.curve.pointAt(t);
                    pt1 = shell.curve.pointAt(t + 0.01f);
                    float angle = (float)(Math.atan2(pt1.y - pt0.y, pt1.x - pt0.x) + Math.PI/2);
                    Flower right = new Flower();
                    // The pair sits at plus and minus angleRadians around the tangent heading.
                    right.configure(spec, angle + spec.angleRadians, pt0.x, pt0.y,
                            pt0.z, 0.5f + (1 - t) * 0.5f, birth + t);
                    children.add(right);
                    Flower left = new Flower();
                    left.configure(spec, angle - spec.angleRadians, pt0.x, pt0.y,
                            pt0.z, 0.5f + (1 - t) * 0.5f, birth + t);
                    children.add(left);
                }
            }

            // Boquet
            else if(spec.arrangement == PSpec.FL_ARRANGE.BOQ) {
                // Each lightDirection entry is a radian offset from heading t3. It yields a thin
                // link curve from the twig's end with a flower at its tip. The bends are random
                // within ±60° scaled by phase, so a phase of 0 gives a straight link.
                for(float dir : spec.lightDirection) {
                    float t5 = toRadians(t3) + dir;
                    // The final heading of the link, which is also the flower's angle.
                    float t6 = t5 + toRadians(120 * random.nextFloat() - 60) * spec.phase;
                    Shell link = new Shell();
                    link.build(spec.spread, spec.spread, spec.spread, t5,
                            t5 + toRadians(120 * random.nextFloat() - 60) * spec.phase,
                            t6, shell.curve.end.x, shell.curve.end.y,
                            0, 0, 0, false, z);
                    Flower right = new Flower();
                    // This flower sits at the end of the link and is added to children.
                    right.configure(spec, t6, link.curve.end.x, link.curve.end.y,
                            link.curve.end.z, (float)1.0, birth + 1);
                    children.add(right);
                }
            }
        }

        /**
         * Bounds only widen, so adding the own curve before or after the children gives the same
         * box.
         */
        @Override
        public void expandBounds(BoundingBox bounds) {
            includeCurve(shell.curve, bounds);
            super.expandBounds(bounds);
        }

        @Override
        public void draw(GL_Wrapper gl, Flowers visual, float t) {
            // Profiling covers only this twig's own curve; the children are drawn after the stop.
            Profile.start(5, "Twig");
            float[] mr = GL_Matrix.identity();
            float[] mv = GL_Matrix.multiply(visual.viewMatrix, mr);

            // Time since birth, clamped by 0 and 1, becomes the fade factor passed as the last
            // drawCurve argument.
            float op = MyMath.clamp(0, 1, t - birth);
            visual.bezierShape.drawCurve(gl, shell.curve.start, shell.curve.control1,
                    shell.curve.control2, shell.curve.end, thickness, detail,
                    opacity, mv, 0, 10.0f, visual.fboIds[0], colour, transform, 1, op);
            Profile.stop(5, "Twig");
            super.draw(gl, visual, t);
        }
    }

    /**
     * Leaves on twigs and around the base of the plant.
     */
    static public class Leaf extends Node {

        /**
         * Heading in radians, used both for the shell and for the rotation in transform3.
         */
        float angle;
        float size3;
        float[] position = new float[3];
        float[] projected = new float[3];
        /**
         * Per-leaf placement matrix, built at the end of configure from position, size3 and the
         * leaf pivot.
         */
        float[] transform3;

        Shell shell = new Shell();

        /**
         * t is the heading and scale multiplies the widths. twist multiplies both random
         * deviations, so a twist of 0 makes all three segment headings equal t and gives a
         * straight leaf.
         */
        public void configure(PSpec spec, float t, float x, float y, float z,
                              float scale, float twist, float birth) {
            thickness = 1.0f;
            detail = 5.0f;
            colour = spec.colourLight;
            initColours(this);
            this.birth = birth;
            this.spec = spec;
            position[0] = x;
            position[1] = y;
            position[2] = z;
            angle = t;
            size3 = spec.petalScaleAlt * scale;
            // The size is up to π/12, and nextInt(2) * 2 - 1 picks a sign of -1 or +1.
            double tilt = random.nextDouble() * (Math.PI / 12) * (random.nextInt(2) * 2 - 1); // tilt with some randomness
            // Up to π/6 either way, scaled by twist.
            float t4 = (float)(t + random.nextFloat() * (Math.PI / 6) * (random.nextInt(2) * 2 - 1) * twist); // twist with some randomness
            // Segment lengths come unscaled from segmentsA to segmentsC; only the three widths
            // follow scale.
            shell.build(spec.segmentsA, spec.segmentsB, spec.segmentsC,
                    t, (float)(tilt * twist + t), t4, x, y, spec.dropRate * scale, spec.dropRateAlt * scale, spec.wiggle * scale, false, z);

            thickness = 0.1f;
            detail = random.nextFloat() * spec.segmentsA * 0.3f;
            size3 = scale;

            // Rotates about the z axis by -angle - 5π/4, using leafU and leafV as the pivot point.
            float[] mt = GL_Matrix.translate(GL_Matrix.rotate(GL_Matrix.translate(GL_Matrix.identity(),
                    -spec.leafU, -spec.leafV, 0), (float)(-angle - 5 * Math.PI / 4), 0,0,1), spec.leafU, spec.leafV, 0);

            // Order of composition: place at the scaled position, scale by 0.3 * size3, then apply
            // the offset and the pivot rotation.
            transform3 = GL_Matrix.identity();
            transform3 = GL_Matrix.translate(transform3, position[0] * positionScale, position[1] * -positionScale, position[2]);
            transform3 = GL_Matrix.scale(transform3, size3 * 0.3f, size3 * 0.3f, 1);
            transform3 = GL_Matrix.translate(transform3, spec.leafU, spec.leafV, 0);
            transform3 = GL_Matrix.multiply(transform3, mt);
        }

        @Override
        public void expandBounds(BoundingBox bounds) {
            includeCurve(shell.curve, bounds);
            super.expandBounds(bounds);
        }

        /**
         * Leaves use a fixed factor of 1 instead of fading from birth.
         */
        @Override
        public void draw(GL_Wrapper gl, Flowers visual, float t) {

            float[] mr = GL_Matrix.identity();
            float[] mv = GL_Matrix.multiply(visual.viewMatrix, mr);
            float op = MyMath.clamp(0, 1, 1);
            visual.bezierShape.drawCurve(gl, shell.curve.start, shell.curve.control1,
                    shell.curve.control2, shell.curve.end, thickness, detail,
                    opacity, mv, 0, 10f, visual.fboIds[0], colour, transform, 1, op);
            super.draw(gl, visual, t);
            drawCount++;
            Profile.stop(4, "Leaf");
        }

        /**
         * Maps the curve's bounding box onto the range -1 to 1 on each axis. For example, x bounds
         * 10 to 30 give size 20 and centre 20, so x = 30 maps to (30 - 20) / 10 = 1. The curve
         * must have non-zero width and height.
         */
        @Override
        public void project(GL_Wrapper gl, Flowers visual, float currentTime) {
            float[] mr = GL_Matrix.identity();
            shell.curve.updateBounds(detail);
            BoundingBox clip = shell.curve.bounds;
            Vector2f scale = clip.getSize();
            Vector2f bias = clip.getCenter();

            // map into the bounds of the curve
            float[] mv = GL_Matrix.translate(GL_Matrix.scale(mr, 2 / scale.x, 2 / scale.y, 1),
                    -bias.x, -bias.y, 0);
            // Applied in place, so each call transforms the result of the previous call again.
            projected[0] = (projected[0] - bias.x) / (scale.x / 2);
            projected[1] = (projected[1] - bias.y) / (scale.y / 2);
            System.out.println(projected[0] + " " + projected[1]);
            MyMath.clamp(0, 1, currentTime - birth);
            visual.bezierShape.drawCurve(gl, shell.curve.start, shell.curve.control1,
                    shell.curve.control2, shell.curve.end, thickness, detail,
                    opacity, mv, 0, 10.0f, visual.fboIds[0], colour, transform, 1, 1);
            super.project(gl, visual, currentTime);
        }
    }

    /**
     * A node whose curve is filled directly rather than through a configure method; it is drawn
     * with the view matrix unchanged.
     */
    static public class Stalk extends Node {

        Bezier3D curve = new Bezier3D();

        @Override
        public void expandBounds(BoundingBox bounds) {
            includeCurve(curve, bounds);
            super.expandBounds(bounds);
        }

        @Override
        public void draw(GL_Wrapper gl, Flowers visual, float t) {
            // Fades in from birth like Twig does.
            float op = MyMath.clamp(0, 1, t - birth);
            visual.bezierShape.drawCurve(gl, curve.start, curve.control1,
                    curve.control2, curve.end, thickness, detail,
                    opacity, visual.viewMatrix, 0, 10.0f, visual.fboIds[0], colour, transform, 1, op);
            super.draw(gl, visual, t);
        }
    }

    /**
     * Groups petals around one point and draws nothing of its own; its shell is never built.
     */
    static public class Flower extends Node {

        float angle;
        float size2;
        float[] position = new float[3];
        float[] anchor = new float[3];

        float[] transform2;

        Shell shell = new Shell();

        /**
         * Adds one petal per petalOffsets entry, at angle plus that offset. cos(offset) narrows
         * petals turned away, and 2 * offset / petalAngle sets the curl. For example, an offset of
         * half of petalAngle gives radial 1, which bends the petal's later headings by π/6 and
         * π/2.
         */
        public void configure(PSpec spec, float angle, float x, float y, float z, float size, float birth) {
            this.spec = spec;
            position[0] = x;
            position[1] = y;
            position[2] = z;
            this.angle = angle;
            size2 = spec.petalScaleAlt * size;
            for(float petalAngle : spec.petalOffsets) {
                Petal petal = new Petal();
                float height = (float)Math.cos(petalAngle);
                float radial = (petalAngle * 2.0f / spec.petalAngle);
                petal.configure(spec, angle + petalAngle, x, y, z, height, radial,
                        spec.petalScaleAlt * size, birth);
                children.add(petal);
            }

            // Rotates about the z axis by -angle - π/4, using petalU and petalV as the pivot
            // point.
            float[] mt = GL_Matrix.translate(GL_Matrix.rotate(GL_Matrix.translate(GL_Matrix.identity(),
                    -spec.petalU, -spec.petalV, 0), (float)(-this.angle- Math.PI/4), 0,0,1), spec.petalU, spec.petalV, 0);

            transform2 = GL_Matrix.identity();
            transform2 = GL_Matrix.translate(transform2, position[0] * positionScale, position[1] * -positionScale, position[2]);
            // Flowers scale by 0.1 * size, where leaves use 0.3.
            transform2 = GL_Matrix.scale(transform2, size * 0.1f, size * 0.1f, 1);
            transform2 = GL_Matrix.translate(transform2, spec.petalU, spec.petalV, 0);
            transform2 = GL_Matrix.multiply(transform2, mt);
        }

        /**
         * Only children contribute, since the flower's own shell has no curve.
         */
        @Override
        public void expandBounds(BoundingBox bounds) {
            super.expandBounds(bounds);
        }

        @Override
        public void draw(GL_Wrapper gl, Flowers visual, float t) {
            super.draw(gl, visual, t);
        }
    }

    /**
     * One petal curve, started at the flower's centre point.
     */
    static public class Petal extends Node {

        Shell shell = new Shell();
        float[] position = new float[3];

        /**
         * scaleVert scales the middle and tip widths, and a zero base width makes the petal
         * pointed at its root. spec.hasLeaves is passed as trin, which sets the outline's tip
         * handle.
         */
        public void configure(PSpec spec, float t, float x, float y, float z,
                              float scaleVert, float scale, float size, float birth) {
            thickness = 1.0f;
            detail = 5.0f;
            colour = spec.tipColour;
            initColours(this);
            this.birth = birth;
            this.spec = spec;
            position[0] = x;
            position[1] = y;
            position[2] = z;
            shell.build(spec.petalScale[0] * size, spec.petalScale[1] * size, spec.petalScale[2] * size,
                    t, (float)(t - scale * Math.PI / 6), (float)(t - scale * Math.PI / 2),
                    x, y, 0, spec.leafScale[0] * scaleVert * size, spec.leafScale[1] * scaleVert * size,
                    spec.hasLeaves, z);
        }

        @Override
        public void expandBounds(BoundingBox bounds) {
            includeCurve(shell.curve, bounds);
            super.expandBounds(bounds);
        }

        @Override
        public void draw(GL_Wrapper gl, Flowers visual, float t) {

            float[] mr = GL_Matrix.identity();
            float[] mv = GL_Matrix.multiply(visual.viewMatrix, mr);
            // Petals ignore birth and draw at a factor of 1.
            float op = MyMath.clamp(0, 1, 1);
            visual.bezierShape.drawCurve(gl, shell.curve.start, shell.curve.control1,
                    shell.curve.control2, shell.curve.end, thickness, detail,
                    opacity, mv, 0, 10f, visual.fboIds[0], colour, transform, 1, op);
            super.draw(gl, visual, t);
        }

        /**
         * Uses the same mapping as Leaf.project, but remaps position in place on each call.
         */
        @Override
        public void project(GL_Wrapper gl, Flowers visual, float currentTime) {
            float[] mr = GL_Matrix.identity();
            shell.curve.updateBounds(detail);
            BoundingBox clip = shell.curve.bounds;
            Vector2f scale = clip.getSize();
            Vector2f bias = clip.getCenter();

            // map into the bounds of the curve
            float[] mv = GL_Matrix.translate(GL_Matrix.scale(mr, 2 / scale.x, 2 / scale.y, 1),
                    -bias.x, -bias.y, 0);
            position[0] = (position[0] - bias.x) / (scale.x / 2);
            position[1] = (position[1] - bias.y) / (scale.y / 2);
            MyMath.clamp(0, 1, currentTime - birth);
            visual.bezierShape.drawCurve(gl, shell.curve.start, shell.curve.control1,
                    shell.curve.control2, shell.curve.end, thickness, detail,
                    opacity, mv, 0, 10.0f, visual.fboIds[0], colour, transform, 1, 1);
            super.project(gl, visual, currentTime);
        }
    }

    /**
     * Fills four RGBA rows from colour: lighter by 0.3, the base, darker by 0.2, and a tint of
     * +0.3 red, -0.3 green and +0.1 blue, each with alpha 1. Values are not clamped; for example,
     * colour (0.9, 0.5, 0.1) gives a first row of (1.2, 0.8, 0.4).
     */
    public static void initColours(Node target) {
        target.transform = new float[16];
        target.transform[0] = target.colour[0] + 0.3f;
        target.transform[1] = target.colour[1] + 0.3f;
        target.transform[2] = target.colour[2] + 0.3f;
        target.transform[3] = 1.0f;
        target.transform[4] = target.colour[0] + 0.0f;
        target.transform[5] = target.colour[1] + 0.0f;
        target.transform[6] = target.colour[2] + 0.0f;
        target.transform[7] = 1.0f;
        target.transform[8] = target.colour[0] - 0.2f;
        target.transform[9] = target.colour[1] - 0.2f;
        target.transform[10] = target.colour[2] - 0.2f;
        target.transform[11] = 1.0f;
        target.transform[12] = target.colour[0] + 0.3f;
        target.transform[13] = target.colour[1] - 0.3f;
        target.transform[14] = target.colour[2] + 0.1f;
        target.transform[15] = 1.0f;
    }

    public static Plant createPlant(PSpec spec, float x, float y, float z, float birth) {
        Plant plant = new Plant();
        plant.spec = spec;
        plant.generation = random.nextInt(5) + 1;
        plant.birth = birth;
        plant.size = 5;
        // The origin's x is random within ±2 and independent of the x argument, which places the
        // twigs.
        plant.origin = new float[]{random.nextFloat() * 4 - 2, 0, z};
        // Normalized below, so the pivot ends with unit length.
        plant.pivot = new Vector3f(random.nextFloat() - 0.5f, random.nextFloat() + 1, random.nextFloat());
        // Thickness stays under 0.001, and detail is twice that.
        plant.thickness = random.nextFloat() * 0.001f;
        plant.detail = plant.thickness * 2;
        plant.scale = random.nextFloat() + 0.5f;
        plant.pivot.normalize();
        plant.colour = Colours.randomColour();
        plant.generation = random.nextInt(5) + 1;
        // With generation 1 to 5, offset runs from 2 down to -2.
        plant.offset = -plant.generation + 3;
        plant.depth = 0;

        // Create the twigs
        for(int i=0; i< plant.spec.branchCount; i++) {
            // Every root twig starts at (x, y, z), with a heading within ±petalCount degrees and a
            // scale from 0.7 to 1.0.
            int deg = randomInt(-spec.petalCount, spec.petalCount + 1);
            Twig twig = new Twig();
            twig.configure(spec, random.nextFloat() * 0.3f + 0.7f, deg, x, y, z,
                    0, spec.layerCount, birth);
            plant.children.add(twig);
        }

        // Add leaves around the base
        if(spec.hasFlower) {
            // stemLength is truncated to give the number of base leaves.
            float[] stems = sortedAngles((int) spec.stemLength);
            for(int i=0; i< spec.stemLength; i++) {
                // Determine rotation
                double t = toRadians(stems[i]);
                // cos(t) sets the leaf heading in whole degrees and is also passed as the leaf's
                // twist, while sin(t) sets its scale. For example, 0° gives heading stemWidth,
                // twist 1 and scale 0.2; 90° gives heading 0, twist about 0 and scale 1.0.
                int deg = (int)(spec.stemWidth * (float)Math.cos(t));
                float scaleVert = (float)Math.cos(t);
                random.nextFloat();
                float scale = (float)(Math.sin(t) * 0.8f + 0.2f);
                Leaf stalk = new Leaf();
                // Base leaves all share birth 1, whatever the plant's birth.
                stalk.configure(spec, toRadians(deg), x, y, z, scale, scaleVert, 1);
                plant.children.add(stalk);
            }
        }

        return plant;
    }

    /**
     * Generate evenly spaced, sorted angles in degrees, all shifted by one random offset.
     * @param n Number of angles.
     * @return Array of sorted angles.
     */
    public static float[] sortedAngles(int n) {
        float[] angles = new float[n];
        // Offset ranges over 0 to 29 degrees.
        int offset = randomInt(0, 30);
        for(int i=0; i< n; i++) {
            // Integer division truncates; for example, n = 7 and offset 10 give 10, 61, 112, 164,
            // 215, 267 and 318. n = 0 gives an empty array.
            angles[i] = i * 360 / n + offset;
        }
        Arrays.sort(angles);
        return angles;
    }
}
