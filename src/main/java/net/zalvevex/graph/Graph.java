/*
 * Lays out and draws a two-axis plot. It owns the shapes for the curve, lines, squares and text,
 * and creates two axes in init. draw builds one matrix for the data area and one per axis strip
 * inside the margins, draws each axis, then plots the levels. init must run before draw so the
 * shaders and buffers exist.
 */
package net.zalvevex.graph;

import java.io.IOException;
import java.util.ArrayList;

import net.zalvevex.commonProgram.FontShape2;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.SquareShape;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Graph {

    /**
     * Axis draws through lineShape and fontShape, so they are shared with every axis.
     */
    ColouredGraphShape colouredShape = new ColouredGraphShape();
    LineGradientShape lineShape = new LineGradientShape();
    SquareShape squareShape = new SquareShape();
    FontShape2 fontShape = new FontShape2();

    // Margin of graph, in -1 to 1 clip space
    float left = 0.05f;
    float bottom = 0.05f;
    float right = 0.95f;
    float top = 0.95f;

    ArrayList<Axis> axes = new ArrayList<>();

    public void init(GL_Wrapper gl) throws IOException {

        // 1024 floats; because the coloured shape's draw wraps the caller's array, this does not
        // cap the number of levels.
        colouredShape.init(gl, 1024);
        lineShape.init(gl);
        squareShape.init(gl);
        fontShape.init(gl);

        Axis axis = new Axis();

        // Horizontal axis from 0 to 22050 by 2205: 11 labels and 10 grid lines.
        axis.start = 0;
        axis.end = 22050f;
        axis.step = 2205f;
        axes.add(axis);

        axis = new Axis();
        // Vertical axis from -120 to 0 by 20: 7 labels and 6 grid lines.
        axis.start = -120;
        axis.end = 0;
        axis.orientation = Axis.Orientation.VERTICAL;
        axis.step = 20;
        axes.add(axis);

    }

    public void draw(GL_Wrapper gl, float[] levels, float[] mvp, float minY, float maxY,
                     float[] colour){

        // Transform axes
        float[] globalAxesMatrix = GL_Matrix.identity();
        float[] axisMatrix = GL_Matrix.identity();
        float[] plotMatrix = GL_Matrix.identity();
        plotMatrix = GL_Matrix.translate(globalAxesMatrix, 0, 0, 0);
        // With 0.05 margins both scales are 0.9.
        float scaleX = 1 - left * 2;
        float scaleY = 1 - bottom * 2;
        plotMatrix = GL_Matrix.scale(plotMatrix, scaleX, scaleY, 1);

        float[] unscaledAxisMatrix = GL_Matrix.identity();
        // Used for the grid and the plotted data
        float[] dataMatrix = GL_Matrix.translate(plotMatrix,
                1 - right, 1 - right, 0);
        // After the 0.05 shift (1 - right), x is scaled by right and y by top, both 0.95; a z
        // scale of 0 flattens depth.
        dataMatrix = GL_Matrix.scale(dataMatrix, right, top, 0);

        for (Axis axis : axes){

            unscaledAxisMatrix = GL_Matrix.identity();
            // The horizontal strip is shifted by (0.05, -0.95) and scaled by (0.95, 0.05); the
            // vertical strip by (-0.95, 0.05) and (0.05, 0.95). scaleX and scaleY are reused,
            // since plotMatrix no longer needs them.
            if (axis.orientation == Axis.Orientation.HORIZONTAL){
                unscaledAxisMatrix = GL_Matrix.translate(plotMatrix, 1 - right,
                        -top, 0);
                scaleX = right;
                scaleY = 1 - top;
            } else {
                unscaledAxisMatrix = GL_Matrix.translate(plotMatrix, -right,
                        1 - top, 0);
                scaleX=1 - right;
                scaleY = top;
            }

            axisMatrix = GL_Matrix.scale(unscaledAxisMatrix, scaleX, scaleY, 1);

            axis.drawLine(gl, this, axisMatrix);
            // The grid uses dataMatrix, so its lines span the data area rather than the thin axis
            // strip.
            axis.drawGrid(gl, this, dataMatrix);
            axis.drawLabels(gl, this, axisMatrix);

        }

        // Drawn last, with the same matrix as the grid, so the curve lines up with the grid lines.
        colouredShape.draw(gl, levels, dataMatrix, minY, maxY, colour);

    }

    public void release(GL_Wrapper gl) {

        colouredShape.release(gl);
        lineShape.release(gl);

    }

}
