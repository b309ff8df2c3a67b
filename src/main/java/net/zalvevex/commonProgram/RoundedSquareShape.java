/*
 * Draws a coloured quad through a shader that also receives a radius and an id. init compiles the
 * shader, uploads six vertices forming two triangles over [-1,1] into a native-order direct
 * buffer, and looks up the attribute and uniform locations. draw binds the program, sets the
 * uniforms, enables blending and draws the six vertices. init must run once with a working GL
 * context before any draw.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class RoundedSquareShape {

	public ShaderReader shader;
	private int colourLocation;
	private int mvpLocation;
	private int idLocation;
	private int radiusLocation;
	public String shaderPath = "/common/shaders/roundedsquareshape.glsl";
	private float[] quadVertices = {
			// Full-screen quad (two triangles covering [-1,1]x[-1,1])
			-1f, -1f, 0f, // bottom-left
			1f, -1f, 0f, // bottom-right
			-1f, 1f, 0f, // top-left

			-1f, 1f, 0f, // top-left
			1f, -1f, 0f, // bottom-right
			1f, 1f, 0f  // top-right
	};
	private ArrayBuffer vertexBuffer = new ArrayBuffer();

	public void init(GL_Wrapper gl) throws IOException {
		shader = new ShaderReader(shaderPath);

		shader.compileShaders(gl);

		// Convert quad vertices to FloatBuffer
		ByteBuffer sbb = ByteBuffer.allocateDirect(quadVertices.length * 4);
		// GL reads the buffer in platform byte order, so the native order is required.
		sbb.order(ByteOrder.nativeOrder());
		FloatBuffer spherePosArray = sbb.asFloatBuffer();
		spherePosArray.put(quadVertices);
		((Buffer) spherePosArray).position(0);

		int aPositionLoc = gl.getAttribLocation(shader.program, "aPosition");
		// Three floats per vertex at attribute offset 0.
		vertexBuffer.initAt(gl, spherePosArray, aPositionLoc, 3, 0);

		colourLocation = gl.getUniformLocation(shader.program, "uColour");
		mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
		idLocation = gl.getUniformLocation(shader.program, "uID");
		radiusLocation = gl.getUniformLocation(shader.program, "uRadius");
		gl.checkError("RoundedSquareShape.init");
	}

	public void draw(GL_Wrapper gl, float[] colour, float[] mvp, float radius,int id) {
		gl.useProgram(shader.program);
		// Set vertex data
		vertexBuffer.setPointer(gl, 0);
		// Set uniforms
		gl.uniform1f(idLocation, (float) id);
		gl.uniform1f(radiusLocation, radius);
		// colour must hold at least four floats and mvp sixteen, read from index 0; with transpose
		// false, mvp is taken in column-major order.
		gl.uniform4fv(colourLocation, 1, colour, 0);
		gl.uniformMatrix4fv(mvpLocation, 1, false, mvp, 0);
		// Blending is left on after this call, so it also applies to later draws.
		gl.enable(GL_Wrapper.BLEND);
		// Draw quad (4 = GL_TRIANGLES)
		gl.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, 6);
		// Cleanup
		vertexBuffer.disable(gl);
		gl.checkError("RoundedSquareShape.draw");
	}

}
