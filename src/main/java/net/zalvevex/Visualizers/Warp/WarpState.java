/*
 * Holds the tunable parameters of one warp preset, with their defaults, plus hook methods that are
 * all empty here. Warp.warpFrame calls updateFrame once per frame and applyToVert once per grid
 * vertex. When useGrid is set, it also writes sampleU, sampleV, vertexU, vertexV and the prev
 * fields for each vertex.
 */
package net.zalvevex.Visualizers.Warp;

import java.util.HashMap;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.specificProgram.GL_Wrapper;

public class WarpState {
    /**
     * Copied into each Vert by initVerts; with gamma 1, warpFrame turns 1.001 into a zoom factor
     * of about 0.999.
     */
    public float zoom = 1.001f;
    public float gamma = 1.0f;
    public float rotation = 0.01f;
    public float wobble = 0.0f;
    /**
     * Centre for decay and rotation in Warp's 0..1 space. The default (1, 1) is the point that
     * grid x and y of 1 map to.
     */
    public float centreX = 1.0f;
    public float centreY = 1.0f;
    public float spin = 0.0f;
    public float drift = 0.0f;
    /**
     * Divisors in Warp's decay step, so 1 leaves positions unchanged.
     */
    public float decayX = 1.0f;
    public float decayY = 1.0f;
    public float sampleU;
    public float sampleV;
    public float offsetX = 0.0f;
    public float offsetY = 1.0f;
    public float echoAlpha = 1.0f;
    public float echoZoom = 0.0f;
    public float echoRotation = 0.0f;
    public boolean invertColours = false;
    public float vertexU;
    public float vertexV;
    public float ringWidth = 5.0f;
    public float[] ringColours = Colours.copyOf(Colours.white);
    public boolean ringsEnabled = false;
    public float ringScale = 3.0f;
    public float[] borderColours = Colours.copyOf(Colours.white);
    public float elapsed;
    public float timeBase = 0.0f;
    public boolean blendEnabled;
    public BlendableFloat blendedAmount = new BlendableFloat();
    public boolean enabled = true;
    public boolean useGrid;
    /**
     * Snapshots written by Warp.warpFrame for each grid vertex when useGrid is set.
     */
    public float prevZoom = 1.0f;
    public float prevGamma = 1.0f;
    public float prevRotation = 0.0f;
    public float prevWobble = 1.0f;
    public float prevCentreX = 1.0f;
    public float prevCentreY = 1.0f;
    public float prevDecayX = 1.0f;
    public float prevDecayY = 1.0f;

    HashMap<String, String> settings = new HashMap<>();

    public int frameCount;

    public float prevSpin;

    public float prevDrift;

    public int mode = 0;

    public float intensity;

    /** Read by WarpVisualizer: the graph's placement and line width, and the box outlines. */
    public float translateX, translateY, lineWidth, outerLineWidth, innerLineWidth;
    public boolean outerEnabled, innerEnabled;
    public float[] outerColour, innerColour;
    /** Output scale of the waveform pair in DoubleTrouble's render. */
    public float outputScale = 1.0f;

    /** Preset values the droplets set; nothing reads them. */
    public float limit, phase, echoSpan, echoSpan2, gain, speed, lifeSpan, fadeTime, beatDecay, ambientDecay, limitValue, mirrorLimit;
    public int blendMode, frameOffset;
    public boolean repeat, mirrored, trailing, echoEnabled, blend, clearShapes, wrapEdges, beatSync, ambient, clamped, mirror;
    public float[] tint, baseColour, lightColours, lastColours, tintColour, lastColour;

    /**
     * The blend amount targets 1, the value at which Warp leaves the wave phases unscaled.
     */
    public WarpState() {
        blendedAmount.targetValue = 1.0f;
    }

    public void reset() {

    }

    public void applyToVert(Warp.Vert vert, WarpState state, AudioLab_Scene scene, float elapsedFraction) {

    }
    public void attach(WarpVisualizer warpVisualizer) {
    }

    public void updateFrame(AudioLab_Scene scene, WarpVisualizer visualizer, float elapsedFraction) {
    }

    public void render(GL_Wrapper glWrapper, AudioLab_Scene scene, WarpVisualizer visualizer, float elapsedFraction) {

    }
}
