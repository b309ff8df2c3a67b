/*
 * Draws a quad spanning -1 to 1 in x and y, as two triangles, with the sine.glsl shader, passing a
 * texture, speed, frame time, time and an MVP matrix. init must run first with a GL context: it
 * compiles the shader, uploads the six vertices into an ArrayBuffer and caches uniform locations.
 * draw then binds the program, vertex data and texture, and issues the draw call. dispose frees
 * the buffer and shader, after which init is needed again.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class SineShape {

	public ShaderReader shader;


	private int textureLocation;
	private int timeLocation;
	private int widthLocation;
	private int heightLocation;
	private int radiusLocation;
	private int angleLocation;
	private int centerLocation;
	private int colourLocation;
	private int speedLocation;
	private int frameTimeLocation;
	private int mvpLocation;

	// Shader source file
	public String shaderPath = "/common/shaders/sine.glsl";

	// Atributes
	private float[] vertices = {
			// Front face
			-1.0f, -1.0f, 0.0f,  // 0.
			1.0f, -1.0f,  0.0f,  // 1.
			-1.0f,  1.0f,  0.0f,  // 2.
			-1.0f,  1.0f,  0.0f,  // 3.
			1.0f,  -1.0f,  0.0f,  // 4.
			1.0f,  1.0f,  0.0f,  // 5.
	};

	/**
	 * Holds the six quad vertices once init has run; draw and dispose both use it.
	 */
	private ArrayBuffer vertexBuffer = new ArrayBuffer();

	/*
	 * Encapsulate the OpenGL ES instructions for drawing this shape.
	 */

	public void init(GL_Wrapper gl) throws IOException {

		// Load shader files

		shader = new ShaderReader(shaderPath);
		shader.compileShaders(gl);


		// ByteBuffer and FloatBuffer for vertex positions
		ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
		// Direct, native-order storage lets GL read the floats as written: 18 floats at 4 bytes
		// each gives 72 bytes.
		bb.order(ByteOrder.nativeOrder());

		FloatBuffer pointsBuffer = bb.asFloatBuffer();
		pointsBuffer.put(vertices);
		((Buffer) pointsBuffer).position(0);

		// Generate and bind VBO for vertex positions

		int mAPointPositionHandle = gl.getAttribLocation(shader.program, "aVertex");
		// Binds the buffer to the aVertex attribute with three floats per vertex, starting at
		// offset 0.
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
		speedLocation  = gl.getUniformLocation(shader.program, "uSpeed");
		frameTimeLocation  = gl.getUniformLocation(shader.program, "uFrameTime");
		gl.checkGlError("RoundedSquareShape.init");
	}

	public void draw(GL_Wrapper gl, float[] m, int texture, float[] colour, float speed, float time, float frameTime)
	{

		// Use shader program

		gl.useProgram(shader.program);

		// Enables the vertex attribute for this draw; it is disabled again after drawArrays.
		vertexBuffer.setPointer(gl, 0);

		// Use texture unit 0

		gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texture);

		// The sampler is set to 0 to match the texture bound on unit 0 just above.
		gl.uniform1i(textureLocation, 0);
		// Set shader parameters
		gl.uniform1f(speedLocation, speed);
		gl.uniform1f(frameTimeLocation, frameTime);
		gl.uniform1f(timeLocation, time);

		// m must hold at least 16 floats, which are passed without transposing.
		gl.uniformMatrix4fv(mvpLocation, 1, false, m, 0);

		// Draw quad as two triangles

		gl.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, 6);

		// Turns the attribute array off again so it does not stay enabled for the next shape
		// drawn.
		vertexBuffer.disable(gl);

		gl.checkGlError("RoundedSquareShape.draw");
	}

	/**
	 * Deletes the vertex buffer and then releases the shader; draw must not be called again until
	 * init has rebuilt both.
	 */
	public void dispose(GL_Wrapper gl){
		vertexBuffer.delete(gl);
		shader.release(gl);
	}


}
