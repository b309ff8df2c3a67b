/*
 * Draws a thick cubic Bezier band as triangles. The start point, two control points, end point,
 * start and end widths, colour, id and fade are all supplied per call as uniforms. No vertex
 * buffer is set up, so the draw call passes only a vertex count. init compiles and relinks the
 * program from shaderPath, caches the uniform locations, and creates a texture through
 * initTexture. draw, or drawFromPoints, binds the caller's texture on unit 0 and issues the
 * triangles. release unbinds the program and frees the shader and the texture that initTexture
 * created.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;

import javax.vecmath.Vector3f;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

/**
 * Renders a filled Bezier shape.
 * 
 *
 */
public class FilledBezierShape {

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

	private GL_Enviroment.TextureData texture;
	
	ShaderReader shader = new ShaderReader();
	public String shaderPath = "/common/shaders/filledbezier.glsl";

	private double startTime = System.currentTimeMillis();
	
	/**
	 * Holds the texture name made by initTexture. A value of 0 means none is held, which
	 * deleteTexture checks, so deleting twice does nothing the second time.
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
				
		// Attribute slots must be bound before linking, which is why linkProgram is called again
		// right after.
		gl.bindAttribLocation(shader.program, 0, "aPosition");
	    gl.bindAttribLocation(shader.program, 1, "aColor");
	    // Link the program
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

	    
	    initTexture(gl);

		gl.checkError("RoadShape - init");

	}
	
	/**
	 * Copies each Vector3f into a three-float array, the form draw uploads as vec3 uniforms, and
	 * forwards every other argument unchanged.
	 */
	public void drawFromPoints(GL_Wrapper gl, Vector3f start, Vector3f ctrl1, Vector3f ctrl2, Vector3f end, float widthStart, float widthEnd, float[] mvp, int id, float drawLevel, int textureIndex, float[] lineColour, float fadeAmount) {
		
		float[] startF = new float[3];
		float[] ctrl1F = new float[3];
		float[] ctrl2F = new float[3];
		float[] endF = new float[3];
		start.get(startF);
		ctrl1.get(ctrl1F);
		ctrl2.get(ctrl2F);
		end.get(endF);
		draw(gl, startF, ctrl1F, ctrl2F, endF, widthStart, widthEnd, mvp, id, drawLevel, textureIndex, lineColour, fadeAmount);
		
	}
	
	public void draw(GL_Wrapper gl, float[] start, float[] ctrl1, float[] ctrl2, float[] end, float widthStart, float widthEnd, float[] mvp, int id, float drawLevel, int textureIndex, float[] lineColour, float fadeAmount) {
	              
	    gl.useProgram(this.shader.program);
	    
	    gl.activeTexture(GL_Wrapper.GL_TEXTURE0); // texture unit 0
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIndex); // 2D texture
		gl.setUniform1i(textureLocation, 0);
		
		// uSegments gets twice drawLevel, while the vertex count below is six times drawLevel,
		// giving one triangle per segment. For example, drawLevel 10 gives 20 segments, 60
		// vertices and 20 triangles.
		gl.setUniform1f(segmentsLocation, drawLevel*2);
	    gl.setUniform3fv(startLocation, 1, start, 0);	
	    gl.setUniform3fv(ctrl1Location, 1, ctrl1, 0);
	    gl.setUniform3fv(ctrl2Location, 1, ctrl2, 0);
	    gl.setUniform3fv(endLocation, 1, end, 0);
	    gl.setUniform1f(widthStartLocation, widthStart);
	    gl.setUniform1f(widthEndLocation, widthEnd);
	    // The id goes to the shader as a float uniform, so ints beyond 2^24 cannot all be told
	    // apart.
	    gl.setUniform1f(idLocation, (float)id);
	    gl.setUniform3fv(colourLocation, 1, lineColour, 0);
	    gl.setUniform1f(fadeLocation, fadeAmount);
		
	    gl.setUniformMatrix4(mvpLocation, 1, false, mvp, 0);
		// The float count is truncated to an int, so a drawLevel of 2.5 gives 15 vertices, which
		// make five whole triangles.
		gl.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, (int)(drawLevel*3*2));

	    gl.checkError("glUseProgram");
	}
	
	/**
	 * Frees any texture made earlier first, so calling this again does not leave the old texture
	 * name allocated.
	 */
	public void initTexture(GL_Wrapper gl) throws IOException {
		deleteTexture(gl);

		gl.genTexturesInto(1, textureIds, 0);
		// Binding the new name makes the parameter calls below apply to it.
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
		// The loaded image data is kept in the texture field. draw binds the textureIndex passed
		// in by the caller.
		texture = GL_Enviroment.loadTexture(gl, GL_Enviroment.getResource("WilloTheWhisp.png"));

		gl.checkError("FontShape - initTexture");
	}
	
	public void release(GL_Wrapper gl) {
		gl.useProgram(0);
		shader.release(gl);
		// Goes through deleteTexture, so the stored name is reset to 0 and a second release does
		// not delete it again.
		deleteTexture(gl);
	}
}
