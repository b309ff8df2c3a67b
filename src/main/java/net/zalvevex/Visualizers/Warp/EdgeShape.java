/*
 * Draws a full-screen quad through the edge shader, which samples one texture and receives twelve
 * colours, twelve modifier values and integer sizes. load compiles the shaders, uploads the quad's
 * corners to a vertex buffer and caches uniform locations. draw makes the program current, binds
 * texture unit 0, sets the uniforms and draws the quad as a triangle strip. dispose releases the
 * shader and the buffer.
 */
package net.zalvevex.Visualizers.Warp;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class EdgeShape
{


	private int vertexLocation;
	private int textureLocation;
	private int coloursLocation;
	private int modsLocation;
	private int mvpLocation;
	private int sizeXLocation;
	private int sizeYLocation;
	public ShaderReader shader;
	public String shaderPath = "/common/shaders/warp/edge.glsl";

	/**
	 * Corners of the -1..1 square in strip order, so four vertices form two triangles that fill
	 * clip space when the MVP matrix is the identity.
	 */
	private float[] quadVertices =
	{
		-1.0f, -1.0f, 0.0f,
		+1.0f, -1.0f, 0.0f,
		-1.0f, +1.0f, 0.0f,
		+1.0f, +1.0f, 0.0f,
	};

	float[] white = {1f, 1f, 1f, 1f};

	ArrayBuffer vertexBuffer = new ArrayBuffer();
	ArrayBuffer spareBuffer = new ArrayBuffer();

	public void load(GL_Wrapper gl) throws IOException
	{

		shader = new ShaderReader(shaderPath);

		shader.compileShaders(gl);

		// GL reads vertex data from a direct buffer in native byte order, at 4 bytes per float.
		// The float view is rewound after put so the upload starts at the first float.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());

		FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
		floatBuffer.put(quadVertices);
		((Buffer) floatBuffer).position(0);

		vertexLocation = gl.getAttribLocation(shader.program, "aVertex");
		vertexBuffer.initAt(gl, floatBuffer, vertexLocation, 3, 0);

		mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
		textureLocation = gl.getUniformLocation(shader.program, "uTexture");
		coloursLocation = gl.getUniformLocation(shader.program, "uColours");
		modsLocation = gl.getUniformLocation(shader.program, "uMods");
		sizeXLocation = gl.getUniformLocation(shader.program, "uSizeX");
		sizeYLocation = gl.getUniformLocation(shader.program, "uSizeY");

		gl.checkError("glGetAttribLocation");
		gl.checkError("TestSphereScene - init");
	}

	public void draw(GL_Wrapper gl, float[] matrix, int texture, float[] colours, float[] mods, int sizeX, int sizeY)
	{

		gl.useProgram(shader.program);

		gl.checkError("glUseProgram");
		vertexBuffer.setPointer(gl, 0);

		gl.checkError("circle.draw1");
		gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texture);
		gl.setUniform1i(textureLocation, 0);

		gl.setUniformMatrix4(mvpLocation, 1, false, matrix, 0);
		// The count 3 * 4 means twelve vec4 values, so colours needs 48 floats and mods needs 12.
		gl.setUniform4fv(coloursLocation, 3 * 4, colours, 0);
		gl.setUniform1fv(modsLocation, 3 * 4, mods, 0);
		gl.setUniform1i(sizeXLocation, sizeX);
		gl.setUniform1i(sizeYLocation, sizeY);

		gl.checkError("circle.draw2");

		// With depth test and blending off, the quad overwrites every pixel it covers.
		gl.disable(GL_Wrapper.GL_DEPTH_TEST);
		gl.disable(GL_Wrapper.GL_BLEND);

		gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);

		gl.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);

		vertexBuffer.disable(gl);

		gl.checkError("glDisableVertexAttribArray");
	}

	public void dispose(GL_Wrapper gl)
	{
		gl.useProgram(0);
		shader.release(gl);
		vertexBuffer.delete(gl);
	}
}
