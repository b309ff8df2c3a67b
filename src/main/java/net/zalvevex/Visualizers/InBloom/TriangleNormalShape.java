/*
 * Compiles and links the shader at shaderPath, binds aPosition to attribute 0 and aColor to 1, and
 * caches the uMVP, uColour, three uVertex and uNormal uniform locations. draw deletes the program,
 * so init must run again before this shape can use it once more.
 */
package net.zalvevex.Visualizers.InBloom;

import java.io.IOException;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class TriangleNormalShape {
    private int program;
    private int mvpLocation;
    private int colourLocation;
    private int vertex1Location;
    private int vertex2Location;
    private int vertex3Location;
    private int normalLocation;
    ShaderReader shader = new ShaderReader();
    public String shaderPath = "/common/shaders/inbloom/trianglenormal.glsl";
    private double startTime = System.currentTimeMillis();

    public void init(GL_Wrapper gl) throws IOException {
        shader = new ShaderReader(shaderPath);
        int vertexShader = gl.compileShader(shader.sources.get("vertexShader"),GL_Wrapper.VERTEX_SHADER);
        gl.checkVertexShader(vertexShader);
        int fragmentShader = gl.compileShader(shader.sources.get("fragmentShader"),GL_Wrapper.FRAGMENT_SHADER);
        gl.checkVertexShader(fragmentShader);
        program = gl.createProgram();
        gl.attachShader(program, vertexShader);    // add the vertex shader to program
        gl.attachShader(program, fragmentShader); // add the fragment shader to program
        gl.linkProgram(program);
        // Attribute bindings take effect only at the next link, which is why the program is linked
        // again after them.
        gl.bindAttribLocation(program, 0, "aPosition");
        gl.bindAttribLocation(program, 1, "aColor");
        gl.linkProgram(program);
        // Uniform locations are read after the final link, since relinking can reassign them.
        mvpLocation = gl.getUniformLocation(program, "uMVP");
        colourLocation = gl.getUniformLocation(program, "uColour");
        vertex1Location = gl.getUniformLocation(program, "uVertex1");
        vertex2Location = gl.getUniformLocation(program, "uVertex2");
        vertex3Location = gl.getUniformLocation(program, "uVertex3");
        normalLocation = gl.getUniformLocation(program, "uNormal");
        gl.checkError("glUseProgram");
    }
    /**
     * Unbinds any program via useProgram(0) before deleting the program that init linked.
     */
    public void draw(GL_Wrapper gl){
        gl.useProgram(0);
        // After this the cached uniform locations refer to a deleted program.
        gl.deleteProgram(program);
    }
}
