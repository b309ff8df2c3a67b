/*
 * Draws a sphere spinning about the vertical axis, seen from a fixed camera, with depth testing
 * turned on. Each render builds view, projection and model matrices from the elapsed time and
 * passes them to the sphere shape, along with the time in seconds.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.WorldSphereShape;
import net.zalvevex.specificProgram.GL_Wrapper;

public class World extends Visualizer {
    WorldSphereShape sphere = new WorldSphereShape();

    @Override
    public void release(GL_Wrapper gl){
        super.release(gl);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene){
        super.render(gl,scene);
        float t = (float)Math.sin(scene.elapsedMillis/1000f);
        // The camera sits at z = 2.5, looks at the origin and has y pointing up.
        float[] viewMatrix = gl.lookAt( 0, 0, 2.5f, 0, 0, 0, 0,1,0);
        // Near plane at 1 and far plane at 10, so a sphere at distance 2.5 falls inside.
        float[] proj       = gl.frustum( -1,  1, -1,1, 1,10);
        gl.glEnable(GL_Wrapper.DEPTH_TEST);
        // Translating by zero and scaling by 1 leave only the rotation, whose angle grows with
        // elapsedMillis/5000; multiplying in the view matrix makes model hold the model-view
        // transform.
        float[] model = GL_Matrix.multiply(viewMatrix
            ,GL_Matrix.scale(
            GL_Matrix.rotate(
            GL_Matrix.translate(
            GL_Matrix.identity(),0,0,0),(scene.elapsedMillis/5000f),0,1,0),1,1,1));
        
        float[] mvpMatrix = GL_Matrix.multiply(proj, model);
        sphere.draw(gl,mvpMatrix,model,(scene.elapsedMillis/1000f));

    }
    @Override
    public void init(GL_Wrapper gl,AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException{
        super.init(gl,scene,width,height);
        sphere.init(gl);
        this.initialised = true;
    }
}
