/*
 * A full-screen noise effect built on the offscreen shader pass, using the wrapped Perlin noise
 * shader and no extra uniforms. The overrides of release, initFbo and drawQuad only delegate.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.specificProgram.GL_Wrapper;

public class WrappedPerlinNoise extends Visualizer_Fbo {

    @Override
    public void release(GL_Wrapper gl){
        super.release(gl);
    }
    
    @Override
    public void initFbo(GL_Wrapper gl, int width, int height) throws IOException{
        super.initFbo(gl, width, height);
    }
    
    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene){
        // render here only binds the target and sets time and matrix; drawQuad then does the draw
        // and copies the result out.
        super.render(gl,scene);
        //add uniform updaters here
        super.drawQuad(gl, scene);
        
    }
    @Override
    public void init(GL_Wrapper gl,AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException{
        // Must come before super.init, which builds the shader from shaderPath.
        this.shaderPath = "/common/shaders/wrappedperlinnoise.glsl";
        super.init(gl,scene,width,height);
        this.initialised = true;
    }
    @Override
    public void drawQuad(GL_Wrapper gl, AudioLab_Scene scene){
        super.drawQuad(gl, scene);
    }
}
