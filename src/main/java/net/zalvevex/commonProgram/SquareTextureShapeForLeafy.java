/*
 * Draws a textured square tinted by an RGB colour from the caller, as a four-vertex triangle
 * strip. init links the program, uploads the corners through uploadVertices and caches the matrix,
 * sampler and colour locations. draw binds the texture to unit 0, sets those uniforms and draws,
 * and dispose frees the GL objects. The cached locations and the vertex buffer tie these calls
 * together, so init must precede draw.
 */
package net.zalvevex.commonProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;

public class SquareTextureShapeForLeafy {
	private int program;
	private int vertexShader;
	private int fragmentShader;
	private int mvpUniform;
    private int textureUniform;
	private int colourUniform;
	
	private float vertices[] = {-1, -1, 0,
								+1, -1, 0,
								-1, +1, 0,
								+1, +1, 0,
			};
	
	public int textureIds[] = new int[1];
    ArrayBuffer vertexBuffer = new ArrayBuffer();
	
	public void init(GL_Wrapper gl)
	{
		vertexShader = gl.compileShader(
			    "#ifdef GL_ES \n"+
			    "precision mediump float; \n"+
			    "precision mediump int; \n" +
			    "#endif \n" +
			    "attribute vec3 aPosition; " +
			    "varying vec2 vUV; "+
			    "uniform mat4 uMVP; " +
			    "void main(){ " +
			    "\tgl_Position =  uMVP * vec4(aPosition,1.0); " +
			    "\tvUV = (aPosition.xy+vec2(1.0,1.0))/2.0; " +
			    "} ",
			    GL_Wrapper.GL_VERTEX_SHADER
			    );
		gl.checkVertexShader(vertexShader);		
		
		// The texel is multiplied by (uColour, 1), which scales red, green and blue but keeps the
		// texture's own alpha, so a texel (1, 1, 1, 0.5) under colour (0.2, 0.8, 0.4) gives (0.2,
		// 0.8, 0.4, 0.5). The 0.2 alpha discard therefore depends on the texture alone.
		fragmentShader = gl.compileShader(
			    "#ifdef GL_ES \n"+
			    "precision mediump float; \n"+
			    "precision mediump int; \n" +
			    "#endif \n" +
			    "varying vec2 vUV; "+
			    "uniform sampler2D uRenderedTexture; "+
				"uniform vec3 uColour; " +
			    "void main(void){ " +
			    "    gl_FragColor = texture2D( uRenderedTexture, vUV ) ; " +
				"    gl_FragColor *= vec4(uColour, 1.0); " +

				"    if (gl_FragColor.a < 0.2) { " +
			    "      discard; " +
			    "    } " +

				"} ",
			    GL_Wrapper.GL_FRAGMENT_SHADER
			    );
		gl.checkVertexShader(fragmentShader);		

		program = gl.createProgram();
		gl.attachShader(program,vertexShader);
		gl.attachShader(program,fragmentShader);
		gl.linkProgram(program);
		
		// This needs the linked program to find aPosition, so it follows linkProgram.
		uploadVertices(gl);

		mvpUniform = gl.getUniformLocation(program, "uMVP");
		gl.checkError("glGetAttribLocation");

		textureUniform = gl.getUniformLocation(program, "uRenderedTexture");
		gl.checkError("glGetAttribLocation");
		colourUniform = gl.getUniformLocation(program, "uColour");
	}
	
	/**
	 * colour must hold at least three floats, which are read as one vec3, and mvp must hold
	 * sixteen floats in column-major order.
	 */
	public void draw(GL_Wrapper gl, float[] mvp, int textureId, float[] colour)
	{
		gl.useProgram(program);
		gl.checkError("glUseProgram");
		

		// Bind the texture to this unit.
		gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
		gl.checkError("glUniformMatrix4fv");
		
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureId);
		gl.checkError("glUniformMatrix4fv");

		// Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
		gl.setUniform1i(textureUniform, 0);
		gl.checkError("glUniformMatrix4fv");
		
		vertexBuffer.setPointer(gl, 0);
		
		gl.setUniformMatrix4(mvpUniform, 1, false, mvp, 0);
		gl.checkError("glUniformMatrix4fv");

		// Colour
		gl.setUniform3fv(colourUniform, 1, colour, 0);
		// The blend function takes effect only if the caller has GL_BLEND enabled, and blending is
		// turned off right after the draw.
		gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);

		gl.drawArrays(GL_Wrapper.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

		gl.disable(GL_Wrapper.GL_BLEND);
		gl.checkError("glDrawArrays");
		
		vertexBuffer.disable(gl);
		gl.checkError("glDisableVertexAttribArray");
	}
	
	public void uploadVertices(GL_Wrapper gl) {
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer vertexDataBuffer = vbb.asFloatBuffer();
		vertexDataBuffer.put(vertices);
		vertexDataBuffer.position(0);

		int attribPosition = gl.getAttribLocation(program,"aPosition");
		vertexBuffer.initAt(gl, vertexDataBuffer,attribPosition,3,0);
	}

	public void dispose(GL_Wrapper gl)
	{
		gl.detachShader(program,vertexShader);
		gl.deleteShader(vertexShader);
		gl.detachShader(program,fragmentShader);
		gl.deleteShader(fragmentShader);
		gl.deleteProgram(program);
		vertexBuffer.delete(gl);
	}
}
