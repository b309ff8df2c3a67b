/*
 * Builds a grid of vertices over -1..1 and, each frame, computes a warped coordinate for each
 * vertex into outX and outY. initVerts must run first: it creates every Vert and VertInfo and
 * seeds them from a WarpState. warpFrame then lets the state update once. For each vertex it lets
 * applyToVert adjust the vertex, then applies zoom, decay toward a centre, four wave wobbles,
 * rotation about the centre, an offset and an output scale.
 */
package net.zalvevex.Visualizers.Warp;

import net.zalvevex.commonProgram.AudioLab_Scene;

public class Warp {

    int width = 512;
    int height = 512;

    /**
     * Cell counts. Each axis has one more vertex than cells, so 8 by 8 cells give 9 by 9 = 81
     * vertices, stored row by row at index (columns + 1) * row + column.
     */
    int columns = 8;
    int rows = 8;

    Vert verts[] = new Vert[(columns + 1) * (rows + 1)];
    VertInfo vertInfos[] = new VertInfo[(columns + 1) * (rows + 1)];

    float sampleScaleX = 1.0f;
    float sampleScaleY = 1.0f;

    /**
     * Applied about 0.5 to the final coordinate as (v - 0.5) * scale + 0.5. A scale of 1 leaves it
     * unchanged and 2 doubles its distance from 0.5.
     */
    float outputScaleX = 1.0f;
    float outputScaleY = 1.0f;

    public static class VertInfo {
        float sampleX;
        float sampleY;
    }

    public static class Vert {
        public float x;
        public float y;
        public float radius;
        public float angle;
        float outX;
        float outY;
        short flag;

        public float decayX;
        public float decayY;
        public float centreX;
        public float centreY;
        public float rotation;

        public int column;
        public int row;

        public float offsetX;
        public float offsetY;

        public float zoom = 1.0f;

        public float spin;
    }

    public static class Digiscape extends Vert {
    }

    public Warp() {
    }

    public void initVerts(WarpState state) {
        int i;
        int j;

        // Row-major order: with 8 columns, vertex (i=3, j=2) is at index 9 * 2 + 3 = 21. i * 2 /
        // columns - 1 spreads x over -1..1, so i = 0, 4 and 8 give -1, 0 and 1; y does the same
        // for rows.
        for (j = 0; j <= rows; j++) {
            for (i = 0; i <= columns; i++) {
                verts[(columns + 1) * j + i] = new Digiscape();
                Vert curVert = verts[(columns + 1) * j + i];
                curVert.x = (float) i * 2f / columns - 1f;
                curVert.y = (float) j * 2f / rows - 1f;
                curVert.radius = (float) Math.sqrt(curVert.x * curVert.x + curVert.y * curVert.y);
                curVert.angle = (float) Math.atan2(curVert.y, curVert.x);
                curVert.decayX = state.decayX;
                curVert.decayY = state.decayY;
                curVert.zoom = state.zoom;
                curVert.column = i;
                curVert.row = j;
                curVert.centreX = state.centreX;
                curVert.centreY = state.centreY;
                curVert.rotation = state.rotation;
                vertInfos[(columns + 1) * j + i] = new VertInfo();
            }
        }
    }

    /**
     * Requires initVerts to have filled verts and vertInfos; otherwise the per-vertex reads throw
     * NullPointerException. elapsedFraction drives both the wave time t and the blend amount.
     */
    public void warpFrame(AudioLab_Scene scene, WarpVisualizer visualizer, WarpState firstState, WarpState nextState, float elapsedFraction) {
        float t = firstState.timeBase * elapsedFraction;

        float blendRegionPercent = firstState.blendedAmount.valueAt(elapsedFraction);

        // Reciprocal of the blend amount, used to scale the wave phases. A value of 0.5 doubles
        // how fast the wobble varies across the grid, and 1 leaves it as it is.
        float sqrt_blendRegionPercent = 1.0f / blendRegionPercent;

        // time-varying frequencies of the four wobble waves
        float[] waveWeights = {
                (float) (Math.cos(1.413f * t + 10.0f) * 4.0 + 11.680000305175781),
                (float) (Math.cos(1.113f * t + 7.0f) * 3.0 + 8.770000457763672),
                (float) (Math.cos(1.233f * t + 3.0f) * 3.0 + 10.539999961853027),
                (float) (Math.cos(0.933f * t + 5.0f) * 4.0 + 11.489999771118164)};

        int sizeX = width;
        int sizeY = height;

        // Runs once per frame, before any vertex is computed; WarpState's own updateFrame does
        // nothing.
        firstState.updateFrame(scene, visualizer, elapsedFraction);

        int countOfWarpProgramsToRunAndBlend = 1;
        for (int b = 0; b < countOfWarpProgramsToRunAndBlend; b++) {
            WarpState curState = firstState;
            if (b == 1) {
                curState = nextState;
            }

            float curr_mv_x = curState.zoom;
            float curr_mv_y = curState.gamma;
            float curr_mv_dx = curState.rotation;
            float curr_mv_dy = curState.wobble;
            float curr_mv_cx = curState.centreX;
            float curr_mv_cy = curState.centreY;
            float curr_mv_sx = curState.spin;
            float curr_mv_sy = curState.drift;
            float curr_decay = curState.decayX;
            float curr_decay_2 = curState.decayY;
            int nVert = 0;

            for (int j = 0; j <= rows; j++) {
                for (int i = 0; i <= columns; i++) {
                    // With the grid on, the state is given this vertex's position in 0..1 space
                    // for applyToVert to read. V is flipped, so y = 1 maps to 0. The current
                    // parameters are also copied into the prev fields, and the gamma, wobble and
                    // centre locals are then taken from those copies.
                    if (curState.useGrid) {
                        curState.sampleU = verts[nVert].x * 0.5f * sampleScaleX + 0.5f;
                        curState.sampleV = verts[nVert].y * -0.5f * sampleScaleY + 0.5f;
                        curState.vertexU = vertInfos[nVert].sampleX;
                        curState.vertexV = vertInfos[nVert].sampleY;
                        curState.prevZoom = curState.zoom;
                        curState.prevGamma = curState.gamma;
                        curState.prevRotation = curState.rotation;
                        curState.prevWobble = curState.wobble;
                        curState.prevCentreX = curState.centreX;
                        curState.prevCentreY = curState.centreY;
                        curState.prevSpin = curState.spin;
                        curState.prevDrift = curState.drift;
                        curState.prevDecayX = curState.decayX;
                        curState.prevDecayY = curState.decayY;
                        curr_mv_y = curState.prevGamma;
                        curr_mv_dy = curState.prevWobble;
                        curr_mv_cx = curState.prevCentreX;
                        curr_mv_cy = curState.prevCentreY;
                    }

                    // Seeds the Vert with the state's centre and rotation so applyToVert can read
                    // or replace them; the values read back below are whatever it leaves.
                    verts[nVert].centreX = curState.centreX;
                    verts[nVert].centreY = curState.centreY;
                    verts[nVert].rotation = curState.rotation;

                    firstState.applyToVert(verts[nVert], firstState, scene, elapsedFraction);

                    float offsetX = verts[nVert].offsetX;
                    float offsetY = verts[nVert].offsetY;
                    float decayX = verts[nVert].decayX;
                    float decayY = verts[nVert].decayY;
                    float zoomFactor = verts[nVert].zoom;
                    float rot = verts[nVert].rotation;

                    // Zoom is raised to gamma^(2 * sampleX - 1) and inverted. With gamma 1 the
                    // exponent is 1, so a zoom of 1.001 gives a factor of about 0.999. With gamma
                    // 2 and sampleX 0 the exponent is 2^-1 = 0.5.
                    zoomFactor = 1.0f / (float) Math.pow(zoomFactor, Math.pow(curr_mv_y, vertInfos[nVert].sampleX * 2.0f - 1.0f));

                    // Maps the grid position into 0..1 space, scaled by the zoom factor: x = 0
                    // gives 0.5, and x = 1 with a factor of 1 gives 1.
                    float fx = verts[nVert].x * sampleScaleX * 0.5f * zoomFactor + 0.5f;
                    float fy = verts[nVert].y * sampleScaleY * zoomFactor / 2.0f + 0.5f;

                    // Amplitude of all four wave terms; a wobble of 0 removes them.
                    double wobbleAmount = 0.0035f * curr_mv_dy;

                    // apply decay about the centre, then add the wobble waves
                    fx = (float) ((fx - curr_mv_cx) / decayX + curr_mv_cx
                            + Math.sin(0.333f * t + (verts[nVert].x * waveWeights[0] - verts[nVert].y * waveWeights[3]) * sqrt_blendRegionPercent) * wobbleAmount);
                    // A decay of 2 halves the distance to the centre: with centre 0.5, a value of
                    // 0.9 becomes 0.7 before the wave is added.
                    fy = (float) ((fy - curr_mv_cy) / decayY + curr_mv_cy
                            + Math.cos(0.375f * t - (verts[nVert].x * waveWeights[2] + verts[nVert].y * waveWeights[1]) * sqrt_blendRegionPercent) * wobbleAmount);
                    fx = (float) (fx + Math.cos(0.753f * t - (verts[nVert].x * waveWeights[1] - verts[nVert].y * waveWeights[2]) * sqrt_blendRegionPercent) * wobbleAmount);
                    fy = (float) (fy + wobbleAmount * Math.sin(0.825f * t + (verts[nVert].x * waveWeights[0] + verts[nVert].y * waveWeights[3]) * sqrt_blendRegionPercent));

                    // rotate about the centre, then apply the offset and output scale
                    float dx = fx - curr_mv_cx;
                    float dy = fy - curr_mv_cy;
                    double rotation = rot;
                    float cosRot = (float) Math.cos(rotation);
                    float sinRot = (float) Math.sin(rotation);

                    // Rotates (dx, dy) by rot radians about the centre, subtracts the offset and
                    // applies the output scale about 0.5. With rot 0, offset 0 and scale 1, outX
                    // equals fx.
                    verts[nVert].outX = (dx * cosRot - dy * sinRot + curr_mv_cx - offsetX - 0.5f) * outputScaleX + 0.5f;
                    verts[nVert].outY = (dx * sinRot + dy * cosRot + curr_mv_cy - offsetY - 0.5f) * outputScaleY + 0.5f;
                    verts[nVert].flag = -1;

                    nVert++;
                }
            }
        }
    }
}
