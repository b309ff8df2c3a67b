/*
 * Draws a clip-space quad through the flurry shader, animated by the elapsed time it is given.
 * init compiles the shader, uploads the four corners and caches uniform locations; draw then binds
 * the program, sets the matrix and the time, and issues a four-vertex strip. It sets no blend
 * state itself, so Snow enables blending before calling it.
 */
package net.zalvevex.Visualizers.Snow;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class FlurryShape
{
	public ShaderReader  shader;
	private int uMVPLocation;
	private int uTextureLocation;
	private int uElapsedTimeLocation;

	public String shaderPath = "/common/shaders/snow/flurry.glsl";
	
    /**
     * Same four corners as EdgeShape, in triangle-strip order.
     */
    private float[] vertices = new float[] {
        	// Vertex Positions
        	-1.0f,  -1.0f,  0.0f,		
 	         1.0f, 	-1.0f,  0.0f,
 	         
 	         -1.0f, 1.0f,  0.0f,		
 	         1.0f, 	1.0f,  0.0f,
     };
	
    
 	ArrayBuffer vertexBuffer = new ArrayBuffer();
 	
 	public FlurryShape()
 	{

 	}
 	
 	public void init(GL_Wrapper gl) throws IOException
 	{
		shader = new ShaderReader(shaderPath);
		shader.compileShaders(gl);

           // Initialize GL things
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());

        FloatBuffer fbVertex = bb.asFloatBuffer();
        fbVertex.put(vertices);
        fbVertex.position(0);
   
        // Looks the aPosition attribute up in the program and ties it to the buffer, three floats
        // per vertex starting at offset 0.
        vertexBuffer.initByName(gl, shader.program,  "aPosition", fbVertex, 3, 0);
        
        this.uMVPLocation = gl.getUniformLocation(shader.program, "uMVP");
        this.uTextureLocation = gl.getUniformLocation(shader.program, "uTexture");
        this.uElapsedTimeLocation = gl.getUniformLocation(shader.program, "uElapsedTime");
      
       gl.checkError("glGetAttribLocation");
 	}

    /**
     * Draws the flurry overlay quad for the given elapsed time.
     */
    public void draw(GL_Wrapper gl, float[] mvp, float elapsedTime) 
	{
        // Add program to OpenGL environment
        gl.useProgram(shader.program);

        // Prepare the vertex data
        vertexBuffer.setPointer(gl, 0);

        gl.setUniformMatrix4(this.uMVPLocation, 1, false, mvp, 0);
        // Elapsed time is in seconds; Snow passes elapsedMillis divided by 1000.
        gl.setUniform1f(uElapsedTimeLocation, elapsedTime);
 
        gl.drawArrays(GL_Wrapper.GL_TRIANGLE_STRIP, 0, 4);

		vertexBuffer.disable(gl);
        gl.checkError("glDisableVertexAttribArray");
    }
    
    public void dispose(GL_Wrapper gl)
    {
    	shader.release(gl);
        vertexBuffer.delete(gl);
    }
}
