package net.zalvevex.commonProgram;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;

/**
 * Like BlendSquareTextureShape, but outputs opaque texels inside the 0..1 UV range and transparent
 * black outside it.
 */
public class BlendSquareTextureShape2 {


	public int factorLocation; 
	/**
	 * Used to link the shaders together into a program.
	 */
	private int program;
	private int vertexShader;
	private int fragmentShader;

	/**
	 * This will be used to pass in the modelViewProjection matrix.
	 */
	private int mvpLocation;
	private int textureLocation;

	/**
	 * This will be used to pass in model position information.
	 */
	private float[] quadVertices = new float[]
	{-1, -1,0,
			1, -1,0,
			-1, 1,0,
			1, 1, 0};

	/**
	 * This is a handle to our rendered texture texture data.
	 */
	public int[] textureIds = new int[1];
	ArrayBuffer vertexBuffer = new ArrayBuffer();
	/**
	 * Initialize the model data.
	 */
	public void init(GL_Wrapper gl){

		// Vertex Shader

		vertexShader = gl.compileShader(
				"#ifdef GL_ES \n" + "precision mediump float; \n"
						+ "precision mediump int; \n" + "#endif \n"    	   	

						+"attribute vec3 aPosition; "
						+"varying vec2 vUV; "
						+"uniform mat4 uMVP; "
						+"void main(){ "
						+"\tgl_Position =  uMVP * vec4(aPosition,1.0); "
						+"\tvUV = (aPosition.xy+vec2(1.0,1.0))/2.0; } " 
				, GL_Wrapper.GL_VERTEX_SHADER);
		gl.checkVertexShader(vertexShader);
		// Fragment shader

		fragmentShader = gl.compileShader(
				"#ifdef GL_ES \n" + "precision mediump float; \n"
						+ "precision mediump int; \n" + "#endif \n"    	   	

						+"varying vec2 vUV; "
						+"uniform sampler2D uRenderedTexture; "
						+"uniform float uFactor; "
						+"void main(void){     "
						+"if (vUV.x >= 0.0 && vUV.x <= 1.0 && vUV.y >= 0.0 && vUV.y <= 1.0) {     "
						+"\tgl_FragColor = texture2D( uRenderedTexture, vUV ) * uFactor;     "
						+"\tgl_FragColor.a = 1.0;     } else { \t\t"
						+"gl_FragColor = vec4(0.0); \t} } "       				

				, GL_Wrapper.GL_FRAGMENT_SHADER);
		

		gl.checkVertexShader(fragmentShader);

		// Create the program
		program = gl.createProgram();
		// Add the vertex shader to program
		gl.attachShader(program, vertexShader);

		// Add the fragment shader to program
		gl.attachShader(program, fragmentShader);

		gl.linkProgram(program);

		// Needs the linked program, because uploadVertices looks up the aPosition attribute on it.
		uploadVertices(gl);
		// get handle to the model view projection matrix
		mvpLocation = gl.getUniformLocation(program, "uMVP");
		gl.checkError("glGetAttribLocation");

		// get handle to texture


		textureLocation = gl.getUniformLocation(program,"uRenderedTexture");
		gl.checkError("glGetAttribLocation");
		factorLocation = gl.getUniformLocation(program,"uFactor");

	}

	/**
	 * Encapsulates the OpenGL ES instructions for drawing this shape.
	 * @param mvp The model view projection matrix.
	 */

	public void draw(GL_Wrapper gl, float[] mvp, int texHandle,float factor) {



		gl.useProgram(program);					 		   // Set the shader program
		gl.checkError("glUseProgram");
		gl.activeTexture(GL_Wrapper.GL_TEXTURE0);

		// Bind the texture to this unit.
		// Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texHandle);     // Associate texture with the texture pointed to by the texture ID

		// 0 selects texture unit 0, matching the activeTexture call above.
		gl.setUniform1i(textureLocation, 0);

		gl.setUniform1f(factorLocation,factor);



		// Pass in the position information
		vertexBuffer.setPointer(gl,0);

		// Draw the quad
		gl.setUniformMatrix4(mvpLocation,1, false, mvp,0);
		gl.checkError("glUniformMatrix4fv");
		gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
		gl.drawArrays(GL_Wrapper.GL_TRIANGLE_STRIP, 0, 4);
		gl.checkError("glDrawArrays");
		// Disable vertex array  
		vertexBuffer.disable(gl);
		gl.checkError("glDisableVertexAttribArray");
	}

	public void uploadVertices(GL_Wrapper gl) {
		ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = bb.asFloatBuffer();
		// Load the data
		buffer.put(quadVertices);
		((Buffer) buffer).position(0);
		int positionLocation = gl.getAttribLocation(program,"aPosition");

		vertexBuffer.initAt(gl,buffer,positionLocation, 3,0);

	}

}
