/*
 * Models one cubic Bezier segment whose four public points callers set directly. The static
 * Bernstein evaluator cubicPoint underlies pointAt, and also arcLength, which sums straight chords
 * between evenly spaced samples. derivativeAt gives the tangent, and normalAt turns it a quarter
 * turn in the x-y plane. updateBounds fills bounds from the x-y extrema and the end points, padded
 * by a line width.
 */
package net.zalvevex.commonProgram;

import java.util.ArrayList;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

/**
 * Cubic Bezier segment; the x, y, z fields of Vector3f are read throughout the formulas below.
 */
public class Bezier3D {
	/**
	 * The points are mutable and shared with callers that assign into them; length and bounds do
	 * not follow such changes by themselves.
	 */
	public Vector3f start   = new Vector3f(),
			         control1 = new Vector3f(), control2=new Vector3f(),
			         end  = new Vector3f(); 
	/**
	 * Set only in the constructor, while all four points are still at the origin, so it holds 0
	 * unless a caller assigns it.
	 */
	public float length = 0;
	/**
	 * Only x and y are ever written, and only by updateBounds.
	 */
	public BoundingBox bounds = new BoundingBox();
	
	public Bezier3D() {
		length = arcLength(start, control1, control2, end, 20);
	}
	
	public static float distance(Vector3f v1, Vector3f v2) {
		return (float)Math.sqrt(Math.pow(v2.x-v1.x, 2) + Math.pow(v2.y-v1.y, 2) + Math.pow(v2.z-v1.z, 2));
	}
	
	

	/**
	 * Approximates the length by summing numPoints chords between samples at t = i/numPoints, so
	 * it never exceeds the true length. A numPoints of 0 or less skips the loop and returns 0. For
	 * points evenly spaced on a line, such as x = 0, 1, 2, 3, every chord lies on the curve and
	 * the result is exactly 3.
	 */
	public static float arcLength(Vector3f p1, Vector3f p2, Vector3f p3,
			Vector3f p4, int numPoints) {
		       float dist = 0;
		       for (int i = 0; i < numPoints; ++i) {

		           // The float division keeps i/numPoints from truncating to 0; each inner sample
		           // is evaluated twice, as one chord's end and the next chord's start.
		           Vector3f v1 = cubicPoint(p1,p2,p3,p4, i / (float)numPoints);
		           Vector3f v2 = cubicPoint(p1,p2,p3,p4, (i + 1) / (float)numPoints);
		           dist += distance(v1,v2);
		       }

		       return dist;
		   }

		   // Linearly interpolate between two points based on the value of t.
		   public static Vector3f lerp(Vector3f p1, Vector3f p2, float t) {
			   // A t outside 0 to 1 extrapolates along the line instead of clamping.
			   Vector3f p = new Vector3f(p1.x * (1 - t) + p2.x * t,
			               p1.y * (1 - t) + p2.y * t,
			               p1.z * (1 - t) + p2.z * t);
		       return p;
		   }
     
		   // Compute a point in the curve using the bernstein polynomial basis calculations
		   // (1-t)^3 P1 + 3t(1-t)^2 P2 + 3t^2(1-t) P3 + t^3 P4
		   public static Vector3f cubicPoint(Vector3f p1, Vector3f p2, Vector3f p3, Vector3f p4, float t) {
			   Vector3f p = new Vector3f();
		       float t_ = 1 - t;
		       // t = 0 gives p1 and t = 1 gives p4; at t = 0.5 the weights are 1/8, 3/8, 3/8 and
		       // 1/8.
		       p.x = p1.x * (t_ * t_ * t_) + p2.x * (t_ * (3 * t_) * t) + p3.x * (3 * t_ * t * t) + p4.x * (t * t * t);
		       p.y = p1.y * (t_ * t_ * t_) + p2.y * (t_ * (3 * t_) * t) + p3.y * (3 * t_ * t * t) + p4.y * (t * t * t);
		       p.z = p1.z * (t_ * t_ * t_) + p2.z * (t_ * (3 * t_) * t) + p3.z * (3 * t_ * t * t) + p4.z * (t * t * t);
		       return p;
		   }
		   
		public Vector3f pointAt(float t0) {
			return cubicPoint(start,control1,control2,end,t0);
		}
		
		public void updateBounds(float lineWidth){
			// Collects the t values strictly inside 0 to 1 where dx/dt or dy/dt is zero; only
			// there, or at the ends, can x or y reach an extreme.
			ArrayList<Float> t = new ArrayList<>();		
			// solve for x and y where (dx/dt)(t) = 0 & (dy/dt)(t) = 0
			// (dx/dt)(t) = at**2 + bt + c 
			// (dy/dt)(t) = at**2 + bt + c 
			// x = ((-b +/- sqrt(b**2-4ac)/2a
			// y = ((-b +/- sqrt(b**2-4ac)/2a
			for(int axis: new int[] {0,1}){
				// b holds the t² coefficient of the derivative, a the t coefficient and c the
				// constant, so the roots below divide by 2b.
				float a,b,c;
				if (axis==0){
					a = (6*start.x) - (12*control1.x) + (6*control2.x);
					b = (-3*start.x) + (9*control1.x) + (-9*control2.x) + (3*end.x);
					c = 3*control1.x - 3*start.x;   
				}
				else {
					a = (6*start.y) - (12*control1.y) + (6*control2.y);
					b= (-3*start.y) + (9*control1.y) + (-9*control2.y) + (3*end.y);
					c= 3*control1.y - 3*start.y;   
				}
				// With no t² term the derivative is a·t + c, with the single root -c/a. If a is
				// also near zero the derivative is constant and gives no interior extremum. For
				// start (0,0), control1 (0,1), control2 (1,1) and end (1,0), y has a = -6, b = 0
				// and c = 3, giving root 0.5.
				if (Math.abs(b) < 1e-12) {   // Isn't quadratic.  
					if (Math.abs(a) < 1e-12)    // Isn't linear 
						continue;
					float root = -c / a;
					if ((0<root) && (root<1)) {
						t.add(root);
					}  		   
					continue;
				}

				// Discriminant of b·t² + a·t + c; the roots are used only when it is not negative.
				// When it is 0 the same root is added twice, which leaves the box unchanged.
				float D = a*a  - 4*c*b;
				float sqr_D = (float)Math.sqrt(D);
				if (D >= 0) {
					// On x for the example curve, a = 6, b = -6, c = 0 and D = 36, giving roots 0
					// and 1. The strict bounds reject both, so x takes its extremes at the end
					// points.
					float root1 = (-a + sqr_D) / (2 * b);
					if ((0<root1) && (root1<1)) {
						t.add(root1);
					}    
					float root2 = (-a - sqr_D) / (2 * b);
					if ((0<root2) && (root2<1)) {
						t.add(root2);
					}
				}
			}
			
			// Slots 0 to n-1 hold the curve points at the n roots; slots n and n+1 take start and
			// end below, so the array is never empty.
			Vector2f ddd[] = new Vector2f [t.size()+2];
			Vector2f plot[] = new Vector2f [t.size()+2];     
			for (int j2  = t.size();j2--> 0;) {
				float t0 = t.get(j2);
				 float t_ = 1 - t0;
				float x2 = start.x*(t_*t_*t_) + control1.x*(t_*(t_*3)*t0) + control2.x*(t_*3*t0*t0) + end.x*(t0*t0*t0);
				float y2 = start.y*(t_*t_*t_) + control1.y*(t_*(t_*3)*t0) + control2.y*(t_*3*t0*t0) + end.y*(t0*t0*t0);
				ddd[j2]=new Vector2f();
				ddd[j2].x = x2;
				ddd[j2].y = y2;
				plot[j2]= new Vector2f(x2,y2);
			}
			// Appending 0 and 1 after the loop makes t.size() equal n+2, so size()-2 and size()-1
			// index the two slots kept for the end points.
			t.add(0f);
			t.add(1f);
			plot[t.size()-2] = new Vector2f(start.x,start.y);
			plot[t.size()-1] = new Vector2f(end.x,end.y);
			ddd[t.size()-2] = new Vector2f(start.x,start.y);
			ddd[t.size()-1] = new Vector2f(end.x,end.y);
			// The first point seeds the box and each later point widens it, every point grown by
			// lineWidth on both axes. For the example curve with lineWidth 0.1 the box runs from
			// (-0.1,-0.1) to (1.1,0.85).
			for(int j3=0;j3<ddd.length;j3 ++){
				if (j3==0){
					bounds.min.x = ddd[j3].x-lineWidth;
					bounds.min.y = ddd[j3].y-lineWidth;
					bounds.max.x = ddd[j3].x+lineWidth;
					bounds.max.y = ddd[j3].y+lineWidth;
				}
				else {
					if (ddd[j3].x-lineWidth<bounds.min.x){
						bounds.min.x = ddd[j3].x-lineWidth;
					}
					if (ddd[j3].y-lineWidth<bounds.min.y){
						bounds.min.y = ddd[j3].y-lineWidth;
					}
					if (ddd[j3].x+lineWidth>bounds.max.x){
						bounds.max.x = ddd[j3].x+lineWidth;
					}
					if (ddd[j3].y+lineWidth>bounds.max.y){
						bounds.max.y = ddd[j3].y+lineWidth;
					}
				}
			}
		}
		
		/**
		 * scale(s, v) overwrites tempCalc with s·v each time, so one temporary serves every term.
		 * At t = 0 the result is 3·(control1 - start); at t = 1 it is 3·(end - control2).
		 */
		public Vector3f derivativeAt(float t){
			/*
			 P'(t) = y₁[−3(1−t)^2]
					 + y₂[3(1−t)^2 − 6t(1−t)]
					 + y₃[6t(1−t) − 3t^2]
					 + y₄[3t^2]
			 */
			Vector3f calc = new Vector3f();
			Vector3f tempCalc = new Vector3f();
			
			// y₁​*(−3*(1-t)^2)
			calc.scale((float)(-3 * Math.pow((1 - t), 2)), start);
			
			// + y₂ * (3*(1-t)^2 − 6*(1-t)*t)
			tempCalc.scale((float)(3 * Math.pow((1 - t), 2)), control1);
			calc.add(tempCalc);
			tempCalc.scale((-6 * (1 - t) * t), control1);
			calc.add(tempCalc);
			
			// + y₃ * (6*(1-t)*t − 3*t^2)
			tempCalc.scale((float)(-3 * Math.pow(t, 2)), control2);
			calc.add(tempCalc);
			tempCalc.scale((t * 6 * (1 - t)), control2);
			calc.add(tempCalc);
			
			// + y₄ * 3*t^2
			tempCalc.scale((float)(3 * Math.pow(t,2 ) ), end);
			calc.add(tempCalc);
			
			return calc;
		}
		
		/**
		 * Turns the tangent a quarter turn counter-clockwise in x-y, so (x, y) becomes about (-y,
		 * x). z is kept and is included in the normalisation, so a tangent of (1,0,0) gives about
		 * (0,1,0).
		 */
		public Vector3f normalAt(float t0) {
			Vector3f derivispoint = derivativeAt(t0);
	        // x is saved because the next line overwrites derivispoint.x before the y rotation
	        // needs the old value.
	        float x = derivispoint.x;
	        derivispoint.x = (float) (x * Math.cos(Math.PI / 2) - derivispoint.y * Math.sin(Math.PI / 2));
	        derivispoint.y = (float) (x * Math.sin(Math.PI / 2) + derivispoint.y * Math.cos(Math.PI / 2));
	        derivispoint.normalize();
	        return derivispoint;
		}
}
