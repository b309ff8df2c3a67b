/*
 * Prepares a quad shader program read from shaderPath. init compiles it, uploads the four corners
 * of a -1 to 1 square into a direct native-order buffer, and caches the vertex attribute and the
 * matrix, texture, colour, modifier and two size uniform locations for later drawing.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class BrushStrokeShape {
	/**
	 * Used to link the shaders together into a program.
	 */
	public ShaderReader shader;

	private int vertexLocation;

	/**
	 * This will be used to pass in the modelViewProjection matrix.
	 */
	private int mvpLocation;
	private int textureLocation;
	private int coloursLocation;
	private int modsLocation;
	private int sizeXLocation;
	private int sizeYLocation;
	public String shaderPath= "/common/shaders/brushstroke.glsl";

	/**
	 * The corner order suits a four-vertex triangle strip: bottom-left, bottom-right, top-left,
	 * top-right.
	 */
	private float[] quadVertices = {-1,-1,0,
			1,-1,0,
			-1,1,0,
			1,1,0};

	float colours[] = {1f,1f,1f,1f};

	ArrayBuffer vertexBuffer = new ArrayBuffer(),
			extraBuffer = new ArrayBuffer();


	/**
	 * shaderPath is read once here, so it must be set before init runs.
	 */
	public void init(GL_Wrapper gl) throws IOException {
		shader = new ShaderReader(shaderPath);
		shader.compileShaders(gl);
		// Initialize the buffers.
		ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = bb.asFloatBuffer();
		// Load the data
		buffer.put(quadVertices);
		((Buffer) buffer).position(0);

		this.vertexLocation = gl.getAttribLocation(shader.program, "aVertex");

		// Three floats per vertex, attached to the location the shader reports for aVertex.
		vertexBuffer.initAt(gl, buffer, vertexLocation, 3, 0);

		mvpLocation  = gl.getUniformLocation(shader.program, "uMVP");
		textureLocation = gl.getUniformLocation(shader.program, "uTexture");
		coloursLocation = gl.getUniformLocation(shader.program, "uColours");
		modsLocation = gl.getUniformLocation(shader.program, "uMods");
		sizeXLocation = gl.getUniformLocation(shader.program, "uSizeX");
		sizeYLocation = gl.getUniformLocation(shader.program, "uSizeY");
		gl.checkError("glGetAttribLocation");
		gl.checkError("TestSphereScene - init");
	}
}
