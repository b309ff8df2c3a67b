/*
 * Keeps a list of live fireworks and draws and ages them each frame; each firework is a Bezier
 * trail rising from a launch point to an apex, plus ten objects that burst from that apex. launch
 * builds the curve and its objects and appends the firework to the shared fireworks list.
 * drawFireworks runs once per frame: it stores the view and projection matrices that drawObject
 * reads, draws each trail through PerlinBezierShape, then moves and draws the burst objects. init
 * must run before any drawing because it loads the three models and the trail shader, and release
 * frees them.
 */
package net.zalvevex.Fireworks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import net.zalvevex.Visualizers.FireworksDR.BlenderObjLoader;
import net.zalvevex.Visualizers.FireworksDR.BlenderShape;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

public class FireworkShape 
{
	/**
	 * One mesh per firework type; drawFireworks picks among them from Firework.type, so these stay
	 * null until init runs.
	 */
	BlenderShape starShape;
	BlenderShape moonShape;
	BlenderShape sunShape;
	
	BlenderObjLoader objLoader = new BlenderObjLoader();
	PerlinBezierShape perlinBezier = new PerlinBezierShape();
	/**
	 * Holds the id of the texture generated in init; drawFireworks passes textureIds[0] to every
	 * trail draw.
	 */
	int [] textureIds = new int [1]; 
	
	/**
	 * Control points of one cubic trail; launch fills all four points and sets time to the launch
	 * second.
	 */
	public class Bezier
	{
		float [] start;
		float [] apex;
		float [] control1;
		float [] control2;
		float time;
		ArrayList <Float> samples=new ArrayList <Float>(); 
	}
	
	/**
	 * Per-object motion state in world units; rotation and spin use only index 1, the y axis, in
	 * radians and radians per second.
	 */
	public class DrawObject
	{
		float [] position= new float [3];
		float [] velocity= new float [3];
		float [] rotation= new float [3];
		float [] spin= new float [3];
		float [] colour;
		float startTime;
	}
	
	public class Star extends DrawObject
	{
		public Star()
		{
			
		}
	}
	
	public class Sun extends DrawObject
	{
		public Sun()
		{
			
		}
	}
	
	public class Moon extends DrawObject
	{
		public Moon()
		{
			
		}
	}
	
	/**
	 * type is "Sun", "Moon" or "Star" and selects both the object class and the mesh; startTime is
	 * in seconds of scene time.
	 */
	public class Firework
	{
		String type;
		Bezier curve = new Bezier();
		float startTime;
		ArrayList <DrawObject> objects = new ArrayList <DrawObject>();
	}
	
	/**
	 * Linear interpolation between two 3-vectors; t=0 gives a and t=1 gives b, e.g. a.y=0, b.y=12,
	 * t=0.333 gives 3.996.
	 */
	public static float [] lerp(float [] a, float [] b, float t)
	{
		float [] result= new float [3];
		result[0]=a[0]*(1.0f-t)+b[0]*t;
		result[1]=a[1]*(1.0f-t)+b[1]*t;
		result[2]=a[2]*(1.0f-t)+b[2]*t;
		return result;
	}
	
	/**
	 * Places an object and gives it a random burst velocity: x and z in [-5,5), y in [0,10) so it
	 * starts upward or level, a heading in [-pi,pi) and a spin in [-10,10).
	 */
	public void initDrawObject(DrawObject o, float x, float y, float z)	
	{
		o.position[0]=x;
		o.position[1]=y;
		o.position[2]=z;
		o.velocity[0]=random.nextFloat()*10.0f-5.0f;
		o.velocity[1]=random.nextFloat()*10.0f;
		o.velocity[2]=random.nextFloat()*10.0f-5.0f;
		o.rotation[1]=(float) ((random.nextFloat()*Math.PI*2)-Math.PI);
		o.spin[1]=random.nextFloat()*20.0f-10.0f;
		o.colour =Colours.lighten(Colours.randomColour());
	}
	
	public void launch(AudioLab_Scene scene, float [] colour, float [] position)	
	{
		Firework f= new Firework();
		// nextInt(3) yields only 0, 1 or 2, so exactly one branch sets type and the object
		// creation below never leaves o null.
		float r= random.nextInt(3);
		if (r==0) f.type="Sun";
		else if (r==1) f.type="Moon";
		else if (r==2) f.type="Star";
		Bezier curve= new Bezier();
		curve.start = new float [] {position[0], position[1], position[2]};
		curve.control1 = new float [] {random.nextFloat()-0.5f, random.nextFloat()*2.0f-1.0f, random.nextFloat()*1.0f-0.5f};
		float lift=random.nextFloat()*2.0f+1.0f;
		curve.control2 = new float [] {random.nextFloat()*1.0f-0.5f, lift, random.nextFloat()*1.0f-0.5f};
		
		r=random.nextFloat();
		
		r=random.nextFloat();
		// The apex sits 10 to 15 units above the launch point, then is shifted by up to ±2 on each
		// axis.
		curve.apex=new float [] {position[0], position[1]+10.0f+random.nextFloat()*5.0f, position[2]};
		jitter(curve.apex,2.0f);
		
		// Controls at one and two thirds of the way to the apex, each shifted by up to ±1, give a
		// slightly bent rise.
		curve.control1=lerp(curve.start,curve.apex,0.333f);
		jitter(curve.control1,1.0f);
		curve.control2=lerp(curve.start,curve.apex,0.666f);
		jitter(curve.control2,1.0f);
		
		for (int i=0;i<10;i++)
		{
			DrawObject o=null;
			if (f.type.equals("Sun")) o=new Sun();
			else if (f.type.equals("Moon")) o=new Moon();
			else if (f.type.equals("Star")) o=new Star();
			
			o.startTime=(float)scene.elapsedMillis/1000.0f;
			f.objects.add(o);
			// Must come before the colour assignment below, which replaces the random colour set
			// here with the caller's colour.
			initDrawObject(o, curve.apex[0],curve.apex[1],curve.apex[2]);
			o.colour=colour;
		}
		curve.time=(float)scene.elapsedMillis/1000.0f;
		f.startTime=(float)scene.elapsedMillis/1000.0f;
		f.curve=curve;
		fireworks.add(f);
	}	
	
	public void release(GL_Wrapper gl)
	{
		starShape.release(gl);
		moonShape.release(gl);
		sunShape.release(gl);
		perlinBezier.release(gl);
	}
	
	/**
	 * Loads the three meshes, initialises the trail shader and sets up a linear, edge-clamped
	 * texture; throws IOException if a resource can't be read.
	 */
	public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException  
	{
		starShape=objLoader.loadShape("common/models/star", gl);
		moonShape = objLoader.loadShape("common/models/moon", gl);
		sunShape=objLoader.loadShape("common/models/sun", gl);
		perlinBezier.init(gl);
		gl.genTexturesInto(1, textureIds, 0);
		gl.bindTexture(GL_Wrapper.TEXTURE_2D, textureIds[0]);
		gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MAG_FILTER, GL_Wrapper.LINEAR);
		gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MIN_FILTER, GL_Wrapper.LINEAR);
		gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_S, GL_Wrapper.CLAMP_TO_EDGE);
		gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_T, GL_Wrapper.CLAMP_TO_EDGE);
		GL_Enviroment.loadTexture(gl, GL_Enviroment.identity("common/firework.png"));
	}
	
	/**
	 * Steps one burst object by the frame delta and draws it; relies on drawFireworks having set
	 * viewMatrix and projMatrix this frame.
	 */
	public void drawObject(GL_Wrapper gl, AudioLab_Scene scene, BlenderShape s, DrawObject object)
	{
		// Objects stay hidden and frozen for the first second, while the trail is still climbing
		// to the apex.
		if (((float)scene.elapsedMillis/1000.0f)<=object.startTime+1.0f) return;
		// Gravity of 10 units per second squared; at 16 ms per frame vy drops by 0.16 per frame.
		object.velocity[1]-=(scene.deltaMillis*10.0f/1000.0f);
		object.position[0]+=((object.velocity[0]*scene.deltaMillis)/1000.0f);
		object.position[1]+=((object.velocity[1]*scene.deltaMillis)/1000.0f);
		object.position[2]+=((object.velocity[2]*scene.deltaMillis)/1000.0f);
		object.rotation[1]+=((object.spin[1]*scene.deltaMillis)/1000.0f);
		
		// Order is translate, rotate about y, then scale to 0.15, so the mesh spins in place at
		// its position.
		float [] model=GL_Matrix.identity();
		model=GL_Matrix.translate(model,object.position[0],object.position[1],object.position[2]);
		model=GL_Matrix.rotate(model,object.rotation[1],0.0f,1.0f,0.0f);
		model=GL_Matrix.scale(model,0.15f,0.15f,0.15f);
		float [] viewProj = GL_Matrix.multiply(projMatrix,viewMatrix);
		float [] mvp= GL_Matrix.multiply(viewProj,model);
		// The fourth argument is 0 until two seconds after launch, then rises at 2 per second,
		// e.g. 1.0 at 2.5 s; fireworks are removed at 4 s, so it stays below 4.
		s.draw(gl, mvp, model, ((float)scene.elapsedMillis/1000.0f<=object.startTime+2.0f) ? 0.0f: (((float)scene.elapsedMillis/1000.0f-object.startTime-2.0f)*2.0f), object.colour);
	}

	Random random = new Random();
	float [] viewMatrix = null;
	float [] projMatrix = null;

	/**
	 * Adds an independent offset in [-width, width) to each axis, in place.
	 */
	public void jitter(float [] pos, float width)
	{
		pos[0]+=(random.nextFloat()*width*2.0f-width);
		pos[1]+=(random.nextFloat()*width*2.0f-width);
		pos[2]+=(random.nextFloat()*width*2.0f-width);	
	}
	
	public ArrayList <Star> stars = new ArrayList <Star>();
	public ArrayList <Moon> moons = new ArrayList <Moon>();
	public ArrayList <Sun> suns = new ArrayList <Sun>();
	
	public ArrayList <Firework> fireworks = new ArrayList <Firework> ();
	
	/**
	 * view and proj are stored in the fields first so that drawObject, called later in this loop,
	 * uses this frame's camera.
	 */
	public void drawFireworks(GL_Wrapper gl, AudioLab_Scene scene, float [] view, float [] proj)
	{
		viewMatrix=view;
		projMatrix=proj;
		float tx= (float)Math.sin((double)((float)scene.elapsedMillis/1000.0f));
		float ty= (float)Math.cos((double)((float)scene.elapsedMillis/1000.0f));
		
		Iterator <Firework>fIt = fireworks.iterator();
		while (fIt.hasNext())
		{
			
			
			Firework f=fIt.next();
			
			// Removal goes through the iterator so the list can shrink during the loop; each
			// firework lives four seconds.
			if (((float)scene.elapsedMillis/1000.0f)>f.startTime+4) 
			{
				fIt.remove();
				continue;
			}
			float age = ((float)scene.elapsedMillis/1000.0f)-f.startTime;
			float drawStart = age;
			float drawEnd = age;
			
			// Both matrices are projection times view with no model transform, because the curve
			// points are already in world space.
			float [] mvp = GL_Matrix.multiply(proj,GL_Matrix.multiply(view, GL_Matrix.identity()));
			float [] mvp2 = GL_Matrix.multiply(proj,GL_Matrix.multiply(view, GL_Matrix.identity()));

			gl.disable(GL_Wrapper.CULL_FACE);
			gl.disable(GL_Wrapper.BLEND);
			gl.disable(GL_Wrapper.DEPTH_TEST);
			
			// Reveal window along the curve: age 0.5 gives [0,0.5], age 1.5 gives [0.5,1], and
			// from age 2 on it is [1,1].
			if (age<1.0f)
			{
				drawStart=0.0f;
			}
			else if (age<2.0f) 
			{
				drawStart=age-1.0f;
				drawEnd=1.0f;
			}
			else 
			{
				drawStart=1.0f;
				drawEnd=1.0f;
			}
			
			perlinBezier.drawBezier(gl, f.curve.start, f.curve.control1, f.curve.control2, f.curve.apex, 0.04f, 0.3f, mvp, 0, 10.0f, textureIds[0], Colours.orange, 1.0f, mvp2, (float)scene.elapsedMillis/1000.0f, drawStart, drawEnd);
			
			// Burst objects start after one second, when the trail's leading end has reached the
			// apex.
			if (((float)scene.elapsedMillis/1000.0f)>f.startTime+1.0f)
			{
				Iterator <DrawObject> oIt = f.objects.iterator();
				while (oIt.hasNext())
				{
					DrawObject o = oIt.next();
					BlenderShape s;
					// An unknown type is skipped by the continue rather than drawn with a null
					// mesh.
					if (f.type.equals("Star")) s=starShape;
					else if (f.type.equals("Sun")) s=sunShape;
					else if (f.type.equals("Moon")) s=moonShape;
					else continue;
					drawObject(gl,scene,s,o);
				}
			}
		}
		gl.checkError("TestSphereScene - init");
	}
}
