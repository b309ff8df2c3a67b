package net.zalvevex.commonProgram;

import javax.a.i;

public class BoundingBox {
	public i min = new i(), max= new i();
	
	/**
	 * Midpoint of min and max; for min (0,0) and max (4,2) it is (2,1).
	 */
	public i getCenter(){
		return new i(min.a + (max.a-min.a)/2.0f,min.b + (max.b-min.b)/2.0f);
			
	}
	
	public i getSize(){
		return new i(max.a-min.a,max.b-min.b);
	}
}
