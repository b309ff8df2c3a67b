/*
 * Holds a float that either sits at targetValue or moves linearly toward it while blending.
 */
package net.zalvevex.Visualizers.Warp;

/** For values that nicely blend from one state to another */
public class BlendableFloat
{
	public float targetValue = 1;
	boolean blending = false;
	float startTime = 0;
	float duration = 0;
	float startValue = 0;
	
	public float valueAt(float time) {
		
		if (time<0) {
			return targetValue;
		}
		
		// && binds first, so blending stops after startTime + duration, or at any time before
		// startTime.
		if (blending && time>startTime+duration || time<startTime) {
			blending = false;
		}
		
		if (!blending) {
			return targetValue;
		}
		
		float progress = (time-startTime)/duration;
		
		return (startValue * (1-progress)) + (targetValue * progress); 
	}

}
