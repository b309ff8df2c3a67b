/*
 * Axis-aligned 2D box kept as min and max corners; the centre is their midpoint and the size is
 * max minus min.
 */
package net.zalvevex.commonProgram;

import javax.vecmath.Vector2f;

public class BoundingBox {
	public Vector2f min = new Vector2f(), max= new Vector2f();
	
	public Vector2f getCenter(){
		return new Vector2f(min.x + (max.x-min.x)/2.0f,min.y + (max.y-min.y)/2.0f);
			
	}
	
	public Vector2f getSize(){
		return new Vector2f(max.x-min.x,max.y-min.y);
	}
}
