/*
 * Holds a shader reader, the path of a Bezier hair shader and a creation time; no methods here use
 * them.
 */
package net.zalvevex.Visualizers.Hair;

import net.zalvevex.specificProgram.ShaderReader;

public class BezierShapeForHair {

    ShaderReader shader = new ShaderReader();
    public String shaderPath = "/common/shaders/bezierforhair.glsl";

    private double startTime = System.currentTimeMillis();



}
