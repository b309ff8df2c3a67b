/*
 * Draws a single line between two points, with no vertex buffer: drawArrays emits two vertices
 * while both endpoints, a colour and a matrix travel as uniforms. init must run before draw, and
 * the line width is left to the caller, as SnowFlake sets it for each segment.
 */
package net.zalvevex.Visualizers.Snow;

import java.io.IOException;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class LineShape 
{
	public String shaderPath = "/common/shaders/snow/lineshape.glsl";
	ShaderReader  shader = new ShaderReader();
	
	private int uMVPLocation;
	private int uColourLocation;
	private int uVertex1Location;
	private int uVertex2Location;
	

	private double startTime = System.currentTimeMillis();
	
	public LineShape()
	{
		
	}
	
	public void init(GL_Wrapper gl) throws IOException 
	{
		this.shader = new ShaderReader(shaderPath);
		this.shader.compileShaders(gl);

		gl.bindAttribLocation(shader.program, 0, "aPosition");
		gl.bindAttribLocation(shader.program, 1, "aColor");

		this.uMVPLocation = gl.getUniformLocation(shader.program, "uMVP");
		this.uColourLocation = gl.getUniformLocation(shader.program, "uColour");
		
		this.uVertex1Location = gl.getUniformLocation(shader.program, "uVertex1");
		this.uVertex2Location = gl.getUniformLocation(shader.program, "uVertex2");
        gl.checkError("glUseProgram");
	}

	public void draw(GL_Wrapper gl, float[] vertex1, float[] vertex2, float[] colour, float[] mvp) 
	{
        // Add program to OpenGL environment
        gl.useProgram(shader.program);
        
        // Each endpoint is three floats read from index 0 of its array, and the colour is four
        // floats.
        gl.setUniform3fv(uVertex1Location, 1, vertex1, 0);
        gl.setUniform3fv(uVertex2Location, 1, vertex2, 0);
        gl.setUniform4fv(uColourLocation, 1, colour, 0);
        
        gl.setUniformMatrix4(this.uMVPLocation, 1, false, mvp, 0);

        gl.checkError("glUseProgram");
        
        // Exactly two vertices, so one line per call.
        gl.drawArrays(GL_Wrapper.GL_LINES, 0,  2);
        
        gl.checkError("glUseProgram");
	}	
}
