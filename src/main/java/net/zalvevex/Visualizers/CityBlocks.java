/*
 * Keeps a 32×32×32 RGBA 3D texture as a ring of slices. Each frame a point moving along z picks a
 * slice, which is cleared when the pick changes; squares in note colours are drawn into it for
 * bands counted above the silence level. An accumulation Visualizer_Fbo using the cityblocks
 * shader then draws a full-screen quad that samples the volume at that slice plus a scroll
 * fraction and the tempo phase. init must run first: it compiles the shader and builds the quad
 * buffer, the framebuffer, the filled 3D texture and the uniform locations render sets.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.GL_Vector;
import net.zalvevex.commonProgram.MyMath;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class CityBlocks extends Visualizer {
	
	public ShaderReader shader;
    
    public String shaderPath = "/common/shaders/cityblocks.glsl";
	
	Visualizer_Fbo accumulationFbo=new Visualizer_Fbo();
	
	public CityBlocks(){
		super();
	}
	
	/**
	 * mvp and time locations come from this class's shader; texture3D, currentFrame and phase come
	 * from accumulationFbo's shader.
	 */
	private int mvpLocation,timeLocation,texture3DLocation,currentFrameLocation, phaseLocation;
    
    // Full-screen quad vertices
    private float[] quadVertices =  {-1.0f, -1.0f, 0.0f,  1.0f, -1.0f, 0.0f,  -1.0f, 1.0f, 0.0f,
                        -1.0f, 1.0f, 0.0f,   1.0f, -1.0f, 0.0f,  1.0f, 1.0f, 0.0f};
    
    private ArrayBuffer quadBuffer=new ArrayBuffer();
	
	@Override
	public void release(GL_Wrapper gl){
		super.release(gl);
		shader.release(gl);
		quadBuffer.delete(gl);
		gl.deleteFramebuffers(1, framebufferId, 0);
		gl.deleteTextures(1, colourTextureId, 0);
		gl.deleteTextures(1, lutTextureId, 0);
		accumulationFbo.release(gl);
	}
	
	/**
	 * With innerTwist and innerWander both 0, r is always 0.1, so the point is (0.1, 0, t/144) and
	 * only z moves; twist and drift have no effect on the result.
	 */
	private float[] orbitPoint(float t) {
        
		float twists = 11;
		float wander = 14;

		float u = t / 144f;
		
		float twist = (float) Math.sin(twists * (double) u);
		float drift = (float) Math.cos((double) u * wander);

		float innerBase = 0.1f;
		float innerTwist = 0.0f;
		float innerWander = 0.0f;

		float innerNorm = 1 + Math.max(innerTwist, innerWander);

		float r = innerBase + innerTwist * twist / innerNorm + innerWander * drift / innerNorm;

		float x = r;
		float y = (r * 0 );
		float z = u;

		float[] point = new float[] { x, y, z };
		return point;
	}
	
	public int[] framebufferId=new int[1];
	public int[] colourTextureId=new int[1];
	public int[] lutTextureId = new int[1];
	
	public int width;
	public int height;
	
	Random r=new Random();
	
    public int lutRow = 0;
    public int lastLutRow=0;
    public int scrollOffset = 0;
    
    /**
     * Edge of the cube in texels and slices, and the modulus for lutRow and scrollOffset.
     */
    public int gridSize=32;

    public boolean lutUpdated = false;
	
	@Override
	public void render(GL_Wrapper gl,AudioLab_Scene scene){
		super.render(gl, scene);
		
		Recorder rec=scene.recorder;
		
		recorderAnalysis.update(scene.elapsedMillis/1000f,scene.recorder);
		

		
		float laps=16;
		
		// t is -16 times the seconds, so z falls by 1/9 per second; p2, a quarter step later, lies
		// at a higher z.
		float[] p1=orbitPoint(-(laps*scene.elapsedMillis/1000f));
		
		float delt=0.25f;
		
		float[] p2=orbitPoint(-(laps*scene.elapsedMillis/1000f)+delt);
		
		// p2 - p1 has only a z component (0.25/144), so normalising gives (0,0,1) and p3 is p1
		// moved 0.2 up in z. At 9 s: p1 z = -1, p3 z = -0.8, times 32 is -25.6, truncated to -25.
		float[] dv=new float[] {p2[0]-p1[0],p2[1]-p1[1],p2[2]-p1[2]};
		
		GL_Vector.normalize(dv);
		
		float mag=0.2f;
		
		GL_Vector.scale(dv, dv, mag);
		
		float[] p3=new float[] {p1[0]+dv[0],p1[1]+dv[1],p1[2]+dv[2]};
		
		lutRow=(int)(p3[2]*32);
		
		// Offsets by 2.2 and reduces with MyMath.floatModulo over gridSize; the int result is the
		// slice index used below.
		lutRow=MyMath.floatModulo(lutRow-2.2f,gridSize);
		
		lutRow=Math.round(lutRow);
		
		// A slice is cleared only when the row changes, so squares drawn on later frames build up
		// in it until the path moves on.
		if(lutRow!=lastLutRow) {
			
			// 32 × 32 texels at 4 bytes each gives 4096 zero bytes.
			ByteBuffer lutBuffer = ByteBuffer.allocate(gridSize * gridSize*4);
	
			// Clear the slice
			for (int y = 0; y < gridSize; y++) {
				for (int x = 0; x < gridSize; x++) {
	
					int slice=this.lutRow;
					
					// Advances 1024 steps per clear, wrapping at 255.
					hueDrift=(hueDrift+1)%255;
					
					byte r = (byte) 0;
					byte g = (byte) 0;
					byte b = (byte) 0;
					byte a1 = (byte) 0;
	
					lutBuffer.put(r);
					lutBuffer.put(g);
					lutBuffer.put(b);
					lutBuffer.put(a1);
				}
			}
	
			((Buffer) lutBuffer).position(0);
			
			// Update the texture for the current slice
			gl.bindTexture(GL_Wrapper.GL_TEXTURE_3D, lutTextureId[0]);
			
			// Writes one slice (depth 1) at z = lutRow.
			gl.texSubImage3D(GL_Wrapper.GL_TEXTURE_3D, 0, 0, 0, lutRow, gridSize, gridSize, 1, GL_Wrapper.GL_RGBA,  GL_Wrapper.GL_UNSIGNED_BYTE, lutBuffer);
			
		}

		lastLutRow=lutRow;
		
		// Steps through 0 to 31, one per frame, giving the fractional part of uCurrentFrame.
		scrollOffset=(scrollOffset+1)%gridSize;
		
        gl.checkError("RoundedSquareShape.init");
        
		gl.checkError("RoundedSquareShape.draw");
		
		gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, framebufferId[0]);
		
		gl.checkError("RoundedSquareShape.draw");

		// Attaches the current slice as the colour target, so the squares below land in the 3D
		// texture rather than in colourTextureId.
		gl.framebufferTextureLayer(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_COLOR_ATTACHMENT0, GL_Wrapper.GL_TEXTURE_3D,lutTextureId[0],0,this.lutRow);
		
		gl.checkError("RoundedSquareShape.draw");
		
		gl.checkFramebufferStatus();
        
        // The viewport matches the 32×32 slice.
        gl.setViewport(0, 0, gridSize, gridSize);
        
        if(recorderAnalysis.windowLevel>recorderAnalysis.silenceLevel) {
        
	        for(int i=0;i<12;i++) {
	        	
	        	int bandCount = recorderAnalysis.bandCounts[i];
	        	
	        	if(bandCount>0) {
	
		        	// Size grows with the count: 2 counts gives 0.14; the alpha below carries the
		        	// raw count too.
		        	float scale=0.07f*bandCount;
		        	
		        	// Random centre in [-1,1) on both axes.
		        	float[] square=GL_Matrix.translate(GL_Matrix.identity(),r.nextFloat()*2-1,r.nextFloat()*2-1,0);
		        	        	
		        	square=GL_Matrix.scale(square, scale,scale,1);
		        	
		        	float[] colour=Colours.lighten(Candidate.noteColour(i));
		        	
		        	colour[3]=bandCount;
		        	
		        	scene.square.draw(gl, colour, square, 0);
	        	
	        	}
	        	
	        }
	        
        }

        gl.useProgram(this.shader.program);
		
        quadBuffer.setPointer(gl, 0);
		
        float phase=0;
        
		if(rec.beatDetector.currentTempo!=null) {
			phase=rec.beatDetector.currentTempo.phase;
		}

        gl.setUniform1f(timeLocation, scene.elapsedMillis/1000f);
        gl.setUniformMatrix4 ( mvpLocation, 1, false, GL_Matrix.identity(), 0 );

        
        gl.enable(gl.BLEND);
        gl.disable(gl.BLEND);
        
        gl.disable(gl.DEPTH_TEST);
        
        quadBuffer.disable(gl);
        
        gl.checkError("RoundedSquareShape.draw");
        
        gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, 0);
        
        gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);

        this.accumulationFbo.render(gl, scene);
        
        // The volume goes on texture unit 1, and uTexture3D is pointed at that unit.
        gl.activeTexture (GL_Wrapper.GL_TEXTURE1 );
		gl.bindTexture (GL_Wrapper.GL_TEXTURE_3D, lutTextureId[0] );
		
		gl.setUniform1i ( texture3DLocation, 1 );     
		// e.g. lutRow 5 with scrollOffset 16 gives 5.5.
		gl.setUniform1f ( currentFrameLocation, (lutRow+scrollOffset/32f) );
		gl.setUniform1f ( phaseLocation, phase );

          
        // These uniforms are set between accumulationFbo.render and its drawQuad, so the quad it
        // draws sees them.
        accumulationFbo.drawQuad(gl, scene);

		
	}
	
	float hueDrift=0;
	
	RecorderAnalysis recorderAnalysis=new RecorderAnalysis();
	
	@Override
	public void init(GL_Wrapper gl,AudioLab_Scene scene,int w,int h) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException{
		super.init(gl,scene,w,h);
		
		// The accumulation pass uses the same shader file; it is set up through initFbo only.
		this.accumulationFbo.shaderPath="/common/shaders/cityblocks.glsl";
		this.accumulationFbo.initFbo(gl,w,h);
		
        shader = new ShaderReader(shaderPath);
                
	    shader.compileShaders(gl);
	    
        // Initialize full-screen quad vertex buffer
        ByteBuffer quadBB = ByteBuffer.allocateDirect(quadVertices.length * 4);
        quadBB.order(ByteOrder.nativeOrder());
        FloatBuffer quadVB = quadBB.asFloatBuffer();
        quadVB.put(quadVertices);
        ((Buffer) quadVB).position(0);
        
		int posLoc=gl.getAttribLocation(shader.program, "aPosition");
		
		quadBuffer.initAt(gl, quadVB,posLoc,3,0);

        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        timeLocation = gl.getUniformLocation(shader.program, "iTime");
		
        this.width=w;
        this.height=h;
        
		// Framebuffer with a w×h RGBA colour texture; null data allocates storage without content.
		gl.genFramebuffers(1, framebufferId, 0);
		
		gl.bindFramebuffer(GL_Wrapper.GL_FRAMEBUFFER, framebufferId[0]);
		
		gl.genTexturesInto(1, colourTextureId,0);
		
		gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, colourTextureId[0]);
        
		gl.setTexParameteri( GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR );
		gl.setTexParameteri( GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR );
		gl.setTexParameteri( GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE );
		gl.setTexParameteri( GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE );
        gl.texImage2D( GL_Wrapper.GL_TEXTURE_2D, 0, GL_Wrapper.GL_RGBA, w, h, 0, GL_Wrapper.GL_RGBA, GL_Wrapper.GL_UNSIGNED_BYTE,null);
        
		gl.framebufferTexture2D(GL_Wrapper.GL_FRAMEBUFFER, GL_Wrapper.GL_COLOR_ATTACHMENT0, GL_Wrapper.GL_TEXTURE_2D, colourTextureId[0], 0);
		
        gl.checkError("Acculation_FBO.init");

        gl.checkFramebufferStatus();

// Initialize 3D LUT
        gl.genTexturesInto( 1, lutTextureId, 0);
        gl.bindTexture( GL_Wrapper.GL_TEXTURE_3D, lutTextureId[0]);
        gl.setTexParameteri( GL_Wrapper.GL_TEXTURE_3D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR );
		gl.setTexParameteri( GL_Wrapper.GL_TEXTURE_3D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR );
		// REPEAT on all three axes makes sampling past the last slice wrap to the first.
		gl.setTexParameteri( GL_Wrapper.GL_TEXTURE_3D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_REPEAT );
		gl.setTexParameteri( GL_Wrapper.GL_TEXTURE_3D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_REPEAT );
        gl.setTexParameteri( GL_Wrapper.GL_TEXTURE_3D, GL_Wrapper.GL_TEXTURE_WRAP_R, GL_Wrapper.GL_REPEAT );

        // Allocate storage using glTexStorage3D
        gl.texStorage3D( GL_Wrapper.GL_TEXTURE_3D, 1, GL_Wrapper.GL_RGBA8, gridSize, gridSize, gridSize);
        gl.checkError("RoundedSquareShape.init");
        
        for (int slice = 0; slice < gridSize; slice++) {
            ByteBuffer lutBuffer = ByteBuffer.allocate(gridSize * gridSize*4);

            // Populate the buffer with gradient data
            for (int y = 0; y < gridSize; y++) {
                for (int x = 0; x < gridSize; x++) {
                    // Gradient: y gives red, x gives green, the slice gives blue, in steps of 8;
                    // index 31 gives 248, so every value fits an unsigned byte.
                    byte r = (byte) (y*8);
                    byte g = (byte) (x*8);
                    byte b = (byte) (slice*8);
                    byte a1 = (byte) 255;

                    lutBuffer.put(r);
                    lutBuffer.put(g);
                    lutBuffer.put(b);
                    lutBuffer.put(a1);
                }
            }

            ((Buffer) lutBuffer).position(0);
            gl.texSubImage3D(GL_Wrapper.GL_TEXTURE_3D, 0, 0, 0, slice, gridSize, gridSize, 1, GL_Wrapper.GL_RGBA, GL_Wrapper.GL_UNSIGNED_BYTE, lutBuffer);

            gl.checkError("RoundedSquareShape.init");
        }
        
        gl.useProgram(accumulationFbo.shader.program);
        // Looked up in accumulationFbo's program, because the quad that reads them is drawn by
        // accumulationFbo.
        this.texture3DLocation= gl.getUniformLocation(accumulationFbo.shader.program, "uTexture3D");
        this.currentFrameLocation= gl.getUniformLocation(accumulationFbo.shader.program, "uCurrentFrame");
        this.phaseLocation= gl.getUniformLocation(accumulationFbo.shader.program, "uPhase");
    	
        recorderAnalysis.resetHistory();
        
        gl.checkError("RoundedSquareShape.init");
        
		initialised=true;
	}
	
}
