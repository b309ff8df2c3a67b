package net.zalvevex.commonProgram;

import java.util.ArrayList;

import javax.a.f;
import javax.a.i;
import javax.a.j;

/**
 * Cubic Bezier segment; fields a, b, c of j are read as x, y, z throughout the formulas below.
 */
public class Bezier3D {
	public j start   = new j(),
			         control1 = new j(), control2=new j(),
			         end  = new j(); 
	public float length = 0;
	public BoundingBox bounds = new BoundingBox();
	
	public Bezier3D() {
		// Length is computed once here from the default-constructed points; assigning start,
		// control1, control2 or end later does not refresh it.
		length = arcLength(start, control1, control2, end, 20);
	}
	
	public static float distance(j v1, j v2) {
		return (float)Math.sqrt(Math.pow(v2.a-v1.a, 2) + Math.pow(v2.b-v1.b, 2) + Math.pow(v2.c-v1.c, 2));
	}
	
	

	/**
	 * Approximates arc length by summing numPoints straight chords between samples at t =
	 * i/numPoints; with numPoints 20 the steps are 0.05 apart. Zero or negative numPoints returns
	 * 0.
	 */
	public static float arcLength(j p1, j p2, j p3,
			j p4, int numPoints) {
		       float dist = 0;
		       for (int i = 0; i < numPoints; ++i) {

		           j v1 = cubicPoint(p1,p2,p3,p4, i / (float)numPoints);
		           j v2 = cubicPoint(p1,p2,p3,p4, (i + 1) / (float)numPoints);
		           dist += distance(v1,v2);
		       }

		       return dist;
		   }

		   // Linearly interpolate between two points based on the value of t.
		   public static j lerp(j p1, j p2, float t) {
			   j p = new j(p1.a * (1 - t) + p2.a * t,
			               p1.b * (1 - t) + p2.b * t,
			               p1.c * (1 - t) + p2.c * t);
		       return p;
		   }
     
		   // Compute a point in the curve using the bernstein polynomial basis calculations
		   // (1-t)^3 P1 + 3t(1-t)^2 P2 + 3t^2(1-t) P3 + t^3 P4
		   public static j cubicPoint(j p1, j p2, j p3, j p4, float t) {
			   j p = new j();
		       float t_ = 1 - t;
		       // Bernstein weights sum to 1 for any t, so t = 0 yields p1 and t = 1 yields p4
		       // exactly.
		       p.a = p1.a * (t_ * t_ * t_) + p2.a * (t_ * (3 * t_) * t) + p3.a * (3 * t_ * t * t) + p4.a * (t * t * t);
		       p.b = p1.b * (t_ * t_ * t_) + p2.b * (t_ * (3 * t_) * t) + p3.b * (3 * t_ * t * t) + p4.b * (t * t * t);
		       p.c = p1.c * (t_ * t_ * t_) + p2.c * (t_ * (3 * t_) * t) + p3.c * (3 * t_ * t * t) + p4.c * (t * t * t);
		       return p;
		   }
		   
		public j pointAt(float t0) {
			return cubicPoint(start,control1,control2,end,t0);
		}
		
		/**
		 * Recomputes bounds in the x/y plane only: finds the t in (0,1) where dx/dt or dy/dt is
		 * zero, evaluates the curve there and at both ends, then pads every side by lineWidth.
		 */
		public void updateBounds(float lineWidth){
			ArrayList<Float> t = new ArrayList<>();		
			// solve for x and y where (dx/dt)(t) = 0 & (dy/dt)(t) = 0
			// (dx/dt)(t) = at**2 + bt + c 
			// (dy/dt)(t) = at**2 + bt + c 
			// x = ((-b +/- sqrt(b**2-4ac)/2a
			// y = ((-b +/- sqrt(b**2-4ac)/2a
			for(int axis: new int[] {0,1}){
				float a,b,c;
				if (axis==0){
					// The quadratic's t^2 coefficient is held in b and its constant term in c,
					// with a as the t coefficient, so the roots below use a where the usual
					// formula uses b.
					a = (6*start.a) - (12*control1.a) + (6*control2.a);
					b = (-3*start.a) + (9*control1.a) + (-9*control2.a) + (3*end.a);
					c = 3*control1.a - 3*start.a;   
				}
				else {
					a = (6*start.b) - (12*control1.b) + (6*control2.b);
					b= (-3*start.b) + (9*control1.b) + (-9*control2.b) + (3*end.b);
					c= 3*control1.b - 3*start.b;   
				}
				// With no t^2 term the derivative is linear, giving the single root -c/a; if a is
				// also near zero there is no root to add.
				if (Math.abs(b) < 1e-12) {   // Isn't quadratic.  
					if (Math.abs(a) < 1e-12)    // Isn't linear 
						continue;
					float root = -c / a;
					// Roots at exactly 0 or 1 are excluded here because the endpoints are added
					// separately below.
					if ((0<root) && (root<1)) {
						t.add(root);
					}  		   
					continue;
				}

				float D = a*a  - 4*c*b;
				float sqr_D = (float)Math.sqrt(D);
				if (D >= 0) {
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
			
			// Two extra slots hold start and end, which are placed after the interior roots.
			i ddd[] = new i [t.size()+2];
			i plot[] = new i [t.size()+2];     
			for (int j2  = t.size();j2--> 0;) {
				float t0 = t.get(j2);
				 float t_ = 1 - t0;
				float x2 = start.a*(t_*t_*t_) + control1.a*(t_*(t_*3)*t0) + control2.a*(t_*3*t0*t0) + end.a*(t0*t0*t0);
				float y2 = start.b*(t_*t_*t_) + control1.b*(t_*(t_*3)*t0) + control2.b*(t_*3*t0*t0) + end.b*(t0*t0*t0);
				ddd[j2]=new i();
				ddd[j2].a = x2;
				ddd[j2].b = y2;
				plot[j2]= new i(x2,y2);
			}
			// Adding 0 and 1 to t grows its size by two, so t.size()-2 and t.size()-1 index the
			// two extra slots.
			t.add(0f);
			t.add(1f);
			plot[t.size()-2] = new i(start.a,start.b);
			plot[t.size()-1] = new i(end.a,end.b);
			ddd[t.size()-2] = new i(start.a,start.b);
			ddd[t.size()-1] = new i(end.a,end.b);
			// The first entry seeds min and max; every later entry only widens them.
			for(int j3=0;j3<ddd.length;j3 ++){
				if (j3==0){
					bounds.min.a = ddd[j3].a-lineWidth;
					bounds.min.b = ddd[j3].b-lineWidth;
					bounds.max.a = ddd[j3].a+lineWidth;
					bounds.max.b = ddd[j3].b+lineWidth;
				}
				else {
					if (ddd[j3].a-lineWidth<bounds.min.a){
						bounds.min.a = ddd[j3].a-lineWidth;
					}
					if (ddd[j3].b-lineWidth<bounds.min.b){
						bounds.min.b = ddd[j3].b-lineWidth;
					}
					if (ddd[j3].a+lineWidth>bounds.max.a){
						bounds.max.a = ddd[j3].a+lineWidth;
					}
					if (ddd[j3].b+lineWidth>bounds.max.b){
						bounds.max.b = ddd[j3].b+lineWidth;
					}
				}
			}
		}
		
		/**
		 * Returns the tangent (first derivative) at t, built up term by term into calc using
		 * tempCalc as scratch.
		 */
		public j derivativeAt(float t){
			/*
			 P'(t) = y₁[−3(1−t)^2]
					 + y₂[3(1−t)^2 − 6t(1−t)]
					 + y₃[6t(1−t) − 3t^2]
					 + y₄[3t^2]
			 */
			j calc = new j();
			j tempCalc = new j();
			
			// y₁​*(−3*(1-t)^2)
			calc.a((float)(-3 * Math.pow((1 - t), 2)), start);
			
			// + y₂ * (3*(1-t)^2 − 6*(1-t)*t)
			tempCalc.a((float)(3 * Math.pow((1 - t), 2)), control1);
			calc.b((f) tempCalc);
			tempCalc.a((-6 * (1 - t) * t), control1);
			calc.b((f) tempCalc);
			
			// + y₃ * (6*(1-t)*t − 3*t^2)
			tempCalc.a((float)(-3 * Math.pow(t, 2)), control2);
			calc.b((f) tempCalc);
			tempCalc.a((t * 6 * (1 - t)), control2);
			calc.b((f) tempCalc);
			
			// + y₄ * 3*t^2
			tempCalc.a((float)(3 * Math.pow(t,2 ) ), end);
			calc.b((f) tempCalc);
			
			return calc;
		}
		
		/**
		 * Rotates the tangent by 90 degrees in the x/y plane, giving (-dy, dx); z is left
		 * unchanged.
		 */
		public j normalAt(float t0) {
			j derivispoint = derivativeAt(t0);
	        float x = derivispoint.a;
	        derivispoint.a = (float) (x * Math.cos(Math.PI / 2) - derivispoint.b * Math.sin(Math.PI / 2));
	        derivispoint.b = (float) (x * Math.sin(Math.PI / 2) + derivispoint.b * Math.cos(Math.PI / 2));
	        derivispoint.b();
	        return derivispoint;
		}
}
