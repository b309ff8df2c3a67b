package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

/**
 * Draws the outline of the -1..1 square as a line loop using the given colour and MVP matrix.
 */
public class SquareOutlineShape {

	public ShaderReader shader;

	private int positionLocation;
	private int mvpLocation ;
	private int colourLocation;


	public String shaderPath = "/common/shaders/squareoutline.glsl";

	// Atributes
	private float[] vertices = {
			-1.0f, -1.0f, 0.0f,  // 0.
			1.0f, -1.0f,  0.0f,  // 1.
			1.0f,  1.0f,  0.0f,  // 5.
			-1.0f,  1.0f,  0.0f  // 2.
	};
	float[] colour= {1.0f, 1.0f, 1.0f, 1.0f};

	// Buffers to be passed to gl*Pointer() functions
	// must be direct, i.e., they must be placed on the
	// native heap where the garbage collector cannot
	// move them.
	//
	// Buffers with multi-byte datatypes (e.g., short, int, float)
	// must have their byte order set to native order

	ArrayBuffer vertexBuffer = new ArrayBuffer();
	ArrayBuffer auxBuffer = new ArrayBuffer();
	/*
	 * Encapsulate the OpenGL ES instructions for drawing this shape.
	 */


	public void init(GL_Wrapper gl) throws IOException {

		shader = new ShaderReader(shaderPath);
		shader.compileShaders(gl);
		// ByteBuffer and FloatBuffer for vertex positions
		ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
		// Native order is needed so the GL driver reads the floats correctly.
		bb.order(ByteOrder.nativeOrder());

		// Create float buffer for vertex positions
		FloatBuffer pointsBuffer = bb.asFloatBuffer();
		// Vertices go around the square in order, so a line loop draws its edges without crossing
		// diagonals.
		pointsBuffer.put(vertices);
		((Buffer) pointsBuffer).position(0);

		// Generate and bind VBO for vertex positions

		positionLocation  = gl.getAttribLocation(shader.program, "aPosition");
		vertexBuffer.initAt(gl, pointsBuffer, positionLocation , 3,0);

		mvpLocation  = gl.getUniformLocation(shader.program, "uMVP");
		gl.checkGlError("TestSphereScene - init");
		colourLocation = gl.getUniformLocation(shader.program,  "uColour");
		gl.checkGlError("TestSphereScene - init");
	}

	public void draw(GL_Wrapper gl, float[] m,  float[] colour) {

		gl.useProgram(shader.program);
		gl.checkGlError("glUseProgram");

		vertexBuffer.setPointer(gl, 0);

		gl.checkGlError("circle.draw1");

		gl.uniform4fv(colourLocation, 1, colour, 0);
		gl.uniformMatrix4fv(mvpLocation,  1, false, m,0);

		gl.checkGlError("circle.draw2");

		// Four vertices close back to the first, giving all four edges.
		gl.drawArrays(GL_Wrapper.GL_LINE_LOOP, 0, 4);

		vertexBuffer.disable(gl);
		gl.checkGlError("glDisableVertexAttribArray");

	}


	public void dispose(GL_Wrapper gl){
		// Unbinds the program before the shader is touched and the buffer deleted.
		gl.useProgram(0);
		shader.release(gl);
		vertexBuffer.delete(gl);
	}

}
