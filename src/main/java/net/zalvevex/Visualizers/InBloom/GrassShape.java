/*
 * Compiles the grass shader, uploads a square made of two triangles as its position attribute, and
 * creates a framebuffer with a width-by-height colour texture attached. init looks up the uMVP and
 * iTime uniforms into private fields. It publishes the framebuffer and texture names so
 * InBloom.release can delete them. init returns with that framebuffer and texture still bound, so
 * a caller must rebind before drawing elsewhere.
 */
package net.zalvevex.Visualizers.InBloom;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class GrassShape {
	public ShaderReader shader;
	public String shaderPath = "/common/shaders/inbloom/grass.glsl";
	private int mvpLocation;
	private int timeLocation;

	/**
	 * Six xyz vertices forming two triangles that cover -1..1 in x and y at z = 0.
	 */
	private float[] vertices = new float[]{
			-1, -1, 0,
			1, -1, 0,
			-1, 1, 0,
			-1, 1, 0,
			1, -1, 0,
			1, 1, 0,
	};
	public int width;
	public int height;
	private ArrayBuffer vertexBuffer = new ArrayBuffer();
	public int[] framebuffers = new int[1];
	public int[] textures = new int[1];

	public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException {
		// Initialize shaders and buffers
		shader = new ShaderReader(shaderPath);
		shader.compileShaders(gl);

		// Four bytes per float: 18 floats give a 72-byte direct buffer in native byte order.
		ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer vertexBuffer = bb.asFloatBuffer();
		// put advances the position to 18; the next line resets it to 0 so initAt reads from the
		// first vertex.
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);

		int positionHandle = gl.getAttribLocation(shader.program, "aPosition");
		// Each vertex feeds aPosition with 3 float components.
		this.vertexBuffer.initAt(gl, vertexBuffer,
				positionHandle, 3,0);
		mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
		timeLocation = gl.getUniformLocation(shader.program, "iTime");

		this.width = width;
		this.height = height;

		// Generate framebuffer and texture

		gl.genFramebuffers(1, framebuffers, 0);
		gl.bindFramebuffer( GL_Wrapper.GL_FRAMEBUFFER, framebuffers[0]);

		gl.genTextures(1, textures, 0);
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textures[0]);
		gl.texParameteri( GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
		gl.texParameteri( GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
		gl.texParameteri( GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
		gl.texParameteri( GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
		gl.texImage2D( GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_RGBA, width, height, 0, GL_Wrapper.GL_RGBA, GL_Wrapper.GL_UNSIGNED_BYTE, null);

		gl.framebufferTexture2D( GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_COLOR_ATTACHMENT0, GL_Wrapper.GL_TEXTURE_2D, textures[0], 0);

		// Errors and completeness are checked only after the texture is attached, since a
		// framebuffer without attachments would not be complete.
		gl.checkGlError("Acculation_FBO.init");
		gl.checkFramebufferStatus();

		gl.checkGlError("RoundedSquareShape.init");
	}
}
