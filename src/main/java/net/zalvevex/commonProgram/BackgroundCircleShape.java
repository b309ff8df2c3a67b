package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class BackgroundCircleShape 
{
	
    // Our handle to the shaderReader program        
    private int programId;
  
    // Handles for shader code
    private int vertexShaderId;
    private int fragmentShaderId;
    
    // Handles to our GLSL code
    private int positionLocation;
    private int mvpLocation;
    private int colourLocation;
    private int timeLocation;
    
    public ShaderReader shaderReader;
    public String shaderPath = "/common/shaders/flockinggame.glsl";
    
    // Square vertex info
    private float quadVertices[] =
	{
		// X _____Y______Z___
		-1.0f, -1.0f, 0.0f,  // Frame_It SW
		 1.0f, -1.0f, 0.0f,  // Frame_It SE
		-1.0f,  1.0f, 0.0f,  // Frame_It NW
		 1.0f,  1.0f, 0.0f   // Frame_It NE
	};
    
    float[] colour = {1.0f, 1.0f, 1.0f, 1.0f};
    
    ArrayBuffer positionBuffer = new ArrayBuffer();
	ArrayBuffer spareBuffer = new ArrayBuffer();
    
    public void init(GL_Wrapper gl) throws IOException
    {
    	
        // Both stages are looked up by name in one file, so these keys must match the section
        // names in shaderPath.
        shaderReader = new ShaderReader(shaderPath);
		
		// Create our shader program objects
		vertexShaderId = gl.compileShader(shaderReader.sources.get("backgroundCircleVertexShader"), Constants.GL_VERTEX_SHADER);
		gl.checkVertexShader(vertexShaderId);
		fragmentShaderId = gl.compileShader(shaderReader.sources.get("backgroundCircleFragmentShader"), Constants.GL_FRAGMENT_SHADER);
		gl.checkVertexShader(fragmentShaderId);
		 
		// Create our shader program 
		programId = gl.createProgram();
		
		// Attach our shader programs 
		gl.attachShader( programId, vertexShaderId );
		gl.attachShader( programId, fragmentShaderId );

		
		// Link them together
		gl.linkProgram(programId);
		
		// Are we successful to here?
		gl.isProgramCompiled(programId);

	    // The vertex buffer.
		ByteBuffer vertexBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4);
		// GL reads the direct buffer in native byte order; without this the floats may arrive
		// byte-swapped.
		vertexBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer texture = vertexBuffer.asFloatBuffer();
		texture.put(quadVertices);
		((Buffer) texture).position(0);
		
		// ----- Pass values to attribute variables from buffer -----
		
		// Get shaderReader attributes that refer to buffer data
		positionLocation = gl.getAttribLocation(programId, "aPosition");
		// Three floats (X, Y, Z) per vertex, matching the layout of quadVertices.
		positionBuffer.initAt(gl, texture, positionLocation, 3, 0);
		
		
		// ----- Pass values to shaderReader uniforms from java -----
		
		// Get shaderReader uniform locations
		mvpLocation = gl.getUniformLocation(programId, "uMVP");
		timeLocation = gl.getUniformLocation(programId, "uTime");
		colourLocation = gl.getUniformLocation(programId, "uColour");
		gl.checkError("glGetAttribLocation");
    	gl.checkError("TestSphereScene - init");

    }
    
	public void draw(GL_Wrapper gl, float[] mvp, float time, float[] colour) 
	{
		// Use our shader program
		gl.useProgram(programId);
		gl.checkError("glUseProgram");
		
		// ----- Pass values to attribute variables from buffer -----
		
		// Set the attribute pointers
		positionBuffer.setPointer(gl, 0);
		gl.checkError("circle.draw1");
		
		// ----- Pass values to shaderReader uniforms from java -----
		gl.setUniform1f(timeLocation,time);
		gl.setUniformMatrix4(mvpLocation, 1, false, mvp, 0);
		gl.checkError("circle.draw2");
		// Only the first three entries (RGB) are sent; colour[3] is ignored here.
		gl.setUniform3fv(colourLocation, 1, colour, 0);
		
		// Disable depth testing
		gl.disable(Constants.GL_DEPTH_TEST);
		
		// Enable GL_BLEND _____
		gl.enable(Constants.GL_BLEND);
		// Standard alpha blending, so the circle's edges fade over whatever was drawn before.
		gl.setBlendFunc(Constants.GL_SRC_ALPHA, Constants.GL_ONE_MINUS_SRC_ALPHA);
		
		// Draw the triangle
		gl.drawArrays(GL_Wrapper.quadDrawMode, 0, 4);
		
		positionBuffer.disable(gl);
		gl.checkError("glDisableVertexAttribArray");
		
	}
	
	public void dispose(GL_Wrapper gl) 
	{
		
	}
    


}
