/*
 * Draws a line strip of segmentCount vertices with one shader program whose parameters are
 * supplied on each draw call. init must run first. It compiles the shader from shaderPath, uploads
 * a four-corner quad into vertexBuffer under the aPosition attribute, and caches the six uniform
 * locations. draw fills those uniforms with colour, matrix, segment count and three scalar
 * parameters, then issues the strip. release unbinds the program and frees the shader and the
 * vertex buffer.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

/**
 * Renders the concho shader as a line strip with a configurable number of segments.
 *
 */
public class ConchoShape {

	private int 			mvpLocation;
	private int 			colourLocation;
	private int 			segmentsLocation;
	
	private int 			uLocation;
	private int 			aLocation;
	private int 			cLocation;
	
		
	ShaderReader shader = new ShaderReader();
	public String shaderPath = "/common/shaders/concho.glsl";
	
	private double startTime = System.currentTimeMillis();
		
	/**
	 * Number of vertices sent to the line strip. draw passes one less as uSegments, because a
	 * strip of N vertices has N - 1 lines, so 1000 gives 999.
	 */
	public int segmentCount = 1000;
	
	/**
	 * Corners go counter-clockwise around the square, starting at (-1,-1), three floats each. init
	 * copies them into a direct buffer.
	 */
	private float[] quadVertices =
	{
		-1.0f, -1.0f, 0.0f,
		 1.0f, -1.0f, 0.0f,
		 1.0f,  1.0f, 0.0f,
		-1.0f,  1.0f, 0.0f
	};


	ArrayBuffer vertexBuffer = new ArrayBuffer();

	public void init(GL_Wrapper gl) throws IOException {
		
	    
		shader = new ShaderReader(shaderPath);
	
		shader.compileShaders(gl);
				
		// Asks for aPosition at attribute slot 0. GL applies such a binding when the program is
		// next linked.
		gl.bindAttribLocation(shader.program, 0, "aPosition");

		// init vertex data
		ByteBuffer vbb = ByteBuffer.allocateDirect(quadVertices.length * 4);
		// Native byte order lets GL read the floats exactly as Java wrote them. The buffer is
		// direct so GL can read it outside the Java heap.
		vbb.order(ByteOrder.nativeOrder());
		// This local hides the quadVertices field, so the put below uses this.quadVertices to read
		// the field.
		FloatBuffer quadVertices = vbb.asFloatBuffer();
		quadVertices.put(this.quadVertices);
		((Buffer) quadVertices).position(0);
		
		// Three floats per vertex, starting at offset 0 of the buffer.
		vertexBuffer.initByName(gl, shader.program, "aPosition", quadVertices, 3, 0);
		mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
		colourLocation = gl.getUniformLocation(shader.program, "uColour");
		segmentsLocation = gl.getUniformLocation(shader.program, "uSegments");
		uLocation = gl.getUniformLocation(shader.program, "uU");
		aLocation = gl.getUniformLocation(shader.program, "uA");
		cLocation = gl.getUniformLocation(shader.program, "uC");

	}

	public void draw(GL_Wrapper gl, float[] colour, float[] mvp, float aParam, float uParam, float cParam) {
		gl.useProgram(shader.program);
		gl.checkError("glUseProgram");
		
		gl.setUniform4fv(colourLocation, 1, colour, 0);
		gl.setUniform1i(segmentsLocation, segmentCount-1);
		gl.setUniform1f(uLocation, uParam);
		gl.setUniform1f(aLocation, aParam);
		gl.setUniform1f(cLocation, cParam);
		
		gl.setUniformMatrix4(mvpLocation, 1, false, mvp, 0);
		gl.checkError("glUseProgram");
		
		// Depth testing and blending are both off, so the strip draws over whatever is already in
		// the frame with no alpha mixing.
		gl.disable(GL_Wrapper.GL_DEPTH_TEST);
		gl.disable(GL_Wrapper.GL_BLEND);
		// Sends segmentCount vertices starting at index 0. A line strip needs at least 2 vertices
		// for any line to appear.
		gl.drawArrays(GL_Wrapper.GL_LINE_STRIP, 0, segmentCount);
		gl.checkError("glUseProgram");
		
	}
	
	/**
	 * Unbinds the program before the shader is released, then frees the vertex buffer.
	 */
	public void release(GL_Wrapper gl) {
		gl.useProgram(0);
		shader.release(gl);
		this.vertexBuffer.delete(gl);
	}
	
}
