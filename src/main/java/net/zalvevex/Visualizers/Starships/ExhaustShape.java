/*
 * Draws one coloured triangle whose three corners reach the shader as uniforms rather than through
 * a vertex buffer. init compiles the vertex and fragment sources that ShaderReader splits out of
 * one file, links them and caches the uniform locations. draw works only after init has run, and
 * release deletes the program once drawing is done.
 */
package net.zalvevex.Visualizers.Starships;

import java.io.IOException;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class ExhaustShape {
    int timeLocation;
    private int program;
    private int mvpLocation;
    private int colourLocation;
    private int vertex1Location;
    private int vertex2Location;
    private int vertex3Location;
    ShaderReader shaderReader = new ShaderReader();
    public String shaderPath = "/common/shaders/starships/exhaust.glsl";
    private double startTime = System.currentTimeMillis();

    public void init(GL_Wrapper gl) throws IOException {
        // Create the vertex shader
        shaderReader = new ShaderReader(shaderPath);
        // Both stages come from one source file, looked up in the reader's sources map under the
        // keys vertexShader and fragmentShader.
        int vertexShader = gl.loadShader(shaderReader.sources.get("vertexShader"), GL_Wrapper.VERTEX_SHADER);
        gl.checkVertexShader(vertexShader);
        int fragmentShader = gl.loadShader(shaderReader.sources.get("fragmentShader"), GL_Wrapper.FRAGMENT_SHADER);
        gl.checkVertexShader(fragmentShader);

        // Setup program data.
        program = gl.createProgram();
        gl.attachShader(program, vertexShader);
        gl.attachShader(program, fragmentShader);
        gl.linkProgram(program);
        // Bind attributes
        gl.bindAttribLocation(program, 0, "aPosition");
        gl.bindAttribLocation(program, 1, "aColor");
        // Attribute bindings take effect only at link time, so the program is linked again after
        // aPosition is bound to 0 and aColor to 1.
        gl.linkProgram(program);

        // Save the uniform location
        mvpLocation = gl.getUniformLocation(program, "uMVP");
        colourLocation = gl.getUniformLocation(program, "uColour");
        vertex1Location = gl.getUniformLocation(program, "uVertex1");
        vertex2Location = gl.getUniformLocation(program, "uVertex2");
        vertex3Location = gl.getUniformLocation(program, "uVertex3");
        timeLocation = gl.getUniformLocation(program, "uTime");

        gl.checkError("glUseProgram");
    }

    public void draw(GL_Wrapper gl, float[] vertex1, float[] vertex2, float[] vertex3, float[] colour, float[] mvpMatrix, float shape) {
        gl.useProgram(program);
        gl.checkError("glUseProgram");

        gl.setUniform3fv(vertex1Location, 1, vertex1, 0);
        gl.checkError("glUseProgram");
        gl.setUniform3fv(vertex2Location, 1, vertex2, 0);
        gl.setUniform3fv(vertex3Location, 1, vertex3, 0);
        gl.checkError("glUseProgram");

        gl.setUniform4fv(colourLocation, 1, colour, 0);
        gl.checkError("glUseProgram");

        // The shape argument is the value that reaches the shader's uTime uniform.
        gl.setUniform1f(timeLocation, shape);

        mvpLocation = gl.getUniformLocation(program, "uMVP");
        gl.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
        gl.checkError("glUseProgram");

        // Culling is turned off so the triangle shows whichever winding its three corners give it.
        gl.disable(GL_Wrapper.CULL_FACE);
        gl.drawArrays(GL_Wrapper.TRIANGLES, 0, 3);

        gl.checkError("glUseProgram");
    }

    public void release(GL_Wrapper gl) {
        // Unbinding first means the program is not current when it is deleted.
        gl.useProgram(0);
        gl.deleteProgram(program);
    }
}
