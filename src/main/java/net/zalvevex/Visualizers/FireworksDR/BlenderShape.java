/*
 * Draws a triangle mesh with per-vertex positions, normals and colours through a shader read from
 * shaderPath, and can push it apart for an exploding effect. init compiles the shader and looks up
 * attribute and uniform locations. loadBuffers then uploads the three vertex streams. draw binds
 * them, sets the uniforms, picks render state from the explode time and draws every triangle.
 * release switches away from the program and frees the shader.
 */
package net.zalvevex.Visualizers.FireworksDR;

import java.io.IOException;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class BlenderShape {

	ShaderReader shader = new ShaderReader();

	public String shaderPath = "/common/shaders/fireworks/blender.glsl";

	final String shaderSource =
			"#ifdef GL_ES \n" +
					"precision mediump float; \n" +
					"precision mediump int; \n" +
					"#endif \n" +
					"uniform mat4 uMVP;      \n" +
					"uniform mat4 uMV;       \n" +
					"uniform mat4 uV;       \n" +
					"uniform vec3 uLightPos;       \n" +
					"uniform float uExplodeTime;       \n" +

					"attribute vec4 aPosition;     \n" +
					"attribute vec4 aColour;        \n" +
					"attribute vec3 aNormal;       \n" +

					"varying vec4 vColour;          \n" +

					"void main()                    \n" +
					"{                              \n" +
					"   vec3 vPosition = vec3(uMV * aPosition); " +
					"   vColour = aColour; " +

					"   vec3 vNormal = vec3(uMV * vec4(aNormal, 0.0)); " +
					"\tvec3 vLightPos = vec3(uV * vec4(uLightPos, 0.0)); " +

					"   vec4 tPosition = aPosition; " +
					"   tPosition[0] = tPosition[0] + (aNormal[0] * uExplodeTime); " +
					"   tPosition[1] = tPosition[1] + (aNormal[1] * uExplodeTime); " +
					"   tPosition[2] = tPosition[2] + (aNormal[2] * uExplodeTime); " +
					"   gl_Position = uMVP * tPosition; " +

					"   vec3 lightVector = normalize(vLightPos - vPosition);        \n" +
					"   float diffuse = max(dot(normalize(vNormal), lightVector), 0.7);       \n" +
					"   vColour = aColour * diffuse;                                       \n" +

					"} ";

	private float[] quadVertices = {
		    0.5f, 0.5f, 0.0f,
			-0.5f, 0.5f, 0.0f,
			-0.5f, -0.5f, 0.0f,
			0.5f, -0.5f, 0.0f
			};

	ArrayBuffer positionBuffer = new ArrayBuffer();
	ArrayBuffer colourBuffer = new ArrayBuffer();
	ArrayBuffer normalBuffer = new ArrayBuffer();

	private int positionAttrib;
	private int colourAttrib;
	private int normalAttrib;
	private int mvpLocation;
	private int mvLocation;
	private int vLocation;
	private int lightPosLocation;
	private int explodeTimeLocation;
	int modelLocation;

	private int colourLocation;

	/**
	 * Switches to program 0 before freeing the shader, so the program being freed is no longer the
	 * current one.
	 */
	public void release(GL_Wrapper gl_wrapper)
	{
		System.out.println("cleanup, remember to release shaders");
		gl_wrapper.useProgram(0);
		shader.release(gl_wrapper);
	}

	/**
	 * The variant string only decides whether the explode-time uniform is looked up; only
	 * "pfl_expl" does so, otherwise explodeTimeLocation keeps its default of 0.
	 */
	public void init(GL_Wrapper gl_wrapper,String variant) throws IOException {

		this.shader = new ShaderReader(this.shaderPath);
		this.shader.compileShaders(gl_wrapper);

		// Each lookup is followed by an error check, so a failure is reported right after the call
		// that caused it.
		this.positionAttrib = gl_wrapper.getAttribLocation(this.shader.program, "aPosition");
		gl_wrapper.checkError("glGetAttribLocation");
		this.colourAttrib = gl_wrapper.getAttribLocation(this.shader.program, "aColour");
		gl_wrapper.checkError("glGetAttribLocation");
		this.normalAttrib = gl_wrapper.getAttribLocation(this.shader.program, "aNormal");
		gl_wrapper.checkError("glGetAttribLocation");

		this.mvpLocation = gl_wrapper.getUniformLocation(this.shader.program, "uMVP");
		gl_wrapper.checkError("glGetAttribLocation");
		this.mvLocation = gl_wrapper.getUniformLocation(this.shader.program, "uMV");
		gl_wrapper.checkError("glGetAttribLocation");
        vLocation = gl_wrapper.getUniformLocation(this.shader.program, "uV");
        modelLocation = gl_wrapper.getUniformLocation(this.shader.program, "uM");
		gl_wrapper.checkError("glGetAttribLocation");
		this.lightPosLocation = gl_wrapper.getUniformLocation(this.shader.program, "uLightPos");
		gl_wrapper.checkError("glGetAttribLocation");
		this.colourLocation = gl_wrapper.getUniformLocation(this.shader.program, "uColour");
		gl_wrapper.checkError("glGetAttribLocation");

		if(variant.compareTo("pfl_expl") == 0) {
			this.explodeTimeLocation = gl_wrapper.getUniformLocation(this.shader.program, "uExplodeTime");
			gl_wrapper.checkError("glGetAttribLocation");
		}
	}

	/**
	 * Must run after init, since the attributes are found by name in the compiled program;
	 * positions and normals take 3 floats per vertex and colours 4, and the position count later
	 * decides how many vertices draw uses.
	 */
	public void loadBuffers(GL_Wrapper gl_wrapper, FloatBuffer vertices, FloatBuffer normals, FloatBuffer colours)
	{
		this.positionBuffer.initByName(gl_wrapper, this.shader.program, "aPosition", vertices, 3, 0);
        this.normalBuffer.initByName(gl_wrapper, this.shader.program, "aNormal", normals, 3, 0);
	    this.colourBuffer.initByName(gl_wrapper, this.shader.program, "aColour", colours, 4, 0);
	}

	public void draw(GL_Wrapper gl_wrapper, float[] modelViewProjectionMatrix, float[] modelMatrix, float explodeTime, float[] colour) {

		gl_wrapper.useProgram(this.shader.program);
		gl_wrapper.checkError("glUseProgram");

		// All three streams are enabled before the draw and disabled after it.
		this.positionBuffer.setPointer(gl_wrapper, 0);
		this.normalBuffer.setPointer(gl_wrapper, 0);
		this.colourBuffer.setPointer(gl_wrapper, 0);

		gl_wrapper.setUniformMatrix4(this.mvpLocation, 1, false, modelViewProjectionMatrix, 0);
		gl_wrapper.setUniformMatrix4(this.modelLocation,1,false,modelMatrix,0);

	    gl_wrapper.setUniform4fv(this.colourLocation, 1, colour, 0);
		gl_wrapper.setUniform1f(this.explodeTimeLocation, explodeTime);

		// With explodeTime exactly 0 the mesh is drawn whole with back faces culled. Any other
		// value turns culling off, so both sides of the displaced triangles are drawn, and turns
		// on alpha blending weighted by source alpha.
		if(explodeTime == 0) {
			gl_wrapper.enable(GL_Wrapper.GL_CULL_FACE);
		}
		else {
			gl_wrapper.disable(GL_Wrapper.GL_CULL_FACE);
			gl_wrapper.enable(GL_Wrapper.GL_BLEND);
			gl_wrapper.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
		}

		// positionBuffer.count / 3 is the vertex count when count holds floats at 3 per vertex;
		// for example 900 floats give 300 vertices, or 100 triangles.
		gl_wrapper.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, this.positionBuffer.count/3);

		gl_wrapper.checkError("glDrawArrays");

        // Culling is switched back on and blending off whichever branch ran, so the next draw
        // starts from the same state as an unexploded mesh.
        gl_wrapper.enable(GL_Wrapper.GL_CULL_FACE);
        gl_wrapper.disable(GL_Wrapper.GL_BLEND);

        this.positionBuffer.disable(gl_wrapper);
        this.normalBuffer.disable(gl_wrapper);
        this.colourBuffer.disable(gl_wrapper);
	}
	
}
