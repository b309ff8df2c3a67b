package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

/**
 * Draws a blended quad as a triangle strip that the circle shader shapes; its shaders are compiled
 * and linked here directly.
 */
public class SolidCircleShape {

	private int program;
	private int vertexShader;
	private int fragmentShader;
	private int positionLocation;
	private int mvpLocation ;
	private int colourLocation;
	private int timeLocation;
	public ShaderReader shader;

	// Shader source file
	public String shaderPath = "/common/shaders/solidcircle.glsl";

	// Atributes
	private float[] vertices = {
			// Front face - vetices for a quad
			-1.0f, -1.0f, 0.0f,  // 0.
			1.0f, -1.0f,  0.0f,  // 1.
			-1.0f,  1.0f,  0.0f,  // 2.
			1.0f,  1.0f,  0.0f,  // 5.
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
	ArrayBuffer colourBuffer = new ArrayBuffer();

	/**
	 * Sets up the drawing object data for use in an OpenGL ES context.
	 */
	public void init(GL_Wrapper gl) throws IOException {

		shader = new ShaderReader(shaderPath);
		// The vertex and fragment sources are looked up by name in one shader file, so these keys
		// must match that file.
		vertexShader = gl.compileShader(shader.sources.get("circleVertexShader"), GL_Wrapper.GL_VERTEX_SHADER);
		gl.checkShaderCompiled(vertexShader);

		fragmentShader = gl.compileShader(shader.sources.get("circleFragmentShader"), GL_Wrapper.GL_FRAGMENT_SHADER);
		gl.checkShaderCompiled(fragmentShader);

		// create empty OpenGL ES program
		program = gl.createProgram();

		// add the vertex shader to program
		gl.attachShader(program, vertexShader);

		// add the fragment shader to program
		gl.attachShader(program, fragmentShader);

		// creates OpenGL ES program executables
		gl.linkProgram(program);

		// check the program linked
		gl.checkProgramLinked(program);

		// ByteBuffer and FloatBuffer for vertex positions
		ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
		// Native order is needed for the GL driver to read the floats.
		bb.order(ByteOrder.nativeOrder());

		// Create float buffer for vertex positions
		FloatBuffer pointsBuffer = bb.asFloatBuffer();
		pointsBuffer.put(vertices);
		((Buffer) pointsBuffer).position(0);

		// Generate and bind VBO for vertex positions

		positionLocation  = gl.getAttribLocation(program, "aPosition");
		// Four vertices in strip order: 0,1,2 and 1,2,3 form the two triangles.
		vertexBuffer.initAt(gl, pointsBuffer, positionLocation , 3,0);



		mvpLocation  = gl.getUniformLocation(program, "uMVP");
        timeLocation =  gl.getUniformLocation(program, "uTime");
		colourLocation = gl.getUniformLocation(program,  "uColour");

		gl.checkGlError("glGetAttribLocation");

		gl.checkGlError("TestSphereScene - init");
	}

	/**
	 * Depth testing stays disabled and blending stays enabled after this returns, which affects
	 * later draws.
	 */
	public void draw(GL_Wrapper gl, float[] m, float time, float[] colour) {


		gl.useProgram(program);
		gl.checkGlError("glUseProgram");


		vertexBuffer.setPointer(gl, 0);

		gl.checkGlError("circle.draw1");

		gl.uniform1f( timeLocation , time);
		gl.uniform4fv(colourLocation, 1, colour, 0);
		gl.uniformMatrix4fv(mvpLocation,  1, false, m,0);

		gl.checkGlError("circle.draw2");
		gl.disable(GL_Wrapper.GL_DEPTH_TEST);
		gl.enable(GL_Wrapper.GL_BLEND);
		// Standard alpha blending, so the circle's edge and alpha in colour fade over what is
		// already drawn.
		gl.blendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
		gl.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);

		vertexBuffer.disable(gl);
		gl.checkGlError("glDisableVertexAttribArray");

	}
}
