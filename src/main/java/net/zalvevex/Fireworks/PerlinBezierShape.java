/*
 * Draws a cubic Bezier trail through the perlinbezier shader, with all geometry passed as uniforms
 * and a width at each end. init must run first: it compiles and relinks the program, looks up
 * every uniform location and loads a texture. drawBezier then sets those uniforms and issues one
 * draw call per curve, and release unbinds and deletes the program.
 */
package net.zalvevex.Fireworks;

import java.io.IOException;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class PerlinBezierShape 
{
    private int mvpLoc;
    private int colourLoc;
    private int segmentsLoc;
    private int startLoc;
    private int ctrl1Loc;
    private int ctrl2Loc;
    private int endLoc;
    private int widthStartLoc;
    private int widthEndLoc;
    private int textureLoc;
    private int idLoc;
    private int fadeLoc;
    private int mvp2Loc;
    private int timeLoc;
    private int drawStartLoc;
    private int drawEndLoc;
    /**
     * Result of the texture load in initTexture.
     */
    private GL_Enviroment.TextureData texture;
	
	ShaderReader shader = new ShaderReader();
	public String shaderPath="/common/shaders/perlinbezier.glsl";
	
	private double startTime = System.currentTimeMillis();
	
	private int[] textureIds = new int[1];

	/**
	 * Deletes only a generated id and then zeroes it, so calling it twice or before any texture
	 * exists does nothing.
	 */
	private void deleteTexture(GL_Wrapper gl)	
	{
		if (textureIds[0] != 0) 
		{
		    gl.deleteTextures(1, textureIds,0);
		    textureIds[0] = 0;
		}
	}


	public void init(GL_Wrapper gl) throws IOException
	{
		shader=new ShaderReader(shaderPath);
		shader.compileShaders(gl);
		
		// Attribute bindings take effect only at link time, hence the relink that follows.
		gl.bindAttribLocation(shader.program, 0, "aPosition");
		gl.bindAttribLocation(shader.program, 1, "aColor");
		
		gl.linkProgram(shader.program);
		
	    // Uniform locations are queried after the relink, because linking can change them.
	    mvpLoc = gl.getUniformLocation(shader.program,"uMVP");
	    mvp2Loc = gl.getUniformLocation(shader.program,"uMVP2");
	    colourLoc = gl.getUniformLocation(shader.program,"uColour");
	    segmentsLoc = gl.getUniformLocation(shader.program, "uSegments");
	    startLoc = gl.getUniformLocation(shader.program,"uStart");
	    ctrl1Loc = gl.getUniformLocation(shader.program,"uCtrl1");
	    ctrl2Loc = gl.getUniformLocation(shader.program,"uCtrl2");
	    endLoc = gl.getUniformLocation(shader.program,"uEnd");
	    widthStartLoc = gl.getUniformLocation(shader.program,"uWidthStart");
	    widthEndLoc = gl.getUniformLocation(shader.program,"uWidthEnd");	    
	    textureLoc = gl.getUniformLocation(shader.program,"uTexture");
	    idLoc = gl.getUniformLocation(shader.program,"uID");
	    fadeLoc = gl.getUniformLocation(shader.program,"uFade");
	    timeLoc = gl.getUniformLocation(shader.program,"uTime");
	    drawStartLoc = gl.getUniformLocation(shader.program,"uDrawStart");
	    drawEndLoc = gl.getUniformLocation(shader.program,"uDrawEnd");
		
		initTexture(gl);

        gl.checkError("RoadShape - init");
	}
	
	/**
	 * segments is doubled for the shader, and three vertices are drawn per doubled segment: with
	 * segments=10 the shader gets 20 and 60 vertices, 20 triangles, are drawn.
	 */
	public void drawBezier(GL_Wrapper gl, float [] start, float [] ctrl1, float [] ctrl2, float [] end, float widthStart, float widthEnd, float [] mvp, int id, float segments, int texture, float [] colour, float fade, float [] mvp2, float time, float drawStart, float drawEnd)
	{
        gl.useProgram(shader.program);
        gl.checkError("glUseProgram");
        
        // The sampler reads whatever texture id the caller passes, bound to unit 0 to match the
        // uTexture value of 0.
        gl.activeTexture(GL_Wrapper.TEXTURE0);
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, texture);
        
        gl.setUniform1i(textureLoc,0);

	    
	    // The float product is truncated when it becomes the vertex count in the draw call below.
	    gl.setUniform1f(segmentsLoc, segments*2.0f);	    
		gl.setUniform3fv(startLoc, 1, start, 0);
	    gl.setUniform3fv(ctrl1Loc, 1, ctrl1, 0);
	    gl.setUniform3fv(ctrl2Loc, 1, ctrl2, 0);
	    gl.setUniform3fv(endLoc, 1, end, 0);
	    gl.setUniform1f(widthStartLoc, widthStart);
	    gl.setUniform1f(widthEndLoc, widthEnd);
	    gl.setUniform1f(idLoc, (float)id);
		// Colour is sent as three components, so any fourth value in the array is ignored.
		gl.setUniform3fv(colourLoc, 1, colour, 0);
		gl.setUniform1f(fadeLoc, fade);
		gl.setUniform1f(timeLoc, time);
		gl.setUniform1f(drawStartLoc, drawStart);
		gl.setUniform1f(drawEndLoc, drawEnd);
        gl.setUniformMatrix4(mvpLoc, 1, false, mvp, 0);
        gl.setUniformMatrix4(mvp2Loc, 1, false, mvp2, 0);
        gl.drawArrays(GL_Wrapper.TRIANGLES, 0, (int)((3.0f*segments*2.0f)));
		gl.checkError("glUseProgram");
	}
	
	/**
	 * Deletes any earlier texture before generating a new one, so calling this again replaces the
	 * texture instead of adding another.
	 */
	public void initTexture(GL_Wrapper gl) throws IOException
	{
      	deleteTexture(gl);
        gl.genTexturesInto(1, textureIds,0);
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, textureIds[0]);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MAG_FILTER, GL_Wrapper.LINEAR);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MIN_FILTER, GL_Wrapper.LINEAR);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_S, GL_Wrapper.CLAMP_TO_EDGE);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_T, GL_Wrapper.CLAMP_TO_EDGE);
        // Loaded while the new id is bound with linear filtering and edge clamping set just above.
        texture= GL_Enviroment.loadTexture(gl, GL_Enviroment.identity("WilloTheWhisp.png"));
        gl.checkError("FontShape - initTexture");
    }
	
	public void release(GL_Wrapper gl)
	{
        // Unbinds the current program before deleting it.
        gl.useProgram(0);
        shader.release(gl);
	}
}
