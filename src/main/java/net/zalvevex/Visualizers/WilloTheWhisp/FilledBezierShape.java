/*
 * Holds a shader resource path, a creation timestamp in milliseconds and a one-slot texture id
 * array, and defines no behaviour.
 */
package net.zalvevex.Visualizers.WilloTheWhisp;

import net.zalvevex.specificProgram.ShaderReader;

public class FilledBezierShape {

    ShaderReader shader = new ShaderReader();
    public String shaderPath = "/common/shaders/filledbezier.glsl";

    private double startTime = System.currentTimeMillis();

    private int[] textureId = new int[1];
}
