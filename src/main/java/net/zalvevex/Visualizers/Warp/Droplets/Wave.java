/*
 * Applies a gentle whole-screen wave: each vertex gets a sideways stretch proportional to its x
 * and a vertical offset from a slowly travelling sine along y. updateFrame sways the centre and
 * rotation slightly and cycles gamma and intensity with time.
 */
package net.zalvevex.Visualizers.Warp.Droplets;

import net.zalvevex.Visualizers.Warp.Warp;
import net.zalvevex.Visualizers.Warp.WarpState;
import net.zalvevex.Visualizers.Warp.WarpVisualizer;
import net.zalvevex.commonProgram.AudioLab_Scene;

public class Wave extends WarpState {


    @Override
    public void reset() {
        frameCount = 0;
    }

    @Override
    public void applyToVert(Warp.Vert v, WarpState warpState, AudioLab_Scene scene, float time) {
        v.offsetX = (float) (v.x*  0.01f  * Math.sin(time));
        v.offsetY = (float) (Math.sin(-time*0.22f+(v.y+0.5f)) * 0.01f) ;
    }

    @Override
    public void updateFrame(AudioLab_Scene scene, WarpVisualizer warpVisualizer, float time) {
        rotation = (float) (Math.sin(time)* 0.01f);
        centreX =(float) (Math.sin(time)*0.01f)+0.5f;
        centreY =(float) (Math.cos(time)*0.01f)+0.5f;

        offsetX = (float) (Math.cos(time/3f) * 3.14);
        Math.cos(time/3f);
        float centered1 = (float) Math.sin(offsetX);
        float centered2 = (float) Math.cos(offsetX);

        if (Math.abs(centered1)>Math.abs(centered2)){
               // gamma is 1 over the larger of sin² and cos² of offsetX; that larger value is at
               // least 0.5, so gamma stays in [1, 2]: offsetX 0 gives 1 and offsetX π/4 gives 2.
               gamma = 1/(centered1*centered1);
        }
        else {
               gamma = 1/(centered2*centered2);
        }

        zoom = 1.0f;
        timeBase = 0.01f;
        wobble = 0.1f;
        blendedAmount.targetValue = 20;
        intensity = (float) (0.01f * Math.sin(time*0.333f) + 0.99f);
    }
}
