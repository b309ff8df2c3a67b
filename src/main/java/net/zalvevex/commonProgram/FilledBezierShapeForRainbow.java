/*
 * Draws a widened cubic Bezier as triangles using the filledbezierforrainbow shader. On top of the
 * usual curve uniforms (points, widths, colour, id, fade), it sends an integer note. init compiles
 * the program, binds the attribute slots and relinks, caches the fourteen uniform locations, and
 * builds a texture with initTexture. draw, or drawFromPoints with Vector3f points, then binds the
 * caller's texture on unit 0 and issues the triangles. release unbinds the program and deletes the
 * shader and the texture.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;

import javax.vecmath.Vector3f;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

/**
 * Renders a filled Bezier shape with rainbow params
 * 
 *
 */
public class FilledBezierShapeForRainbow {

	private int mvpLocation;
	private int colourLocation;
	private int segmentsLocation;

	private int startLocation;
	private int ctrl1Location;
	private int ctrl2Location;
	private int endLocation;
	private int widthStartLocation;
	private int widthEndLocation;
	private int textureLocation;
	private int idLocation;
	private int fadeLocation;
	/**
	 * Locations for the note sampler and the integer note uniform, which draw sets alongside the
	 * curve parameters.
	 */
	private int noteTextureLocation;
	private int noteLocation;

	private GL_Enviroment.TextureData texture;
	
	ShaderReader shader = new ShaderReader();
	public String shaderPath = "/common/shaders/filledbezierforrainbow.glsl";

	private double startTime = System.currentTimeMillis();
	
	/**
	 * Texture name made by initTexture. Zero stands for none held, which deleteTexture checks
	 * before deleting.
	 */
	private int[] textureIds = new int[1];
	
	private void deleteTexture(GL_Wrapper gl) {
		if (textureIds[0] != 0) {
			gl.deleteTextures(1, textureIds, 0);
			textureIds[0] = 0;
		}
	}
	
	public void init(GL_Wrapper gl) throws IOException {
		    
		shader = new ShaderReader(shaderPath);
	
		shader.compileShaders(gl);
				
		// These slot bindings need the link that follows to take effect.
		gl.bindAttribLocation(shader.program, 0, "aPosition");
	    gl.bindAttribLocation(shader.program, 1, "aColor");
	    
	    gl.linkProgram(shader.program);
	 	mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
		colourLocation = gl.getUniformLocation(shader.program, "uColour");
		segmentsLocation = gl.getUniformLocation(shader.program, "uSegments");
		startLocation = gl.getUniformLocation(shader.program, "uStart");
		ctrl1Location = gl.getUniformLocation(shader.program, "uCtrl1");
		ctrl2Location = gl.getUniformLocation(shader.program, "uCtrl2");
		endLocation = gl.getUniformLocation(shader.program, "uEnd");
		widthStartLocation = gl.getUniformLocation(shader.program, "uWidthStart");
		widthEndLocation = gl.getUniformLocation(shader.program, "uWidthEnd");
		textureLocation = gl.getUniformLocation(shader.program, "uTexture");
		idLocation = gl.getUniformLocation(shader.program, "uID");
		fadeLocation = gl.getUniformLocation(shader.program, "uFade");
		noteTextureLocation = gl.getUniformLocation(shader.program, "uNoteTexture");
		noteLocation = gl.getUniformLocation(shader.program, "uNote");

	    
	    initTexture(gl);

		gl.checkError("RoadShape - init");

	}
	
	/**
	 * Turns each Vector3f into a three-float array for the vec3 uniforms and forwards the
	 * remaining arguments, note included, unchanged.
	 */
	public void drawFromPoints(GL_Wrapper gl, Vector3f start, Vector3f ctrl1, Vector3f ctrl2, Vector3f end, float widthStart, float widthEnd, float[] mvp, int id, float drawLevel, int textureIndex, float[] lineColour, float fadeAmount, int note) {
		
		float[] startF = new float[3];
		float[] ctrl1F = new float[3];
		float[] ctrl2F = new float[3];
		float[] endF = new float[3];
		start.get(startF);
		ctrl1.get(ctrl1F);
		ctrl2.get(ctrl2F);
		end.get(endF);
		draw(gl, startF, ctrl1F, ctrl2F, endF, widthStart, widthEnd, mvp, id, drawLevel, textureIndex, lineColour, fadeAmount, note);
		
	}
	
	public void draw(GL_Wrapper gl, float[] start, float[] ctrl1, float[] ctrl2, float[] end, float widthStart, float widthEnd, float[] mvp, int id, float drawLevel, int textureIndex, float[] lineColour, float fadeAmount, int note) {
	              
	    gl.useProgram(this.shader.program);
	    
	    gl.activeTexture(GL_Wrapper.GL_TEXTURE0); // texture unit 0
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIndex); // 2D texture
		// The texture bound on unit 0 is what the uNoteTexture sampler reads.
		gl.setUniform1i(noteTextureLocation, 0);
		
		// uSegments is drawLevel times 2, and the draw below uses drawLevel times 6 vertices. For
		// example, drawLevel 5 gives 10 segments and 30 vertices, making 10 triangles.
		gl.setUniform1f(segmentsLocation, drawLevel*2);
	    gl.setUniform3fv(startLocation, 1, start, 0);	
	    gl.setUniform3fv(ctrl1Location, 1, ctrl1, 0);
	    gl.setUniform3fv(ctrl2Location, 1, ctrl2, 0);
	    gl.setUniform3fv(endLocation, 1, end, 0);
	    gl.setUniform1f(widthStartLocation, widthStart);
	    gl.setUniform1f(widthEndLocation, widthEnd);
	    gl.setUniform1f(idLocation, (float)id);
	    gl.setUniform3fv(colourLocation, 1, lineColour, 0);
	    gl.setUniform1f(fadeLocation, fadeAmount);
	    // note is sent as an integer uniform, unlike id, which is sent as a float.
	    gl.setUniform1i(noteLocation, note);
	
	    gl.setUniformMatrix4(mvpLocation, 1, false, mvp, 0);
		// The vertex count is truncated to an int, so drawLevel 0.5 gives 3 vertices, a single
		// triangle.
		gl.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, (int)(drawLevel*3*2));

	    gl.checkError("glUseProgram");
	}
	
	
	/**
	 * Deletes any earlier texture first, so each call holds at most one texture name.
	 */
	public void initTexture(GL_Wrapper gl) throws IOException {
		deleteTexture(gl);

		gl.genTexturesInto(1, textureIds, 0);
		// Binding the new name directs the filter and wrap settings below to it.
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIds[0]);

		// linear filtering, clamped to the edge
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER,
				GL_Wrapper.GL_LINEAR);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER,
				GL_Wrapper.GL_LINEAR);

		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S,
				GL_Wrapper.GL_CLAMP_TO_EDGE);
		gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T,
				GL_Wrapper.GL_CLAMP_TO_EDGE);
		texture = GL_Enviroment.loadTexture(gl, GL_Enviroment.getResource("WilloTheWhisp.png"));
		
		gl.checkError("FontShape - initTexture");
	}
	
	/**
	 * Deletes textureIds[0] directly rather than through deleteTexture, so the stored name is not
	 * reset to 0. GL ignores a name of 0, which covers the case where no texture was created.
	 */
	public void release(GL_Wrapper gl) {
		gl.useProgram(0);
		shader.release(gl);
		gl.deleteTextures(1, textureIds, 0);
	}
}
