/*
 * Draws a cubic Bezier curve with a shader program built from two GLSL resources. init compiles
 * and links the program, uploads a four-vertex position buffer and caches every uniform location.
 * draw must come after init: it passes the four control points, the colour and the matrix as
 * uniforms, then draws 20 vertices as a line strip. dispose releases the program and the buffer.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class BezierShape {

	/**
	 * Uniform locations that init fills and every draw reads; before init they hold the int
	 * default 0.
	 */
	private int mvpLocation;
	private int colourLocation;
	private int segmentsLocation;
	private int startLocation;
	private int ctrl1Location;
	private int ctrl2Location;
	private int endLocation;
	ShaderReader shaderReader = new ShaderReader();
	public String shaderPath = "/shaders";
	private double startTime = System.currentTimeMillis();

	/**
	 * This will be used to pass in model position information.
	 */
	private float[] quadVertices = new float[]{-1, -1, 0,
			1, -1, 0,
			1, 1, 0,
			-1, 1, 0,
	};

	ArrayBuffer vertexBuffer = new ArrayBuffer();


	/**
	 * Initialize the model data.
	 * @throws IOException 
	 */
	public void init(GL_Wrapper gl) throws IOException {

		shaderReader= new ShaderReader();
		shaderReader.loadSource("/common/shaders/Bezier.vert.glsl");
		shaderReader.loadSource("/common/shaders/Bezier.frag.glsl");
		shaderReader.compileShaders(gl);
		gl.linkProgram(shaderReader.program);
		gl.bindAttribLocation(shaderReader.program,0,"aPosition");

		// Four bytes per float, in a direct buffer with native byte order; the position is reset
		// to 0 after put so readers see all 12 floats from the first vertex.
		ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = bb.asFloatBuffer();
		// Load the data
		buffer.put(quadVertices);
		((Buffer) buffer).position(0);
		vertexBuffer.initByName(gl, shaderReader.program,"aPosition", buffer, 3,0);

		mvpLocation = gl.getUniformLocation(shaderReader.program, "uMVP");
		colourLocation = gl.getUniformLocation(shaderReader.program, "uColour");
		segmentsLocation = gl.getUniformLocation(shaderReader.program, "uSegments");
		startLocation = gl.getUniformLocation(shaderReader.program, "uStart");
		ctrl1Location = gl.getUniformLocation(shaderReader.program, "uCtrl1");
		ctrl2Location = gl.getUniformLocation(shaderReader.program, "uCtrl2");
		endLocation = gl.getUniformLocation(shaderReader.program, "uEnd");

	}
	/**
	 * Encapsulates the OpenGL ES instructions for drawing this shape.
	 *
	 * @param mvp The Model View Projection matrix.
	 */
	public void draw(GL_Wrapper gl, float[] start, float[] ctrl1, float[] ctrl2, float[] end, float[] colour, float[] mvp) {

		gl.useProgram(shaderReader.program);					 		   // Set the shader program
		gl.checkError("glUseProgram");
		gl.checkError("glUseProgram");


		gl.setUniform4fv(colourLocation,  1, colour,0);

		// A line strip of 20 vertices, as drawn below, has 19 segments, the count passed here.
		gl.setUniform1f(segmentsLocation,  19);
		gl.setUniform3fv(startLocation,  1, start,0);
		gl.setUniform3fv(ctrl1Location,  1, ctrl1,0);
		gl.setUniform3fv(ctrl2Location,  1, ctrl2,0);
		gl.setUniform3fv(endLocation,  1, end,0);

		gl.setUniformMatrix4(mvpLocation,1, false, mvp,0);
		// Depth testing and blending stay off after this call for whatever is drawn next.
		gl.disable(GL_Wrapper.GL_DEPTH_TEST);
		gl.disable(GL_Wrapper.GL_BLEND);

		gl.drawArrays(GL_Wrapper.GL_LINE_STRIP, 0, 20);   // GL_LINE_STRIP, 20 points
		gl.checkError("glUseProgram");
		gl.checkError("glUseProgram");
	}
	/**
	 * Unbinds the program before releasing it and the vertex buffer.
	 */
	public void dispose(GL_Wrapper gl) {
		gl.useProgram(0);
		shaderReader.release(gl);
		vertexBuffer.delete(gl);

	}
}
