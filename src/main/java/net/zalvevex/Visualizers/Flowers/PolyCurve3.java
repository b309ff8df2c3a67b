package net.zalvevex.Visualizers.Flowers;

import java.util.ArrayList;

public class PolyCurve3 {

    /**
     * Only CUSP is ever recorded; handles gets one entry per segment, not per point.
     */
    enum HandleType {SMOOTH, CUSP};

    ArrayList<Float> xs;
    ArrayList<Float> ys;
    ArrayList<HandleType> handles;

    public PolyCurve3() {
        xs = new ArrayList<Float>();
        ys = new ArrayList<Float>();
        handles = new ArrayList<HandleType>();
    }

    /**
     * Add a point to the path.
     * @param x Horizontal coordinate.
     * @param y Vertical coordinate.
     */
    public void addPoint(float x, float y) {
        // Records a lone point with no handle entry, so xs and ys run three longer per segment
        // than handles.
        xs.add(x);
        ys.add(y);
    }

    /**
     * Add a segment to the path that ends in a cusp.
     * @param x1 Horizontal coordinate of left control point.
     * @param y1 Vertical coordinate of left control point.
     * @param x2 Horizontal coordinate of right control point.
     * @param y2 Vertical coordinate of right control point.
     * @param x3 Horizontal coordinate of endpoint.
     * @param y3 Vertical coordinate of endpoint.
     */
    public void addCusp(float x1, float y1, float x2, float y2,
                        float x3, float y3) {
        // Appends two control points and the end point, in that order, as one cubic segment.
        xs.add(x1);
        ys.add(y1);
        xs.add(x2);
        ys.add(y2);
        xs.add(x3);
        ys.add(y3);
        handles.add(HandleType.CUSP);
    }
}
