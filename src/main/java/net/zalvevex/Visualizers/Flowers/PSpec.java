/*
 * Rolls a random set of plant parameters scaled to a viewport height: stem colours and gradient,
 * segment counts, offsets, branching, petal and leaf layout, and tip colours. It then renders a
 * sample petal and leaf into two 128 by 128 textures. The constructor does everything in order
 * because later choices depend on earlier ones: the flower flag sets the stem ranges, a single
 * branch overrides petal count and branch length, and the arrangement limits petal length.
 * randomInt, chance and symmetricOffsets are the helpers it draws on, and release deletes the two
 * textures when the caller is done.
 */
package net.zalvevex.Visualizers.Flowers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import net.zalvevex.commonProgram.Colours;
import net.zalvevex.specificProgram.GL_Wrapper;

public class PSpec {
    public float offsetA = 0;
    public float offsetB = 0;
    public float offsetC = 0;
    public LinearGradient gradient = null;
    Random random = new Random();
    public boolean hasFlower;
    public float[] colourLight;
    public float[] colourDark;
    public float stemLength;
    public float stemWidth;
    public int segmentsA;
    public int segmentsB;
    public int segmentsC;
    public float dropRate;
    public float dropRateAlt;
    public float wiggle;
    public float[] leafCounts;
    public float growthRate;
    public int branchCount;
    public int petalCount;
    public int branchSegments[];
    public int branchLength;
    public int branchLengthAlt;
    public int branchLengthExtra;
    public int layerCount;
    public float[] tipColour;
    public float[] tipColourAlt;
    public FL_ARRANGE arrangement;
    public float radiusMin;
    public float angleRadians;
    public float spread;
    public float tilt;
    public float droop;
    public boolean hasSpikes;
    public float phase;
    public float[] lightDirection;
    public float[] petalScale;
    public float[] leafScale;
    public boolean hasLeaves;
    public float petalLength;
    public float petalAngle;
    public boolean isDoubled;
    public float[] petalOffsets;
    public float petalScaleAlt;
    public Fbo.TextureData petalTexture;
    public float petalU;
    public float petalV;
    public Fbo.TextureData leafTexture;
    public float leafU;
    public float leafV;


    public PSpec(int seed, int viewportHeight, GL_Wrapper gl_wrapper, Fbo fbo, Flowers r) {
        // A flower is rolled for 25% of specs and selects the larger stem ranges below.
        if (random.nextFloat() < 0.25) {
            hasFlower = true;
        }
        // Both stem colours share their first two colour arguments; the dark colour's third
        // argument is 0.3 times the light one's, which lies in 0.3..0.7.
        float l = random.nextFloat() * 0.4f + 0.3f;
        float s = random.nextFloat() * 0.2f + 0.2f;
        colourLight = Colours.fromHsv(s, 1, l);
        colourDark = Colours.fromHsv(s, 1, l * 0.3f);
        // A vertical gradient from the light colour at 0 to the dark colour at 1, both stops with
        // opacity 0.
        gradient = new LinearGradient(0, 0, 0, 1);
        gradient.addStop(0, colourLight, 0);
        gradient.addStop(1, colourDark, 0);
        float stemSegmentsLow;
        float stemSegmentsHigh;
        float dropLow;
        float dropHigh;
        float wiggleLow;
        float wiggleHigh;
        if (hasFlower) {
            // For a viewport height of 800, this branch gives segments of 32..239, dropRate 1..12,
            // dropRateAlt 8..39 and wiggle 6..78.
            stemLength = randomInt(6, 30);
            stemWidth = randomInt(20, 80);
            stemSegmentsLow = viewportHeight * 0.04f;
            stemSegmentsHigh = viewportHeight * 0.3f;
            segmentsA = randomInt(stemSegmentsLow, stemSegmentsHigh);
            segmentsB = randomInt(stemSegmentsLow, stemSegmentsHigh);
            segmentsC = randomInt(stemSegmentsLow, stemSegmentsHigh);
            dropHigh = viewportHeight / 60f;
            dropLow = 1;
            dropRate = randomInt(dropLow, dropHigh);
            dropHigh = viewportHeight / 20f;
            dropLow = viewportHeight / 100f;
            dropRateAlt = randomInt(dropLow, dropHigh);
            wiggleLow = viewportHeight / 120f;
            wiggleHigh = viewportHeight / 10f;
            wiggle = randomInt(wiggleLow, wiggleHigh);
        } else {
            // Without a flower, dropRate is 0 and the stem ranges are smaller. At height 800,
            // segments are 12..79, dropRateAlt 4..27 and wiggle 4..35.
            stemSegmentsLow = viewportHeight * 0.015f;
            stemSegmentsHigh = viewportHeight * 0.1f;
            segmentsA = randomInt(stemSegmentsLow, stemSegmentsHigh);
            segmentsB = randomInt(stemSegmentsLow, stemSegmentsHigh);
            segmentsC = randomInt(stemSegmentsLow, stemSegmentsHigh);
            wiggleLow = viewportHeight * 0.005f;
            wiggleHigh = viewportHeight * 0.045f;
            dropRate = 0;
            dropHigh = viewportHeight * 0.035f;
            dropRateAlt = randomInt(wiggleLow, dropHigh);
            wiggle = randomInt(wiggleLow, wiggleHigh);
        }
        float segmentSum = segmentsA + segmentsB + segmentsC;
        int leafCount = randomInt(5, 60);
        // The second leaf count is the first plus 0..29, so it is never smaller.
        leafCounts = new float[]{
                leafCount,
                leafCount + randomInt(0, 30)
        };
        growthRate = 0.03f + random.nextFloat() * 0.03f;
        // Each offset is rolled in h/15..h/3. If their sum falls below 1.2 times the segment sum,
        // all three are scaled by one factor so the sum equals that minimum and their ratios stay
        // the same; a sum of 100 against 100 segments is scaled by 1.2.
        offsetA = randomInt(viewportHeight / 15f, viewportHeight / 3f);
        offsetB = randomInt(viewportHeight / 15f, viewportHeight / 3f);
        offsetC = randomInt(viewportHeight / 15f, viewportHeight / 3f);
        float offsetSum = offsetA + offsetB + offsetC;
        float minOffset = segmentSum * 1.2f;
        if (offsetSum < minOffset) {
            float diff = minOffset / offsetSum;
            offsetA *= diff;
            offsetB *= diff;
            offsetC *= diff;
        }
        // Four in five specs get a single branch; the rest get 3..9.
        if (random.nextInt(5) < 4) {
            branchCount = 1;
        } else {
            branchCount = randomInt(3, 10);
        }
        petalCount = randomInt(20, 60);
        int branchSegmentCount = randomInt(5, 60);
        branchSegments = new int[]{
                branchSegmentCount,
                branchSegmentCount + randomInt(1, 60)
        };
        branchLength = randomInt(10, 60);
        if (random.nextBoolean()) {
            branchLengthAlt = randomInt(10, 60);
        } else {
            branchLengthExtra = randomInt(1, 60);
        }
        // A single branch overrides the petal count to 1..4 and the branch length to 0..9.
        if (branchCount == 1) {
            petalCount = randomInt(1, 5);
            branchLength = randomInt(0, 10);
        }
        // One layer, or two with a 20% chance.
        layerCount = 1 + (chance(0.2f) ? 1 : 0);
        float h = -1;
        while (h == -1 || (h > 0.2f && h < 0.4f)) h = random.nextFloat();
        float s2 = 0;
        float l2 = 0;
        // One in five tips is pale, with a second argument of 0..0.4 instead of 0.6..1. The third
        // argument is 0.8..1 either way, and the alternate tip scales it by 0.4..0.8.
        if (chance(0.2f)) {
            s2 = (random.nextFloat() * 0.4f);
            l2 = random.nextFloat() * 0.2f + 0.8f;
        } else {
            s2 = (random.nextFloat() * 0.4f + 0.6f);
            l2 = random.nextFloat() * 0.2f + 0.8f;
        }
        tipColour = Colours.fromHsv(h, s2, l2);
        tipColourAlt = Colours.fromHsv(h, s2, l2 * (random.nextFloat() * 0.4f + 0.4f));

        float leHigh = 6;
        float leLow = 0;
        // nextInt(6) yields 0..5.
        float arrangeRoll = random.nextInt((int) (leHigh - leLow));
        // 0-2 SIMPLE, 3 SPIKE, 5 BOQ; 4 leaves the arrangement unset
        if (arrangeRoll < 3) {
            arrangement = FL_ARRANGE.SIMPLE;
        } else if (arrangeRoll < 4) {
            arrangement = FL_ARRANGE.SPIKE;
        } else if (arrangeRoll == 5) {
            arrangement = FL_ARRANGE.BOQ;
        }
        // At height 800, radiusMin is 16..31 and spread is 8..15.
        radiusMin = randomInt(viewportHeight * 0.02f, viewportHeight * 0.04f);
        // 10..119 whole degrees, converted to radians.
        angleRadians = (float) (randomInt(10, 120) * Math.PI / 180);
        spread = (randomInt(viewportHeight * 0.01f, viewportHeight * 0.02f));
        tilt = randomInt(5, 15);
        // Between π/6 and 2π/3 radians.
        droop = (float) (Math.PI / 6 + random.nextFloat() * (Math.PI / 2));
        hasSpikes = chance(0.2f);
        phase = random.nextFloat();
        // One value per unit of tilt (5..14 in all), spread symmetrically within droop and
        // reversed half the time.
        lightDirection = symmetricOffsets(tilt, droop, chance(0.5f));
        petalScale = new float[]{
                randomInt(2, 15),
                randomInt(2, 15),
                randomInt(2, 15)
        };
        leafScale = new float[]{
                randomInt(2, 20),
                randomInt(2, 20)
        };
        hasLeaves = chance(0.3f);
        petalLength = randomInt(1, 8);
        // Any arrangement other than SIMPLE, including the unset case, limits petals to 1..2.
        if (arrangement != FL_ARRANGE.SIMPLE) {
            petalLength = randomInt(1, 3);
        }

        // petalAngle is rolled in 0.3π..π. With fewer than four petals, an angle above π/2 is
        // halved, so 0.8π becomes 0.4π.
        petalAngle = (float) (Math.PI * (0.3f + random.nextFloat() * 0.7f));
        if (petalLength < 4) {
            if (petalAngle > Math.PI / 2) {
                petalAngle /= 2;
            }
        }
        isDoubled = chance(0.5f);
        // One offset per petal, spread over petalAngle.
        petalOffsets = symmetricOffsets(petalLength, petalAngle, isDoubled);
        petalScaleAlt = arrangement != FL_ARRANGE.SIMPLE ? 0.5f : 1;
        // Renders one sample flower into a 128 by 128 texture and keeps its first child's
        // position, cast to a Petal, as petalU and petalV. The leaf below is handled the same way
        // but reads its projected coordinates.
        petalTexture = new Fbo.TextureData();
        petalTexture.allocate(gl_wrapper, 128, 128);
        fbo.renderTo(gl_wrapper, petalTexture);
        PlantGenerator.Flower flower = new PlantGenerator.Flower();
        flower.configure(this, 45, 0, 0, 0, 1, 0);
        flower.project(gl_wrapper, r, 1);
        PlantGenerator.Petal petal = (PlantGenerator.Petal) flower.children.get(0);
        petalU = petal.position[0];
        petalV = petal.position[1];
        leafTexture = new Fbo.TextureData();
        leafTexture.allocate(gl_wrapper, 128, 128);
        fbo.renderTo(gl_wrapper, leafTexture);
        PlantGenerator.Leaf leaf = new PlantGenerator.Leaf();
        leaf.configure(this, 45, 0, 0, 0, 1, 2, 0);
        leaf.project(gl_wrapper, r, 1);
        leafU = leaf.projected[0];
        leafV = leaf.projected[1];
    }

    /**
     * Adds nextInt of the truncated width to min and truncates again, so max itself is never
     * returned and a fractional min can yield one below it; randomInt(6.67, 80) gives 6..78. The
     * width must truncate to at least 1, since nextInt throws IllegalArgumentException otherwise.
     */
    public int randomInt(float min, float max) {
        return (int) ((min + random.nextInt((int) (max - min))));
    }

    /**
     * Deletes the two textures created by the constructor.
     */
    public void release(GL_Wrapper gl_wrapper) {
        gl_wrapper.deleteTextures(1, petalTexture.textureHandle, 0);
        gl_wrapper.deleteTextures(1, leafTexture.textureHandle, 0);
    }

    /**
     * True with probability l, for l in 0..1.
     */
    public boolean chance(float l) {
        return random.nextFloat() < l;
    }

    /**
     * Produces floor(amount / 2) pairs of opposite values, innermost pair first, plus a trailing 0
     * when amount is odd, so an integer amount gives that many values. For amount 4 and max 1:
     * step 0.25 and offset 0.125 give 0.125, -0.125, 0.375, -0.375. For amount 5: step 0.2 and
     * offset 0.2 give 0.1, -0.1, 0.3, -0.3, 0. reverse flips the whole order.
     */
    public float[] symmetricOffsets(float amount, float max, boolean reverse) {
        int count = (int) Math.floor(amount / 2);
        float stepBase = max / amount;
        float offset = (amount % 2);
        if (offset == 1) {
            offset = stepBase;
        } else {
            offset = stepBase / 2;
        }
        ArrayList<Float> array = new ArrayList<>();
        for (int i = count - 1; i >= 0; i--) {
            float calc = (max / 2) - (stepBase * i) - offset;
            array.add(calc);
            array.add(-calc);
        }
        if ((amount % 2) == 1) {
            array.add(0f);
        }
        if (reverse) Collections.reverse(array);
        float[] finalArray=new float[array.size()];
        for (int i = 0; i < array.size(); i++) {
            finalArray[i]=array.get(i);
        }
        return finalArray;
    }

    /**
     * Petal arrangement chosen in the constructor; anything other than SIMPLE shortens the petals
     * and sets petalScaleAlt to 0.5.
     */
    enum FL_ARRANGE {
        SIMPLE, SPIKE, BOQ
    }
}
