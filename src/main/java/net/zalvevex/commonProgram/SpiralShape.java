package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

/**
 * Draws a textured spiral over a quad; time is always fixed at 0.
 */
public class SpiralShape {

	public ShaderReader shader;


	private int textureLocation;
	private int timeLocation;
	private int widthLocation;
	private int heightLocation;
	private int radiusLocation;
	private int angleLocation;
	private int centerLocation;
	private int colourLocation;
	private int mvpLocation;

	// Shader source file
	public String shaderPath = "/common/shaders/spiral.glsl";

	// Atributes
	// TODO make this multi-coloured
	// TODO Whack in a 3D noise function too
	private float[] vertices = {
			// Front face
			-1.0f, -1.0f, 0.0f,  // 0.
			1.0f, -1.0f,  0.0f,  // 1.
			-1.0f,  1.0f,  0.0f,  // 2.
			-1.0f,  1.0f,  0.0f,  // 3.
			1.0f,  -1.0f,  0.0f,  // 4.
			1.0f,  1.0f,  0.0f,  // 5.
	};

	private ArrayBuffer vertexBuffer = new ArrayBuffer();
	/*
	 * Encapsulate the OpenGL ES instructions for drawing this shape.
	 */
	/*
	 * TODO More factoring needed to deal with multiple scale parameters as arrays.
	 */

	/**
	 * Sets up the drawing object data for use in an OpenGL ES context.
	 */
	public void init(GL_Wrapper gl) throws IOException {

		// Load shader files

		shader = new ShaderReader(shaderPath);
		shader.compileShaders(gl);


		// ByteBuffer and FloatBuffer for vertex positions
		ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
		// Native order is needed so the GL driver reads the floats correctly.
		bb.order(ByteOrder.nativeOrder());

		FloatBuffer pointsBuffer = bb.asFloatBuffer();
		pointsBuffer.put(vertices);
		((Buffer) pointsBuffer).position(0);

		// Generate and bind VBO for vertex positions

		int mAPointPositionHandle = gl.getAttribLocation(shader.program, "aVertex");
		// Six vertices of three floats each make two triangles.
		vertexBuffer.initAt(gl, pointsBuffer, mAPointPositionHandle, 3, 0);


		// Prepare shader parameters
		textureLocation = gl.getUniformLocation(shader.program, "uTexture");
		timeLocation = gl.getUniformLocation(shader.program, "uTime");
		widthLocation = gl.getUniformLocation(shader.program, "u_rt_w");
		heightLocation = gl.getUniformLocation(shader.program, "u_rt_h");
		radiusLocation = gl.getUniformLocation(shader.program, "uRadius");
		angleLocation = gl.getUniformLocation(shader.program, "uAngle");
		centerLocation  = gl.getUniformLocation(shader.program, "uCenter");
		mvpLocation  = gl.getUniformLocation(shader.program, "uMVP");
		colourLocation  = gl.getUniformLocation(shader.program, "uColour");
		gl.checkGlError("RoundedSquareShape.init");
	}

	/**
	 * c is a 2-element centre and colour a 4-element RGBA; m must be a 16-float column matrix.
	 */
	public void draw(GL_Wrapper gl, float[] c, float[] m, float width, float height, float radius, float angle, int texture, float[] colour)
	{

		// Use shader program

		gl.useProgram(shader.program);

		vertexBuffer.setPointer(gl, 0);

		// Use texture unit 0

		gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texture);

		// The sampler reads unit 0, matching the bound texture.
		gl.uniform1i(textureLocation, 0);
		// Set shader parameters

		gl.uniform1f(timeLocation, 0.0f);

		gl.uniform1f(widthLocation, width);
		gl.uniform1f(heightLocation, height);
		gl.uniform1f(radiusLocation, radius);
		gl.uniform1f(angleLocation, angle);
		// Only the first two floats of c are read.
		gl.uniform2fv(centerLocation, 1, c, 0);
		gl.uniform4fv(colourLocation, 1, colour, 0);
		gl.uniformMatrix4fv(mvpLocation, 1, false, m, 0);

		// Draw quad as two triangles

		gl.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, 6);

		// Called after the draw, as in the other shapes.
		vertexBuffer.disable(gl);

		gl.checkGlError("RoundedSquareShape.draw");
	}

}
