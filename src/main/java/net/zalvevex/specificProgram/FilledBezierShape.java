/*
 * Holds a ShaderReader, a shader asset path, the creation time in milliseconds and a one-element
 * handle array.
 */
package net.zalvevex.specificProgram;

public class FilledBezierShape {

    ShaderReader shaderReader = new ShaderReader();
    public String shaderPath = "/specific/shaders/filledbezier.glsl";
    private double startTime = System.currentTimeMillis();
    private int [] bufferHandle = new int[1];
}
