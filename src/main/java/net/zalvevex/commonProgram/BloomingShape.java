/*
 * Draws a textured square spanning -1 to 1, with twelve colours, twelve modifier values and an
 * alpha passed as uniforms. init builds the program from the single file at shaderPath, uploads
 * the four corner vertices and caches the attribute and uniform locations. draw depends on those
 * locations: it binds the texture to unit 0, sets the uniforms, enables alpha blending and draws
 * the square as a triangle strip. dispose unbinds and releases the program and the vertex buffer.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class BloomingShape {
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
	private int alphaLocation;
	
	public String shaderPath = "/common/shaders/blooming.glsl";

	/**
	 * Corners run bottom-left, bottom-right, top-left, top-right, so a four-vertex triangle strip
	 * covers the square with two triangles.
	 */
	private float[] quadVertices = {-1,-1,0,
								1,-1,0,
							   -1,1,0,
								1,1,0};

	float colours[] = {1f,1f,1f,1f};
	
	ArrayBuffer vertexBuffer = new ArrayBuffer(),
				extraBuffer = new ArrayBuffer();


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

		// The vertex buffer is attached to whatever location the shader reports for aVertex.
		this.vertexLocation = gl.getAttribLocation(shader.program, "aVertex");

		vertexBuffer.initAt(gl, buffer, vertexLocation, 3, 0);

		mvpLocation  = gl.getUniformLocation(shader.program, "uMVP");
		textureLocation = gl.getUniformLocation(shader.program, "uTexture");
		coloursLocation = gl.getUniformLocation(shader.program, "uColours");
		modsLocation = gl.getUniformLocation(shader.program, "uMods");
		alphaLocation = gl.getUniformLocation(shader.program, "uAlpha");
		gl.checkError("glGetAttribLocation");
		gl.checkError("TestSphereScene - init");
	}

	public void draw(GL_Wrapper gl, float[] mvp,  int texHandle, float[] colours, float[] mods, float alpha) {  
		gl.useProgram(shader.program);					 		   // Set the shader program
		gl.checkError("glUseProgram");
		
		vertexBuffer.setPointer(gl ,0);
		gl.checkError("circle.draw1");
		gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texHandle);     // Associate texture with the texture pointed to by the texture ID
		gl.setUniform1i(this.textureLocation, 0);
		gl.setUniformMatrix4( mvpLocation, 1, false, mvp,0);				 // Pass in the combined matrix.
		// With counts of 12, colours must supply at least 48 floats (twelve RGBA values) and mods
		// at least 12.
		gl.setUniform4fv(coloursLocation, 12, colours,0);
		gl.setUniform1fv(modsLocation, 12, mods,0);
		gl.setUniform1f(alphaLocation, alpha);
		gl.checkError("circle.draw2");
		gl.disable(GL_Wrapper.GL_DEPTH_TEST);
		// Blending with source-alpha weighting stays enabled after this draw, and the depth test
		// stays disabled.
		gl.enable(GL_Wrapper.GL_BLEND);
		gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);

		gl.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);
		vertexBuffer.disable(gl);
		gl.checkError("glDisableVertexAttribArray");

	}


	public void dispose(GL_Wrapper gl) {
		gl.useProgram(0);
		shader.release(gl);
		vertexBuffer.delete(gl);

	}

}
