/*
 * Draws one flat, unlit triangle per call with a program read from triangle.glsl. load compiles
 * and links the program and caches its uniform locations; draw uploads the three corner positions,
 * a colour and an MVP matrix as uniforms and draws three vertices; dispose deletes the program.
 * Call load once with a current GL context before draw.
 */
package net.zalvevex.Visualizers.Starships;

import java.io.IOException;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class TriangleShape {

    private int program;
    private int mvpLocation;
    private int colourLocation;
    private int vertex1Location;
    private int vertex2Location;
    private int vertex3Location;

    ShaderReader shader = new ShaderReader();
    public String shaderPath = "/common/shaders/starships/triangle.glsl";

    private double startTime = System.currentTimeMillis();

    public void load(GL_Wrapper gl) throws IOException {
        shader = new ShaderReader(shaderPath);
        int vShader = gl.compileShader(shader.sources.get("vertexShader"), GL_Wrapper.VERTEX_SHADER);
        gl.checkVertexShader(vShader);
        int fShader = gl.compileShader(shader.sources.get("fragmentShader"), GL_Wrapper.FRAGMENT_SHADER);
        gl.checkVertexShader(fShader);

        program = gl.createProgram();
        gl.attachShader(program, vShader);
        gl.attachShader(program, fShader);

        gl.linkProgram(program);

        gl.bindAttribLocation(program, 0, "aPosition");
        gl.bindAttribLocation(program, 1, "aColor");

        // Attribute bindings take effect only when the program links, so it is linked a second
        // time after bindAttribLocation.
        gl.linkProgram(program);
        mvpLocation = gl.getUniformLocation(program, "uMVP");
        colourLocation = gl.getUniformLocation(program, "uColour");
        vertex1Location = gl.getUniformLocation(program, "uVertex1");
        vertex2Location = gl.getUniformLocation(program, "uVertex2");
        vertex3Location = gl.getUniformLocation(program, "uVertex3");

        gl.checkError("glUseProgram");

    }


    /**
     * v1, v2 and v3 supply one vec3 each and c one vec4; matrix is 16 floats in column-major
     * order, because transpose is false.
     */
    public void draw(GL_Wrapper gl,float[] v1,float[] v2,float[] v3, float[] c, float[] matrix) {

        gl.useProgram(program);

        gl.checkError("glUseProgram");


        gl.setUniform3fv(vertex1Location, 1, v1, 0);
        gl.checkError("glUseProgram");
        gl.setUniform3fv(vertex2Location, 1, v2, 0);
        gl.setUniform3fv(vertex3Location, 1, v3, 0);

        gl.checkError("glUseProgram");


        gl.setUniform4fv(colourLocation, 1, c, 0);

        gl.checkError("glUseProgram");

        mvpLocation = gl.getUniformLocation(program, "uMVP");
        gl.setUniformMatrix4(mvpLocation, 1, false, matrix, 0);

        gl.checkError("glUseProgram");

        // With culling disabled, both windings are drawn.
        gl.disable(GL_Wrapper.GL_CULL_FACE);

        gl.drawArrays(GL_Wrapper.GL_TRIANGLES,0,3);
        gl.checkError("glUseProgram");

    }


    public void dispose(GL_Wrapper gl) {
        gl.useProgram(0);
        gl.deleteProgram(program);
    }

}
