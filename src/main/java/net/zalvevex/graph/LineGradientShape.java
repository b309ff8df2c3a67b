/*
 * Draws a single straight segment between two points given on each call, with a colour at each
 * end, using the program loaded from shaderPath. init compiles and links the program and records
 * its uniform locations. draw makes the program current, sends both endpoints, both colours and
 * the matrix as uniforms, and asks GL for two vertices. Axis draws its edge and grid lines through
 * this class.
 */
package net.zalvevex.graph;

import java.io.IOException;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class LineGradientShape {

    private int program;
    private int mvpLocation;
    private int colour1Location;
    private int colour2Location;
    private int vertex1Location;
    private int vertex2Location;

    ShaderReader shaderReader = new ShaderReader();
    public String shaderPath = "/common/shaders/linegradientshape.glsl";
    private double createdTime = System.currentTimeMillis();

    public void init(GL_Wrapper gl) throws IOException {

        shaderReader = new ShaderReader(shaderPath);

        int vertexShader = gl.loadShader(shaderReader.sources.get("vertexShader"), GL_Wrapper.VERTEX_SHADER);
        gl.checkShader(vertexShader);
        int fragmentShader = gl.loadShader(shaderReader.sources.get("fragmentShader"), GL_Wrapper.FRAGMENT_SHADER);
        gl.checkShader(fragmentShader);

        program = gl.createProgram();
        gl.attachShader(program, vertexShader);
        gl.attachShader(program, fragmentShader);

         gl.linkProgram(program);
        // Attribute bindings take effect only at the next link, which is why the program is linked
        // again after them.
        gl.bindAttribLocation(program, 0, "aPosition");
        gl.bindAttribLocation(program, 1,"aColor");
        gl.linkProgram(program);

        mvpLocation = gl.getUniformLocation(program, "uMVP");
        colour1Location = gl.getUniformLocation(program, "uColour1");
        colour2Location = gl.getUniformLocation(program, "uColour2");
        vertex1Location = gl.getUniformLocation(program, "uVertex1");
        vertex2Location = gl.getUniformLocation(program, "uVertex2");

        gl.checkGlError("glUseProgram");

    }

    public void draw(GL_Wrapper gl, float[] v1, float[] v2, float[] c1, float[] c2, float[] mvp) {

        gl.useProgram(program);
        gl.checkGlError("glUseProgram");

        int vertexPointer = 0;

        // Each endpoint takes three floats from offset 0.
        gl.uniform3fv(vertex1Location, 1, v1, vertexPointer);
        gl.checkGlError("glUseProgram");

        gl.uniform3fv(vertex2Location, 1, v2, vertexPointer);
        gl.checkGlError("glUseProgram");

        // Colours take four floats each, so the arrays passed in need at least four entries.
        gl.uniform4fv(colour1Location, 1, c1, vertexPointer);
        gl.uniform4fv(colour2Location, 1, c2, vertexPointer);
        gl.checkGlError("glUseProgram");

        mvpLocation = gl.getUniformLocation(program, "uMVP");
        // Sixteen floats in column-major order, not transposed.
        gl.uniformMatrix4fv(mvpLocation, 1, false, mvp, vertexPointer);
        gl.checkGlError("glUseProgram");

        // Two vertices form one GL_LINES segment; no vertex buffer is bound here, so positions and
        // colours are sent only as uniforms.
        gl.drawArrays(GL_Wrapper.GL_LINES, vertexPointer, 2);
        gl.checkGlError("glUseProgram");

    }

    public void release(GL_Wrapper gl) {

        gl.useProgram(0);
        gl.deleteProgram(program);

    }

    /**
     * Same as release.
     */
    public void dispose(GL_Wrapper gl) { release(gl); }
}
