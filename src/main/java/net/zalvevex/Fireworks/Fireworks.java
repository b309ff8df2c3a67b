/*
 * Audio-reactive visualizer in which twelve flames stand on an ellipse and bob with the strongest
 * beat's phase. A firework launches from flame i whenever band i's count reaches three while the
 * level is above silence. init compiles the flame shader, builds the quad, sets up both
 * backgrounds and the flames, and initialises the FireworkShape. render then clears the screen,
 * updates the analysis, draws the glow and sky backgrounds, the depth-sorted flames and finally
 * the fireworks. cameraTarget is shared: render sets it and Flame's depth comparison reads it
 * during the sort.
 */
package net.zalvevex.Fireworks;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Random;

import net.zalvevex.Visualizers.Visualizer;
import net.zalvevex.WorldExplorer.World;
import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.BackgroundShape;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Fireworks extends Visualizer
{
	public int width;	
	public int height;	
	public String shaderPath="/common/shaders/fire.glsl";
	
	Random random = new Random();
	
	FireworkShape fireworkShape= new FireworkShape();
	BackgroundShape skyBackground=new BackgroundShape();
	BackgroundShape glowBackground=new BackgroundShape();

	/**
	 * Two triangles covering -1..1 in x and y, drawn as six vertices by drawFlame.
	 */
	private float[] quadVertices = {
	    -1f, -1f, 0f,
	     1f, -1f, 0f,
	    -1f,  1f, 0f,

	    -1f,  1f, 0f,
	     1f, -1f, 0f,
	     1f,  1f, 0f
	};

	private ArrayBuffer quadBuffer = new ArrayBuffer();

	/**
	 * Uniform locations in the flame shader, looked up once in init and used by every drawFlame
	 * call.
	 */
	private int mvpLoc;
    private int timeLoc;
    private int perlinOffsetLoc;
    private int colourLoc;
    
    public ShaderReader shader;

	
	RecorderAnalysis analysis = new RecorderAnalysis();
	
	public float [] cameraTarget = new float [3]; 
	
	@Override
	public void release(GL_Wrapper gl)
	{
		super.release(gl);
		// Release deletes the shader program and releases the firework shapes.
		shader.release(gl);
		fireworkShape.release(gl);
		skyBackground.release(gl);
		glowBackground.release(gl);
	}
	
	@Override
	public void render(GL_Wrapper gl, AudioLab_Scene scene)
	{		
		super.render(gl, scene);
		Recorder recorder = scene.recorder;
        gl.setClearColorArray(Colours.navy);
        gl.checkError("glUseProgram");
        gl.clear(GL_Wrapper.COLOR_BUFFER_BIT | GL_Wrapper.DEPTH_BUFFER_BIT | GL_Wrapper.STENCIL_BUFFER_BIT);

        analysis.update(((float)scene.elapsedMillis/1000.0f), scene.recorder);
        
        cameraTarget=new float [] {0,5,12};
        // Camera at (0,5,12) looking straight down negative z at (0,5,7), with y up.
        float [] viewMatrix = gl.lookAtMatrix(cameraTarget[0], cameraTarget[1], cameraTarget[2], 0.0f,cameraTarget[1],cameraTarget[2]-5.0f, 0f, 1f, 0f);
        float [] projMatrix = gl.frustumMatrix(-1f, 1f, -1f, 1f, 1f, 50f);
        
        float [] mvp;
        
        // The beat phase moves the flames only while there is sound; otherwise they bob from their
        // own phase alone.
        float beatOffset = (recorder.beatDetector.strongest!=null && analysis.windowLevel>analysis.silenceLevel) ? recorder.beatDetector.strongest.phase : 0.0f;
        
        if (analysis.windowLevel>analysis.silenceLevel)
        {
	        for (int i=0;i<12;i++)
	        {
	        	if (analysis.bandCounts[i]>=3)
	        	{
	        		// The size check runs before each launch, so at most ten fireworks are live;
	        		// with nine live and three bands qualifying, only the first qualifying index
	        		// launches.
	        		if (fireworkShape.fireworks.size()<10)
	        		{
	        			fireworkShape.launch(scene,Colours.lighten(Candidate.noteColour(i)),flames[i].position);
	        		}
	        	}
	        }
        }
        
        // Identity MVP, so the glow background is drawn directly in clip space behind everything
        // else.
        glowBackground.draw(gl, GL_Matrix.identity(),((float)scene.elapsedMillis/1000.0f));

        // Draw things AFTER this; will appear on TOP.
        float [] model=GL_Matrix.identity();
        // Lays a unit quad flat by rotating -90 degrees about x, stretches it to 30 by 10 and
        // drops it 3.5 units to form a ground plane.
        model=GL_Matrix.translate(model, 0, -3.5f, 0);
        model=GL_Matrix.rotate(model, (float)(-90.0f*Math.PI/180.0f), 1.0f, 0.0f, 0.0f);
        model=GL_Matrix.scale(model, 30, 10, 1);
        mvp = GL_Matrix.multiply(projMatrix, GL_Matrix.multiply(viewMatrix, model));
        gl.disable(GL_Wrapper.BLEND);
        gl.disable(GL_Wrapper.CULL_FACE);
        gl.enable(GL_Wrapper.DEPTH_TEST);
        skyBackground.draw(gl, mvp, ((float)scene.elapsedMillis/1000.0f));
        
        // Sorts farther flames first so the nearer blended quads draw over them. This depends on
        // cameraTarget, set above, being the camera position.
        // A sorted copy, so flames[i] stays the flame of note i that launches use.
        Flame [] sorted = flames.clone();
        Arrays.sort(sorted);
        for (int j=0;j<12;j++)
        {
        	// Maps each sorted flame back to its original index, since drawFlame reads seeds and
        	// colour through that index.
        	int i = Arrays.asList(flames).indexOf(sorted[j]);
	        model=GL_Matrix.identity();
        	// The cosine adds a vertical bob in [-1,1]; a phase plus beat offset of 4 moves it
        	// through half a cycle.
        	model=GL_Matrix.translate(model, flames[i].position[0], (float)(flames[i].position[1]+Math.cos((flames[i].phase+beatOffset)*Math.PI/4.0)), flames[i].position[2]);
        	model=GL_Matrix.scale(model,2,3,1);
        	mvp = GL_Matrix.multiply(projMatrix, GL_Matrix.multiply(viewMatrix, model));
	        drawFlame(gl,scene,mvp,i);
        }
        
        // Fireworks are drawn last; drawFireworks turns off depth testing and blending for its
        // trails.
        fireworkShape.drawFireworks(gl, scene, viewMatrix,projMatrix);

        if (recorder.beatDetector.strongest!=null)
        {
        	model=GL_Matrix.identity();
        	model=GL_Matrix.translate(model,0,0.8f,0);
        	model=GL_Matrix.scale(model,1,1,1);
        }
	}

	@Override
	public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException
	{
		// The program must be compiled before the attribute and uniform lookups below.
		shader=new ShaderReader(shaderPath);
		shader.compileShaders(gl);

        // Four bytes per float in native order, with the position reset to 0 so the whole buffer
        // is read from the start.
        ByteBuffer vb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        vb.order(ByteOrder.nativeOrder());
        FloatBuffer verts = vb.asFloatBuffer();
        verts.put(quadVertices);
        ((Buffer)verts).position(0);
        
		int aPosLoc = gl.getAttribLocation(shader.program, "aPosition");
		quadBuffer.initAt(gl, verts, aPosLoc, 3, 0);
        
        mvpLoc = gl.getUniformLocation(shader.program, "uMVP");
        timeLoc = gl.getUniformLocation(shader.program, "iTime");
        perlinOffsetLoc = gl.getUniformLocation(shader.program, "uPerlinOffset");
        colourLoc = gl.getUniformLocation(shader.program,"uColour");

        analysis.resetHistory();
        
        fireworkShape.init(gl, scene, width, height);
        
        skyBackground.init(gl);
        glowBackground.init(gl);
        for (int i=0;i<4;i++)
        {
	        // Each of the four corner colours blends a random colour with navy at 0.7, with alpha
	        // set to 1.
	        float [] c = Colours.blend(Colours.randomColour(),Colours.navy,0.7f);
	        glowBackground.colours[i*4+0]=c[0];
	        glowBackground.colours[i*4+1]=c[1];
	        glowBackground.colours[i*4+2]=c[2];
	        glowBackground.colours[i*4+3]=1f;        
	    }
        this.width=width;
        this.height=height;
        
        for (int i=0;i<12;i++)
        {
        	Flame flame= new Flame();   
        	// Index i sits at angle i*30 degrees on an ellipse 7 wide in x and 2 deep in z; i=3
        	// gives (7,0,0).
        	flame.position[0]=(float)Math.sin(i*Math.PI*2.0/12.0)*7.0f;
        	flame.position[1]=0f;
        	flame.position[2]=(float)Math.cos(i*Math.PI*2.0/12.0)*2.0f;
        	flame.colour=Candidate.noteColour(i);
        	// Only the first two seed components are randomised; the third keeps its initial 0.
        	flame.seeds[0]=random.nextFloat();
        	flame.seeds[1]=random.nextFloat();
        	// Phase in [-0.5,0.5), which offsets each flame's bob so the flames don't move in
        	// step.
        	flame.phase=random.nextFloat()*1.0f-0.5f;
        	flames[i]=flame;
        }
        gl.checkError("RoundedSquareShape.init");
        initialised = true;
	}

    /**
     * Sorting these by Arrays.sort relies on compareTo receiving only Flame objects.
     */
    public class Flame implements Comparable
    {
    	float [] position= new float [3];
    	float [] colour;
    	float [] seeds = new float [3]; // fire.glsl's uPerlinOffset is a vec3 (shared with FireworksDR)
    	float phase;
    	
    	// Farther flames sort first so nearer ones are drawn over them.
    	public int compareDepth(Flame s1)
    	{
    		// Both distances are taken to cameraTarget, so the order is correct only after render
    		// has set it for this frame.
    		float s0dist= World.distance(position, cameraTarget);
    		float s1dist= World.distance(s1.position, cameraTarget);
    		if (s0dist==s1dist) return 0;
    		else if (s0dist>s1dist) return -1;
    		else return 1;
    	}

		@Override
		public int compareTo(Object o) 
		{
			return compareDepth((Flame)o);
		}
    };
    
    public Flame [] flames = new Flame [12];
    
    /**
     * Draws one flame quad with the flame shader; index must lie in 0..11 because it selects from
     * flames.
     */
    public void drawFlame(GL_Wrapper gl, AudioLab_Scene scene, float [] mvp, int index)
	{
        gl.useProgram(shader.program);
        quadBuffer.setPointer(gl, 0);
        gl.setUniform1f(timeLoc, (float)scene.elapsedMillis/1000.0f);
        gl.setUniformMatrix4(mvpLoc,1,false,mvp,0);

        // The flame's seeds offset the shader's noise and its colour tints the quad, so each flame
        // looks different.
        gl.setUniform3fv(perlinOffsetLoc,1,flames[index].seeds,0);
        gl.setUniform4fv(colourLoc,1,flames[index].colour,0);
        // Blending with depth testing lets nearer flames, drawn later by the sort, mix over
        // farther ones.
        gl.enable(GL_Wrapper.BLEND);
        gl.enable(GL_Wrapper.DEPTH_TEST);
        gl.drawArrays(GL_Wrapper.TRIANGLES, 0, 6);

        quadBuffer.disable(gl);
        gl.checkError("RoundedSquareShape.draw");
    }
}
