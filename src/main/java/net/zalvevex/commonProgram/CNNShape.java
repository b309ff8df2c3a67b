/*
 * Prepares a quad shader program read from shaderPath. init compiles it, uploads the four corners
 * of a -1 to 1 square into a direct native-order float buffer bound to the aVertex attribute, and
 * caches the location of each uniform it names. Those uniforms are the matrix, uTexture,
 * uPhotoTexture, colours, modifiers, two sizes, time, phase and template.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class CNNShape {
	/**
	 * Used to link the shaders together into a program.
	 */
	public ShaderReader shader;

	private int vertexLocation;

	/**
	 * This will be used to pass in the modelViewProjection matrix.
	 */
	private int mvpLocation;
	private int textureLocation; private int photoTextureLocation;
	private int coloursLocation;
	private int modsLocation;
	private int sizeXLocation;
	private int sizeYLocation;
	private int timeLocation;
	private int phaseLocation;
	private int templateLocation;
	public String shaderPath= "/common/shaders/cnn.glsl";

	/**
	 * Corners run bottom-left, bottom-right, top-left, top-right, the order a four-vertex triangle
	 * strip needs to cover the square.
	 */
	private float[] quadVertices = {-1,-1,0,
			1,-1,0,
			-1,1,0,
			1,1,0};

	float colours[] = {1f,1f,1f,1f};

	ArrayBuffer vertexBuffer = new ArrayBuffer(),
			extraBuffer = new ArrayBuffer();


	/**
	 * shaderPath is read only here, so any change to it must come before init.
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

		// The buffer is attached at whatever location the compiled program reports for aVertex, so
		// the name must match the shader file.
		this.vertexLocation = gl.getAttribLocation(shader.program, "aVertex");

		vertexBuffer.initAt(gl, buffer, vertexLocation, 3, 0);

		mvpLocation  = gl.getUniformLocation(shader.program, "uMVP");
		textureLocation = gl.getUniformLocation(shader.program, "uTexture");
		photoTextureLocation = gl.getUniformLocation(shader.program, "uPhotoTexture");
		coloursLocation = gl.getUniformLocation(shader.program, "uColours");
		modsLocation = gl.getUniformLocation(shader.program, "uMods");
		sizeXLocation = gl.getUniformLocation(shader.program, "uSizeX");
		sizeYLocation = gl.getUniformLocation(shader.program, "uSizeY");
		timeLocation = gl.getUniformLocation(shader.program, "uTime");
		phaseLocation = gl.getUniformLocation(shader.program, "uPhase");
		templateLocation = gl.getUniformLocation(shader.program, "uTemplate");
		gl.checkError("glGetAttribLocation");
		gl.checkError("TestSphereScene - init");
	}
}
