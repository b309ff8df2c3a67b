/*
 * Draws one textured quad covering clip space from -1 to 1 through the edge shader, with the
 * texture's pixel size passed in as uniforms. init must run first: it compiles the shader, copies
 * the four corner vertices into a GL array buffer and caches the attribute and uniform locations
 * that draw reuses on every call. Snow uses it to render each new photo once into its accumulator
 * texture, and dispose frees the program and the buffer.
 */
package net.zalvevex.Visualizers.Snow;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class EdgeShape
{
	public ShaderReader  shader;
	private int aVertexLocation;
	private int uMVPLocation;
	private int uTextureLocation;

	public String shaderPath = "/common/shaders/snow/edge.glsl";
	
	private int uColoursLocation;
	private int uModsLocation;
	private int uSizeXLocation;
	private int uSizeYLocation;
	
    /**
     * Four corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right), three
     * floats each, so 12 floats or 48 bytes in all.
     */
    private float[] vertices = new float[] {
        	// Vertex Positions
        	-1.0f,  -1.0f,  0.0f,		
 	         1.0f, 	-1.0f,  0.0f,
 	         
 	         -1.0f, 1.0f,  0.0f,		
 	         1.0f, 	1.0f,  0.0f,
     };
	
    float[] colour = new float[] {1.0f, 1.0f, 1.0f, 1.0f};
    
 	ArrayBuffer vertexBuffer = new ArrayBuffer();
 	ArrayBuffer scratchBuffer = new ArrayBuffer();
 	
 	public EdgeShape()
 	{

 	}
 	
 	public void init(GL_Wrapper gl) throws IOException
 	{
		shader = new ShaderReader(shaderPath);
		shader.compileShaders(gl);

           // Initialize GL things
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        // GL reads the data from direct storage in native byte order; 4 is the byte size of one
        // float.
        bb.order(ByteOrder.nativeOrder());

        FloatBuffer fbVertex = bb.asFloatBuffer();
        fbVertex.put(vertices);
        // Rewinds after the put so the upload starts at the first vertex rather than at the end of
        // the data.
        fbVertex.position(0);
   
        this.aVertexLocation = gl.getAttribLocation(shader.program, "aVertex");
        vertexBuffer.initAt(gl, fbVertex, aVertexLocation, 3, 0);
        
        this.uMVPLocation = gl.getUniformLocation(shader.program, "uMVP");
        this.uTextureLocation = gl.getUniformLocation(shader.program, "uTexture");
        this.uColoursLocation = gl.getUniformLocation(shader.program, "uColours");
        this.uModsLocation = gl.getUniformLocation(shader.program, "uMods");
        this.uSizeXLocation = gl.getUniformLocation(shader.program, "uSizeX");
        this.uSizeYLocation = gl.getUniformLocation(shader.program, "uSizeY");
      	
       gl.checkError("glGetAttribLocation");
       gl.checkError("TestSphereScene - init");
 	}

    /**
     * Draws the given texture as a quad through the edge shader.
     */
    public void draw(GL_Wrapper gl, float[] mvp, int textureId, float[] colours, float[] mods, int sizeX, int sizeY) 
	{

		
        // Add program to OpenGL environment
        gl.useProgram(shader.program);
        gl.checkError("glUseProgram");

        // Prepare the vertex data
        vertexBuffer.setPointer(gl, 0);
        gl.checkError("circle.draw1");
        
        gl.activeTexture(0x84C0);    
        gl.bindTexture(0x0DE1, textureId);   
        // The sampler reads from unit 0, the unit made active just above.
        gl.setUniform1i(uTextureLocation, 0);
        gl.setUniformMatrix4(this.uMVPLocation, 1, false, mvp, 0);

        // sizeX and sizeY are the texture's dimensions in pixels; Snow passes the photo's width
        // and height.
        gl.setUniform1i(this.uSizeXLocation, sizeX);
        gl.setUniform1i(this.uSizeYLocation, sizeY);

        gl.checkError("circle.draw2");
 
        // These depth and blend settings stay in force after draw returns, so later draws inherit
        // them.
        gl.disable(GL_Wrapper.GL_DEPTH_TEST);
        gl.enable(GL_Wrapper.GL_BLEND);
        gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
        
        gl.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);

		vertexBuffer.disable(gl);
        gl.checkError("glDisableVertexAttribArray");
    }
    
    public void dispose(GL_Wrapper gl)
    {
    	gl.useProgram(0);
        shader.release(gl);
        vertexBuffer.delete(gl);
    }
}
