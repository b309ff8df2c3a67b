/*
 * Builds a shader program from triangle_l.glsl and records the locations of nine uniforms: the
 * three corners, the normal, the colour, uMVP, uMV, uV and a light position. dispose unbinds and
 * deletes the program. The class issues no draw calls of its own, and load must run on a current
 * GL context before the program is used.
 */
package net.zalvevex.Visualizers.Starships;

import java.io.IOException;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class TriangleShape_L {

    private int program;
    private int mvpLocation;
    private int colourLocation;
    private int vertex1Location;
    private int vertex2Location;
    private int vertex3Location;
    private int normalLocation;
    private int mvLocation;
    private int vLocation;
    private int lightPosLocation;

    ShaderReader shader = new ShaderReader();
    public String shaderPath = "/common/shaders/starships/triangle_l.glsl";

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

        // The second link applies the attribute locations bound just above; bindings made after a
        // link have no effect until the next one.
        gl.linkProgram(program);
        mvpLocation = gl.getUniformLocation(program, "uMVP");
        colourLocation = gl.getUniformLocation(program, "uColour");
        vertex1Location = gl.getUniformLocation(program, "uVertex1");
        vertex2Location = gl.getUniformLocation(program, "uVertex2");
        vertex3Location = gl.getUniformLocation(program, "uVertex3");
        normalLocation = gl.getUniformLocation(program, "uNormal");
        mvLocation = gl.getUniformLocation(program, "uMV");
        vLocation = gl.getUniformLocation(program, "uV");
        lightPosLocation = gl.getUniformLocation(program, "uLightPos");

        gl.checkError("glUseProgram");

    }


    /**
     * Program 0 is made current before the linked program is deleted; load must have run, or
     * program holds no real handle.
     */
    public void dispose(GL_Wrapper gl) {
        gl.useProgram(0);
        gl.deleteProgram(program);
    }

}
