/*
 * Builds the shader program for a two-colour line from separate vertex and fragment sources and
 * records where its uniforms live. init must run before any drawing so that program and the
 * location fields hold valid values.
 */
package net.zalvevex.Visualizers.InBloom;

import java.io.IOException;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class LineGradientShape {
	private int program;
	private int mvpLocation;
	ShaderReader shader = new ShaderReader();
	private int colour1Location;
	private int colour2Location;
	/**
	 * Wall-clock milliseconds when the object is constructed.
	 */
	private double startTime = System.currentTimeMillis();
	private int vertex1Location;
	private int vertex2Location;
	public String shaderPath = "/common/shaders/inbloom/linegradientshape.glsl";

	public void init(GL_Wrapper gl) throws IOException {
		shader = new ShaderReader(shaderPath);
		int vertexShader = gl.createShader(shader.sources.get("vertexShader"), GL_Wrapper.VERTEX_SHADER);
		gl.compileShader(vertexShader);

		// Create and compile the fragment shader
		int fragmentShader = gl.createShader(shader.sources.get("fragmentShader"), GL_Wrapper.FRAGMENT_SHADER);
		gl.compileShader(fragmentShader);

		// Create program and attach shaders
		program = gl.createProgram();
		gl.attachShader(program, vertexShader);
		gl.attachShader(program, fragmentShader);
		gl.linkProgram(program);

		// Bind attribute locations
		gl.bindAttribLocation(program, 0, "aPosition");
		gl.bindAttribLocation(program, 1, "aColor");
		gl.linkProgram(program);

		// Get uniform locations
		mvpLocation = gl.getUniformLocation(program, "uMVP");
		colour1Location = gl.getUniformLocation(program, "uColour1");
		colour2Location = gl.getUniformLocation(program, "uColour2");
		vertex1Location = gl.getUniformLocation(program, "uVertex1");
		vertex2Location = gl.getUniformLocation(program, "uVertex2");

		gl.checkGlError("glUseProgram");
	}
}
