/*
 * Compiles and links the point shader read from shaderPath and caches the locations of its uMVP,
 * uColour, uVertex and uSize uniforms. Unlike the petal shapes, it compiles each stage itself from
 * the reader's vertexShader and fragmentShader sources instead of calling compileShaders.
 */
package net.zalvevex.Visualizers.InBloom;

import java.io.IOException;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class PointShape {
    /**
     * Replaced by a reader for shaderPath when init runs.
     */
    ShaderReader shader = new ShaderReader();
    public String shaderPath = "/common/shaders/inbloom/point.glsl";

    public void init(GL_Wrapper gl) throws IOException {
        shader = new ShaderReader(shaderPath);
        // The vertex stage comes from the sources entry keyed vertexShader; the fragment stage
        // below uses the fragmentShader key.
        int vertexShader = gl.compileShader(shader.sources.get("vertexShader"),GL_Wrapper.VERTEX_SHADER);
        gl.checkVertexShader(vertexShader);
        int fragmentShader = gl.compileShader(shader.sources.get("fragmentShader"),GL_Wrapper.FRAGMENT_SHADER);
        gl.checkVertexShader(fragmentShader);
        program = gl.createProgram();
        gl.attachShader(program, vertexShader);    // add the vertex shader to program
        gl.attachShader(program, fragmentShader); // add the fragment shader to program
        gl.linkProgram(program);
        gl.linkProgram(program);
        // Locations are read after linking, since uniforms only have locations in a linked
        // program.
        mvpLocation = gl.getUniformLocation(program, "uMVP");
        colourLocation = gl.getUniformLocation(program, "uColour");
        vertexLocation = gl.getUniformLocation(program, "uVertex");
        sizeLocation = gl.getUniformLocation(program, "uSize");
        gl.checkError("glUseProgram");
    }
    private int program;

    private int mvpLocation;
    private int colourLocation;
    private int vertexLocation;
    private int sizeLocation;
}
