/*
 * Draws one axis of a graph in OpenGL: a white edge line, optional grey grid lines and numeric
 * labels at each step from start to end. Each draw method maps data values onto the -1 to 1 range
 * of the matrix it is given and draws through the line and font shapes owned by the Graph passed
 * in. Graph calls drawLine and drawLabels with the axis strip matrix and drawGrid with the
 * data-area matrix.
 */
package net.zalvevex.graph;

import java.util.ArrayList;

import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.FontShape2;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Axis {

    /**
     * Data range mapped onto -1..1; end should exceed start, since both loops divide by end -
     * start.
     */
    public float start, end;

    public boolean showGrid = true;

    /**
     * Spacing of grid lines and labels in data units; it must be positive for the loops to reach
     * end.
     */
    public float step = 1;

    public Orientation orientation = Orientation.HORIZONTAL;

    public ArrayList<Label> labels = new ArrayList<>();

    public void drawLine(GL_Wrapper gl, Graph graph, float[] mvp){

        float[] vertex1;
        float[] vertex2;

        // A horizontal axis gets its line near the top of its strip (y = 0.99), a vertical axis on
        // its right edge (x = 1).
        if (orientation == Orientation.HORIZONTAL){
            vertex1 = new float[]{-1, 0.99f, 0};
            vertex2 = new float[]{1, 0.99f, 0};
        } else {
            vertex1 = new float[]{1, -1, 0};
            vertex2 = new float[]{1, 1, 0};
        }

        float[] colour1 = Colours.white;
        float[] colour2 = Colours.white;

        graph.lineShape.draw(gl, vertex1, vertex2, colour1, colour2, mvp);

    }

    public void drawGrid(GL_Wrapper gl, Graph graph, float[] mvp) {

        if (showGrid){
            float roundedStart = start;
            float layoutStart = 0;

            for (; roundedStart < end ; ){

                // Stepping before drawing skips a line at start, and with < end the last line can
                // land at or past end. For 0 to 22050 by 2205 this gives ten lines at x = -0.8,
                // -0.6, ... 1.0.
                roundedStart += step;
                if (orientation == Orientation.HORIZONTAL){
                    layoutStart = ((roundedStart - start) / (end - start)) * 2 - 1;
                } else {
                    layoutStart = ((roundedStart - start) / (end - start)) * 2 - 1;
                }

                float[] vertex1;
                float[] vertex2;

                // A horizontal axis draws vertical grid lines at x = layoutStart and a vertical
                // axis draws horizontal ones, each spanning -1 to 1.
                if (orientation == Orientation.HORIZONTAL){
                    vertex1 = new float[]{layoutStart, -1, 0};
                    vertex2 = new float[]{layoutStart, 1, 0};
                } else {
                    vertex1 = new float[]{-1, layoutStart, 0};
                    vertex2 = new float[]{1, layoutStart, 0};
                }

                float[] colour1 = Colours.grey;
                float[] colour2 = Colours.grey;

                graph.lineShape.draw(gl, vertex1, vertex2, colour1, colour2, mvp);

            }
        }

    }

    public void drawLabels(GL_Wrapper gl, Graph graph, float[] mvp) {

        float roundedStart = start;
        float layoutStart = 0;

        FontShape2.HAlign align = FontShape2.HAlign.CENTER;

        // Twice the lengths of the first two matrix columns, the x and y scale in column-major
        // order; scaling by their inverses stops the strip's uneven x and y scale from stretching
        // the label text.
        float baseScaleX = (float) (2 * Math.sqrt(mvp[0] * mvp[0] + mvp[1] * mvp[1] + mvp[2] * mvp[2]));
        float baseScaleY = (float) (2 * Math.sqrt(mvp[4] * mvp[4] + mvp[5] * mvp[5] + mvp[6] * mvp[6]));

        // Unlike drawGrid, this loop draws before stepping and uses <=, so both ends get labels:
        // -120 to 0 by 20 gives seven labels.
        for (; roundedStart <= end ; ){

            if (orientation == Orientation.HORIZONTAL){
                layoutStart = ((roundedStart - start) / (end - start)) * 2 - 1;
                align  = FontShape2.HAlign.CENTER;
            } else {
                layoutStart = ((roundedStart - start) / (end - start)) * 2 - 1;
                align  = FontShape2.HAlign.RIGHT;
            }

            float[] labelMatrix = mvp;
            if (orientation == Orientation.HORIZONTAL){
                labelMatrix = GL_Matrix.translate(labelMatrix, layoutStart, 0, 0);
            } else {
                labelMatrix = GL_Matrix.translate(labelMatrix, 0, layoutStart, 0);
            }
            labelMatrix = GL_Matrix.scale(labelMatrix, 1f / baseScaleX, 1f / baseScaleY, 1);

            // Precision 0 prints the value as a whole number, such as "-120".
            graph.fontShape.drawText(gl, labelMatrix, String.format("%.00f", roundedStart), align);

            roundedStart += step;

        }

    }

    public enum Orientation { HORIZONTAL, VERTICAL }
    public class Label {

    }

}
