/*
 * Fills the screen with a quad whose shader samples a noise texture and four moving coloured
 * points. init compiles the shader, uploads the quad into quadBuffer, looks up uniforms, builds a
 * linear, repeat-wrapped texture, and seeds four points with random centre, radius, phase, speed
 * and colour. Each draw moves every point around its own circle by time, uploads positions and
 * colours as uniform arrays and draws a four-vertex triangle strip. init must run before draw, and
 * dispose (or release) frees the shader, buffer and texture.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class BackgroundShape 
{
	
	/**
	 * Replaced in init by a reader built from shaderPath.
	 */
	ShaderReader shaderReader = new ShaderReader();

	public String shaderPath = "/common/shaders/background.glsl";
    

    
    // Handles to our GLSL code
    private int positionLocation;
    private int mvpLocation;
    private int textureLocation;
    private int coloursLocation;
    private int pointsLocation;
    
    // Square vertex info
    private float quadVertices[] =
	{
		// X _____Y______Z___
		-1.0f, -1.0f, 0.0f,  // Frame_It SW
		 1.0f, -1.0f, 0.0f,  // Frame_It SE
		-1.0f,  1.0f, 0.0f,  // Frame_It NW
		 1.0f,  1.0f, 0.0f   // Frame_It NE
	};
    
    // Setup our data buffers

    private ArrayBuffer quadBuffer = new ArrayBuffer();
    /**
     * One slot, filled by genTexturesInto in init.
     */
    int[] textureIds = new int[1];
    
    /**
     * x,y pairs for the four points, rebuilt on every draw.
     */
    public float[] pointPositions = new float[8];
    /**
     * RGBA for each of the four points, 4 floats per point.
     */
    public float[] pointColours = new float[16];
    /**
     * Points at the same array as pointColours, so a write through either name shows in both.
     */
    public float[] colours = pointColours;
    
    public backgroundPoint[] points = new backgroundPoint[4];
    
    /**
     * centre lies in 0.2..0.8 and radius in 0.3..0.6; phase is in radians, and speed divides time,
     * so its sign sets the direction of travel.
     */
    class backgroundPoint
    {
    	float radius;
    	float phase;
    	float speed;
    	float[] centre = new float[2];
    }
    Random random = new Random();
    
    public void init(GL_Wrapper gl) throws IOException
    {
    	shaderReader = new ShaderReader(shaderPath);
		shaderReader.compileShaders(gl);
		
	    // The vertex buffer.
		ByteBuffer vertexBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4);
		// Direct buffers handed to GL need the platform's byte order.
		vertexBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer texture = vertexBuffer.asFloatBuffer();
		texture.put(quadVertices);
		((Buffer) texture).position(0);
		
		// ----- Pass values to attribute variables from buffer -----
		
		// Get shaderReader attributes that refer to buffer data
		int positionLocation = gl.getAttribLocation(shaderReader.program, "aPosition");
		// Uses the local positionLocation, which shadows the field of the same name.
		quadBuffer.initAt(gl, texture, positionLocation, 3, 0);	
		
		// ----- Pass values to shaderReader uniforms from java -----
		
		// Get shaderReader uniform locations
		this.positionLocation = gl.getAttribLocation(shaderReader.program, "aPosition");
		mvpLocation = gl.getUniformLocation(shaderReader.program, "uMVP");
		textureLocation = gl.getUniformLocation(shaderReader.program, "uTexture");
		pointsLocation = gl.getUniformLocation(shaderReader.program, "uPoints");
		coloursLocation = gl.getUniformLocation(shaderReader.program, "uColours");
		
		// The parameters below apply to the texture bound here, and the noise texture is made
		// while it is still bound.
		gl.genTexturesInto(1, textureIds,0);
		gl.bindTexture(Constants.GL_TEXTURE_2D, textureIds[0]);
		gl.setTexParameteri(Constants.GL_TEXTURE_2D, Constants.GL_TEXTURE_MAG_FILTER, Constants.GL_LINEAR);
		gl.setTexParameteri(Constants.GL_TEXTURE_2D, Constants.GL_TEXTURE_MIN_FILTER, Constants.GL_LINEAR);
		gl.setTexParameteri(Constants.GL_TEXTURE_2D, Constants.GL_TEXTURE_WRAP_S, Constants.GL_REPEAT);
		gl.setTexParameteri(Constants.GL_TEXTURE_2D, Constants.GL_TEXTURE_WRAP_T, Constants.GL_REPEAT);
		GL_Enviroment.createNoiseTexture(gl,"",256,256);

		// The count of 4 has to match the sizes of pointPositions, pointColours and points and the
		// counts passed at 368 and 369.
		for (int n = 0; n < 4; n++)
		{
			float[] colour = Colours.randomColour();
			pointColours[n*4 + 0] = colour[0];
			pointColours[n*4 + 1] = colour[1];
			pointColours[n*4 + 2] = colour[2];
			pointColours[n*4 + 3] = colour[3];
			
			backgroundPoint point = new backgroundPoint();
			
			// With a radius of up to 0.6, a point's position can range from -0.4 to 1.4 on each
			// axis.
			point.centre[0] = (random.nextFloat() * 0.6f) + 0.2f;
			point.centre[1] = (random.nextFloat() * 0.6f) + 0.2f;
			point.radius = (random.nextFloat() * 0.3f) + 0.3f;
			
			point.phase = (float) (random.nextFloat() * Math.PI * 2);
			// Magnitude is in [1, 2), and a coin toss reverses it for about half of the points.
			point.speed = random.nextFloat() + 1.0f;
			if (random.nextBoolean()) point.speed = -point.speed;
			
			points[n] = point;
		}
		gl.checkError("glGetAttribLocation");
		
		
    }
    
	public void draw(GL_Wrapper gl, float[] mvp, float time) 
	{
		for (int n = 0;n < 4;n++)
		{

			backgroundPoint point = points[n];
			// The angle is phase + time/speed, so a larger speed moves more slowly: speed 2 needs
			// 2π·2 ≈ 12.6 s for a full circle. At angle 0 the point sits at (cx, cy + radius).
			pointPositions[n*2 + 0] = (float) (point.centre[0] + (Math.sin(point.phase + (time / point.speed))*point.radius));
			pointPositions[n*2 + 1] = (float) (point.centre[1] + (Math.cos(point.phase + (time / point.speed))*point.radius));
		}
		

		
		
	    
	    // Use our shaderReader program
		gl.useProgram(shaderReader.program);
		
		// ----- Pass values to attribute variables from buffer -----
		
		// Set the attribute pointers
		quadBuffer.setPointer(gl, 0);

		
		// ----- Pass values to shaderReader uniforms from java -----
		
		
		gl.activeTexture(Constants.GL_TEXTURE0);
		gl.bindTexture(Constants.GL_TEXTURE_2D, textureIds[0]);
		// Unit 0 matches the texture unit activated just above.
		gl.setUniform1i(textureLocation, 0);
		
		gl.setUniformMatrix4(mvpLocation, 1, false, mvp, 0);
		
		// Sends 4 vec2 values taken from the 8 floats.
		gl.setUniform2fv(pointsLocation, 4, pointPositions,0);
		// Sends 4 vec4 values taken from the 16 floats.
		gl.setUniform4fv(coloursLocation, 4, pointColours,0);
		
		// Enable GL_BLEND _____
		gl.enable(Constants.GL_BLEND);
		
		// Blending and culling are switched on here and stay on in GL state after the draw.
		gl.enable(Constants.GL_CULL_FACE);
		
		// Draw the triangle
		gl.drawArrays(Constants.GL_TRIANGLE_STRIP, 0, 4);
		gl.checkError("glDrawArrays");
		// Turns off the position attribute once the draw is done.
		quadBuffer.disable(gl);
		gl.checkError("glDisableVertexAttribArray");
		
	}
	
	public void release(GL_Wrapper gl) { dispose(gl); }

	/**
	 * Frees the shader, the vertex buffer and the texture made in init.
	 */
	public void dispose(GL_Wrapper gl) 
	{
		shaderReader.release(gl);
		
		quadBuffer.delete(gl);
		gl.deleteTextures(1, textureIds, 0);
	}
}
