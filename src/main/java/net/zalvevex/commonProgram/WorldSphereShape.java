/*
 * Builds and draws a shaded sphere mesh with OpenGL through GL_Wrapper. init compiles the shader
 * at shaderPath and looks up its attribute and uniform locations. It then calls buildBuffers,
 * which walks a slices by stacks grid of spherePoint positions and emits two triangles per cell,
 * each with a flat face normal, a grid-position colour and texture coordinates from a random tile,
 * then uploads each stream into its ArrayBuffer. init also creates the noise texture, and draw
 * relies on the program, locations, buffers and texture that init stores in fields.
 */
package net.zalvevex.commonProgram;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

/**
 * The Class WorldSphereShape.
 */

public class WorldSphereShape {
	
	/** The shader. */
	public ShaderReader shader;

	//Shader Locations
	private int mvpLocation;
	private int mvLocation;
	private int lightPosLocation;
	private int colourBottomLocation, colourTopLocation;
	private int explodeTimeLocation, maxExplodeTimeLocation;
	private int renderedTextureLocation;
	
	/** The shader path. */
	public String shaderPath = "/common/shaders/worldsphere.glsl";
	
	/** The noise texture. */
	public GL_Enviroment.TextureData noiseTexture;
	
	/** The channel 0 location. */
	public int channel0Location;
	
	/** The time location. */
	public int timeLocation;
	
	//Shader Attrib locations
	/** The position location. */
	private int positionLocation;
	
	/** The st location. */
	private int stLocation;
	
	/** The colour location. */
	private int colourLocation;
	
	/** The normal location. */
	private int normalLocation;
	
	/** The light normal location. */
	private int lightNormalLocation;
	
	//Buffer objects
	/** The vertices. */
	ArrayBuffer vertices = new ArrayBuffer();
	
	/** The colours. */
	ArrayBuffer colours = new ArrayBuffer();

	/** The normals. */
	ArrayBuffer normals = new ArrayBuffer();
	
	/** A buffer that is created but never filled. */
	ArrayBuffer spareBuffer = new ArrayBuffer();
	
	/** The tex coords. */
	ArrayBuffer texCoords = new ArrayBuffer();
	
	/** The textures. */
	public int[] textures = new int[1];
	
	/**
	 * spherePoint maps i in 0..slices to a polar angle 0..π and j in 0..stacks to an azimuth
	 * 0..2π; buildBuffers sizes its buffers from slices and stacks, so change them before init.
	 */
	int slices = 256;
	int stacks = 256;
	float scale = 1.0f;
	
	/**
	 * Normalize.
	 *
	 * @param normal the normal
	 */
	public static void normalize(float[] normal) {
		// Scales the vector in place to unit length; a zero vector gives 0/0, so every component
		// becomes NaN, which buildBuffers checks for.
		float length = (float) Math.sqrt(normal[0]*normal[0] + normal[1]*normal[1] + normal[2]*normal[2]);
		normal[0] /= length; normal[1] /= length; normal[2] /= length;
	}
	
	/**
	 * Inits the.
	 *
	 * @param gl the gl
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void init(GL_Wrapper gl) throws IOException {
				
		shader = new ShaderReader(shaderPath);
		
		gl.checkError("glGetAttribLocation");
		// Compiled first because the lookups below query shader.program.
		shader.compileShaders(gl);

		gl.checkError("glGetAttribLocation");
		positionLocation = gl.getAttribLocation(shader.program, "aPosition");
		gl.checkError("glGetAttribLocation");
		colourLocation = gl.getAttribLocation(shader.program, "aColour");
		gl.checkError("glGetAttribLocation");
		normalLocation = gl.getAttribLocation(shader.program, "aNormal");
		gl.checkError("glGetAttribLocation");
		lightNormalLocation = gl.getAttribLocation(shader.program, "aLightNormal");
		gl.checkError("glGetAttribLocation");
		mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
		gl.checkError("glGetAttribLocation");
		mvLocation = gl.getUniformLocation(shader.program, "uMV");
		gl.checkError("glGetAttribLocation");

		lightPosLocation = gl.getUniformLocation(shader.program, "uLightPos");
		colourBottomLocation = gl.getUniformLocation(shader.program, "uColourBottom");
		colourTopLocation = gl.getUniformLocation(shader.program, "uColourTop");
		explodeTimeLocation = gl.getUniformLocation(shader.program, "uExplodeTime");
		maxExplodeTimeLocation = gl.getUniformLocation(shader.program, "uMaxExplodeTime");
		renderedTextureLocation = gl.getUniformLocation(shader.program, "uRenderedTexture");
				
		stLocation = gl.getAttribLocation(shader.program, "aST");
				
		// Must come after the attribute lookups, since it passes positionLocation, colourLocation,
		// stLocation and normalLocation to ArrayBuffer.initAt.
		buildBuffers(gl);
		
		channel0Location = gl.getUniformLocation(shader.program, "iChannel0");
		timeLocation = gl.getUniformLocation(shader.program, "iTime");
		
        //Bind texture
		gl.genTexturesInto(1, textures, 0);
		// Linear filtering and REPEAT wrapping are applied to the texture generated here while it
		// is bound.
		gl.bindTexture(GL_Enviroment.GL_TEXTURE_2D, textures[0]);
		gl.setTexParameteri(GL_Enviroment.GL_TEXTURE_2D, GL_Enviroment.GL_TEXTURE_MAG_FILTER, GL_Enviroment.GL_LINEAR);
		gl.setTexParameteri(GL_Enviroment.GL_TEXTURE_2D, GL_Enviroment.GL_TEXTURE_MIN_FILTER, GL_Enviroment.GL_LINEAR);
		gl.setTexParameteri(GL_Enviroment.GL_TEXTURE_2D, GL_Enviroment.GL_TEXTURE_WRAP_S, GL_Enviroment.GL_REPEAT);
		gl.setTexParameteri(GL_Enviroment.GL_TEXTURE_2D, GL_Enviroment.GL_TEXTURE_WRAP_T, GL_Enviroment.GL_REPEAT);
		
		File f = new File("assets\\noise.png");
		System.out.println(f.getAbsolutePath());
		
		noiseTexture = GL_Enviroment.createNoiseTexture(gl, GL_Enviroment.identity("noise.png"), 256, 256);
		// The returned texture's id slot is replaced with the id generated above, so draw binds
		// the texture configured by these parameter calls.
		noiseTexture.textureId[0] = textures[0];
		gl.checkError("Init");
		
	}
	
	/**
	 * Draw.
	 *
	 * @param gl the gl
	 * @param mvp the mvp
	 * @param mv the mv
	 * @param time the time
	 */
	public void draw(GL_Wrapper gl, float[] mvp, float[] mv, float time) {
		
		gl.checkError("Draw");
		
		gl.useProgram(shader.program);
		gl.checkError("Draw");
		
		// The noise texture goes on unit 0, and the iChannel0 sampler is set to that unit number,
		// not to the texture id.
		gl.activeTexture(GL_Enviroment.GL_TEXTURE0);
		gl.bindTexture(GL_Enviroment.GL_TEXTURE_2D, noiseTexture.textureId[0]);
		gl.setUniform1i(channel0Location, 0);
		gl.setUniform1f(timeLocation, time);
		
		// Specify the attributes
		vertices.setPointer(gl, 0);
		
		gl.checkError("Draw");
		
		gl.checkError("Draw");
		gl.setUniformMatrix4(mvpLocation, 1, false, mvp, 0);
		gl.checkError("Draw");
		gl.setUniformMatrix4(mvLocation, 1, false, mv, 0);
		gl.checkError("Draw");
		float[] lightArray = {6.0f, 2.0f, 0.0f, 1.0f};
		gl.setUniform3fv(lightPosLocation, 1, lightArray, 0);
		gl.checkError("Draw");
		gl.checkError("Draw");
		// Draws separate triangles; buildBuffers writes six vertices, two triangles, for each grid
		// cell.
		gl.drawArrays(GL_Enviroment.GL_TRIANGLES, 0, vertices.count / 3);
		gl.checkError("Draw");

		
		vertices.disable(gl);
		
		gl.checkError("Draw");

		gl.checkError("Draw");
		gl.checkError("Draw");
	}
		
	/**
	 * Sphere point.
	 *
	 * @param i the i
	 * @param j the j
	 * @return the float[]
	 */
	public float[] spherePoint(int i, int j) {
	// Spherically map a point
		
		double a1 = (float) ((i * Math.PI / slices));
		
		// r is the ring radius and h the height for polar angle a1: with 256 slices and stacks, i
		// = 128 and j = 64 give a1 = a2 = π/2, r = 1 and h ≈ 0, so the point is about (0, 0,
		// scale) and y is the pole axis.
		float r = (float) Math.sin(a1); 
		float h = (float) Math.cos(a1);
		double a2 = (float) ((j * 2*Math.PI / stacks));
		float x = (float) Math.sin(a2); 
		float y = (float) Math.cos(a2);
		
		int p = j / stacks;
		int q = i / slices;
		
		float[] point = {scale * (r*y), scale * h, scale * (r*x)};

		
		return point;
	}
	
	/**
	 * Cross.
	 *
	 * @param u the u
	 * @param v the v
	 * @return the float[]
	 */
	public float[] cross(float[] u, float[] v) {
		float[] w = {u[1]*v[2] - u[2] *v[1], u[2]*v[0] - u[0] *v[2], u[0]*v[1] - u[1] * v[0]};
		return w;
	}
	
	
	/**
	 * Subtract.
	 *
	 * @param u the u
	 * @param v the v
	 * @return the float[]
	 */
	public float[] subtract(float[] u, float[] v) {
		float[] w = new float[3];
		w[0] = u[0] - v[0];
		w[1] = u[1] - v[1];
		w[2] = u[2] - v[2];
		return w;
	}
	
	/**
	 * Builds the buffers.
	 *
	 * @param gl the gl
	 */
	public void buildBuffers(GL_Wrapper gl) {
		
		//Positions
		ByteBuffer vbb = ByteBuffer.allocateDirect((slices + 1) * (stacks + 1) * 6 * 3 * 4);
		// Room for (slices+1)*(stacks+1) cells of six vertices, three floats each, four bytes per
		// float: with 256 by 256 that is 4,755,528 bytes, while the loop fills 256*256 cells,
		// 4,718,592 bytes.
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer verticesBuffer = vbb.asFloatBuffer();
		
		//Colours
		ByteBuffer cbb = ByteBuffer.allocateDirect((slices + 1) * (stacks + 1) * 6 * 4 * 4);
		cbb.order(ByteOrder.nativeOrder());
		FloatBuffer coloursBuffer = cbb.asFloatBuffer();
	
		//Texture Coords
		ByteBuffer tbb = ByteBuffer.allocateDirect((slices + 1) * (stacks + 1) * 6 * 2 * 4);
		tbb.order(ByteOrder.nativeOrder());
		FloatBuffer texCoordsBuffer = tbb.asFloatBuffer();

		//Normals
		ByteBuffer ubb = ByteBuffer.allocateDirect((slices + 1) * (stacks + 1) * 6 * 3 * 4);
		ubb.order(ByteOrder.nativeOrder());
		FloatBuffer normalsBuffer = ubb.asFloatBuffer();
		
		int i;
		int j;
		
		for (i = 0; i < slices; i ++) {
			for (j = 0; j < stacks; j ++) {
				
				float[] p0 = spherePoint(i, j);
				float[] p1 = spherePoint(i+1, j   );
				float[] p2 = spherePoint(i, j+1);
				float[] p3 = spherePoint(i+1, j+1);
				
				float[] n0 = sphereNormal(i, j);
				float[] n1 = sphereNormal(i + 1, j  );;
				float[] n2 = sphereNormal(i, j + 1);
				float[] n3 = sphereNormal(i + 1, j + 1);
				
				// Red is i/slices and green is j/stacks, so i = 128 of 256 gives red 0.5; blue and
				// alpha are fixed.
				float[] colour = {(float) i / slices, (float) j / stacks, 0.7f, 1.0f};
				
				// Randomise texture coordinates
				int randx = (int) (Math.random() * 8.0), randy = (int) (Math.random() * 8.0);
				
				//Triangle 0
				verticesBuffer.put(p0);
				verticesBuffer.put(p2);
				// The order p0, p2, p1 and then p2, p3, p1 runs the shared edge p1–p2 in opposite
				// directions, so both triangles of the cell have the same winding.
				verticesBuffer.put(p1);
				
				coloursBuffer.put(colour);coloursBuffer.put(colour);coloursBuffer.put(colour);
				
				// Computed from the first triangle and reused for all six vertices of the cell.
				float[] faceNormal = cross(subtract(p0, p2), subtract(p0, p1));
				normalize(faceNormal);
				// At i = 0 both upper corners lie on the pole, so p0 equals p2, the cross product
				// is zero and normalize yields NaN; straight up is used instead.
				if (Float.isNaN(faceNormal[0])) {
					faceNormal[0] = 0.0f;
					faceNormal[1] = 1.0f;
					faceNormal[2] = 0.0f;
				}
				
				normalsBuffer.put(faceNormal);normalsBuffer.put(faceNormal);normalsBuffer.put(faceNormal);
							
				// randx and randy pick one tile of an 8 by 8 grid over the texture: with randx = 3
				// and randy = 5, u spans 0.375 to 0.5 and v spans 0.625 to 0.75.
				texCoordsBuffer.put((randx + 1) / 8.0f); texCoordsBuffer.put((randy + 1) / 8.0f);
				texCoordsBuffer.put((randx + 0)/ 8.0f); texCoordsBuffer.put((randy + 1) / 8.0f);
				texCoordsBuffer.put((randx + 1) / 8.0f); texCoordsBuffer.put((randy + 0) / 8.0f);
				
				//Triangle 1
				
				verticesBuffer.put(p2);
				verticesBuffer.put(p3);
				verticesBuffer.put(p1);
				
				
				coloursBuffer.put(colour);coloursBuffer.put(colour);coloursBuffer.put(colour);
				normalsBuffer.put(faceNormal);normalsBuffer.put(faceNormal);normalsBuffer.put(faceNormal);
				texCoordsBuffer.put((randx + 0)/ 8.0f); texCoordsBuffer.put((randy + 1) /8.0f);
				texCoordsBuffer.put((randx + 0)/ 8.0f); texCoordsBuffer.put((randy + 0) /8.0f);
				texCoordsBuffer.put((randx + 1)/ 8.0f); texCoordsBuffer.put((randy + 0) / 8.0f);
				
			}
		}
		
		//Vertices
		verticesBuffer.position(0);
		// Each stream is rewound because the puts above left its position at the end of the
		// written data.
		vertices.initAt(gl, verticesBuffer, positionLocation, 3, 0);
		
		//Colours
		coloursBuffer.position(0);
		colours.initAt(gl, coloursBuffer, colourLocation, 4, 0);
		
		//Texture coords
		texCoordsBuffer.position(0);
		texCoords.initAt(gl, texCoordsBuffer, stLocation, 2, 0);
		
		//Normals
		normalsBuffer.position(0);
		normals.initAt(gl, normalsBuffer, normalLocation, 3, 0);
	}
    
	/**
	 * Sphere normal.
	 *
	 * @param i the i
	 * @param j the j
	 * @return the float[]
	 */
	public float[] sphereNormal(int i, int j) {
		float[] normal = new float[3];
		
		// Away from i = 0 this is the unit direction of spherePoint(i, j) without scale; at i = 0
		// a fixed, not unit-length, near-up vector is returned.
		if (i != 0) {
		
			double a1 = (float) ((i * Math.PI / slices));
			
			float r = (float) Math.sin(a1); 
			float h = (float) Math.cos(a1);
			double a2 = (float) ((j * 2*Math.PI / stacks));  
			float x = (float) Math.sin(a2); 
			float y = (float) Math.cos(a2);
			
			int p = j / stacks;
			int q = i / slices;
			
			normal = new float[]{r*y, h, (r*x)};
			
		} else {
			normal[0] = 0.01f; normal[1] = 1.1f; normal[2] = 0.00f;
		}
		
		return normal;
	}

	
}
