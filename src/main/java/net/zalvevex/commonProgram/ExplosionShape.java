/*
 * Draws a four-vertex triangle-strip quad blended over the scene, driven by an MVP matrix, a time
 * value and an RGB colour. init compiles the vertex and fragment sources held by the ShaderReader
 * itself, links them into a program, and keeps the shader and program ids in fields because
 * release needs them. init must run before draw. draw binds the program and vertex buffer, sets
 * the uniforms, and draws with alpha blending on. release detaches and deletes every object that
 * init created.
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
 * Renders a quad with an explosion effect.
 * 
 * Variable params:
 * MVP matrix
 * Colour
 * Time
 *
 */
public class ExplosionShape {

	public ShaderReader shader;

	/**
	 * Ids created in init, and read again only by draw (the program) and release (all three).
	 */
	private int 			programId;
	private int 			vertexShaderId;
	private int 			fragmentShaderId;
	
	private int 			positionLocation;
	private int 			mvpLocation;
	private int 			colourLocation;
	private int 			timeLocation;

	public String shaderPath = "/common/shaders/explosion.glsl";

	private float[] vertices =
	{
			-1.0f, -1.0f, 0.0f,
			1.0f, -1.0f, 0.0f,
			-1.0f,  1.0f, 0.0f,
			1.0f,  1.0f, 0.0f
	};

	float[] colour = {1, 1, 1, 1};

	ArrayBuffer vertexBuffer = new ArrayBuffer();
	ArrayBuffer auxBuffer = new ArrayBuffer();

	public void init(GL_Wrapper gl) throws IOException {

		shader = new ShaderReader(shaderPath);

		// 35633 = vertex shader, 35632 = fragment shader
		vertexShaderId = gl.compileShader(shader.sources.get("vertexShader"), GL_Wrapper.GL_VERTEX_SHADER);
	    gl.checkVertexShader(vertexShaderId);
	    fragmentShaderId = gl.compileShader(shader.sources.get("fragmentShader"), GL_Wrapper.GL_FRAGMENT_SHADER);
	    gl.checkVertexShader(fragmentShaderId);
	    // The program is created once both shaders have compiled, and both are attached before
	    // linking so the link includes them.
	    programId = gl.createProgram();
	    gl.attachShader(programId, vertexShaderId);
	    gl.attachShader(programId, fragmentShaderId);
	    gl.linkProgram(programId);
	    gl.isProgramCompiled(programId);
		
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer verts = vbb.asFloatBuffer();
		verts.put(vertices);
		((Buffer) verts).position(0);

		// Looks up aPosition in the linked program. vertexBuffer is attached at the slot this
		// returns.
		positionLocation = gl.getAttribLocation(programId, "aPosition");
		vertexBuffer.initAt(gl, verts, positionLocation, 3, 0);

		mvpLocation = gl.getUniformLocation(programId, "uMVP");
		timeLocation = gl.getUniformLocation(programId, "uTime");
		
		
		colourLocation = gl.getUniformLocation(programId, "uColour");

		gl.checkError("glGetAttribLocation");
		gl.checkError("TestSphereScene - init");

	}

	public void draw(GL_Wrapper gl, float[] mvp, float time, float[] colour) {
		gl.useProgram(programId);
		gl.checkError("glUseProgram");

		vertexBuffer.setPointer(gl, 0);

		gl.checkError("circle.draw1");

		gl.setUniform1f(timeLocation, time);
		// Uploads one vec3, so only the first three floats of colour are read. A fourth alpha
		// entry, if present, is not sent.
		gl.setUniform3fv(colourLocation, 1, colour, 0);

		gl.setUniformMatrix4(mvpLocation, 1, false, mvp, 0);

		gl.checkError("circle.draw2");

		gl.disable(GL_Wrapper.GL_DEPTH_TEST);
		// Blending uses source alpha and one minus source alpha, so the alpha the shader outputs
		// controls how much of the quad covers what is already drawn.
		gl.enable(GL_Wrapper.GL_BLEND);
		gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA); // src alpha, one minus src alpha

		gl.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);
		this.vertexBuffer.disable(gl);

		gl.checkError("glDisableVertexAttribArray");
	}

	/**
	 * The program is unbound first. Each shader is then detached before it is deleted, and finally
	 * the program and the vertex buffer are deleted.
	 */
	public void release(GL_Wrapper gl) {
		gl.useProgram(0);
		gl.detachShader(programId, vertexShaderId);
		gl.deleteShader(vertexShaderId);
		gl.detachShader(programId, fragmentShaderId);
		gl.deleteShader(fragmentShaderId);
		gl.deleteProgram(programId);
		vertexBuffer.delete(gl);
	}

}
