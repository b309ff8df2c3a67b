/*
 * Draws one textured quad as a four-vertex triangle strip. Each frame it passes a twelve-entry
 * colour table, twelve modifier values and an integer x and y size to the shader. init compiles
 * the program from shaderPath, uploads the corner vertices to vertexBuffer at the aVertex
 * attribute, and caches the uniform locations. draw then attaches that buffer, binds the caller's
 * texture and sets the uniforms, draws four vertices, and disables the attribute again.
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
 * Draws a quad with the edge shader.
 * 
 * Variable params:
 * Colours
 * Colour Texture
 * Modifiers
 * x/y Size
 *
 */
public class EdgeShape {

	public ShaderReader shader;

	private int 			vertexLocation;
	private int 			mvpLocation;
	private int 			textureLocation;
	private int				coloursLocation;
	private int 			modsLocation;
	private int	 			sizeXLocation;
	private int	 			sizeYLocation;


	public String shaderPath = "/common/shaders/edge.glsl";

	/**
	 * The order is bottom-left, bottom-right, top-left, top-right, which a triangle strip turns
	 * into the two triangles covering the square.
	 */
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

		shader.compileShaders(gl);

		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer verts = vbb.asFloatBuffer();
		verts.put(vertices);
		((Buffer) verts).position(0);

		vertexLocation = gl.getAttribLocation(shader.program, "aVertex");
		// Three floats per vertex, starting at offset 0 of the buffer, attached at the slot just
		// looked up.
		vertexBuffer.initAt(gl, verts, vertexLocation, 3, 0);

		mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
		textureLocation = gl.getUniformLocation(shader.program, "uTexture");
		coloursLocation = gl.getUniformLocation(shader.program, "uColours");
		modsLocation = gl.getUniformLocation(shader.program, "uMods");
		sizeXLocation = gl.getUniformLocation(shader.program, "uSizeX");
		sizeYLocation = gl.getUniformLocation(shader.program, "uSizeY");

		gl.checkError("glGetAttribLocation");
		gl.checkError("TestSphereScene - init");

	}

	public void draw(GL_Wrapper gl, float[] mvp, int texture, float[] colours, float[] mods, int sizeX, int sizeY) {
		gl.useProgram(shader.program);
		gl.checkError("glUseProgram");

		// Attaches the stored vertex data before drawing. It is paired with the disable call after
		// drawArrays.
		vertexBuffer.setPointer(gl, 0);

		gl.checkError("circle.draw1");

		// The texture is bound on unit 0, and the sampler uniform is set to 0 so it reads from
		// that unit.
		gl.activeTexture(GL_Wrapper.GL_TEXTURE0); // texture unit 0
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texture); // 2D texture
		gl.setUniform1i(textureLocation, 0);

		gl.setUniformMatrix4(mvpLocation, 1, false, mvp, 0);

		// Sends 12 vec4 colours and 12 floats, so colours must hold at least 48 floats and mods at
		// least 12.
		gl.setUniform4fv(coloursLocation, 12, colours, 0);
		gl.setUniform1fv(modsLocation, 12, mods, 0);
		gl.setUniform1i(sizeXLocation, sizeX);
		gl.setUniform1i(sizeYLocation, sizeY);

		gl.checkError("circle.draw2");

		// With depth testing off, the quad is never hidden by geometry drawn earlier.
		gl.disable(GL_Wrapper.GL_DEPTH_TEST);
		gl.disable(GL_Wrapper.GL_BLEND);
		gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA); // src alpha, one minus src alpha

		gl.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);
		// Disables the vertex attribute after drawing so it does not stay enabled for the next
		// shape's draws.
		this.vertexBuffer.disable(gl);

		gl.checkError("glDisableVertexAttribArray");
		
	}

}
