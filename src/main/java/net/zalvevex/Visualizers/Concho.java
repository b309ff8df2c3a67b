/*
 * Spawns spiral objects drawn by ConchoShape from the twelve pitch bands of a RecorderAnalysis and
 * views them from a camera that moves along negative Z over time. While the audio is above
 * silence, each band with a non-zero count adds one object per frame until 200 exist, and each
 * object lasts four seconds. The phase of the strongest beat candidate sets the sideways offset of
 * both the camera path and each new object's anchor.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.ConchoShape;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Concho extends  Visualizer {
      ConchoShape conchoShape = new ConchoShape();

      public ArrayList<ConchoObject> objects = new ArrayList<>();

      Random rand = new Random();
      RecorderAnalysis analysis = new RecorderAnalysis();


    /**
     * A point on the camera path: Z is minus the time and X swings between -0.1 and 0.1 with the
     * angle, so time 2 and angle π/2 give (0.1, 0, -2).
     */
    private float[] orbitPosition(float time, float angle) {
        return new float[] {(float)Math.sin(angle) * 0.1f,
                0.0f,
                -time};
    }

        @Override
        public void release(GL_Wrapper gl) {
            super.release(gl);
            conchoShape.release(gl);
        }

        public class ConchoObject {
            float[] position;
            float radius;
            float spreadBase;
            float spreadScale;
            float spawnTime;
            float angle;
            float scale;
            float[] color;
            float level;

            /**
             * Point of the spiral at parameter t: radius and height both scale by spreadBase to
             * the power t, which the spawn code keeps between 0.7 and 0.9, so the spiral narrows
             * as t grows; at t = 0 it returns radius times scale along the angle, at height
             * spreadScale.
             */
            public float[] positionAt(float t) {
                float dx_t = (float) (radius * Math.pow(spreadBase, t));
                float dy_t = (float) (spreadScale * Math.pow(spreadBase, t));
                float[] pos = new float[3];
                pos[0] = (float) (dx_t * Math.cos(t+angle)) * scale;
                pos[1] = (float) (dx_t * Math.sin(t+angle)) * scale;
                pos[2] = dy_t;
                return pos;
            }
        }

        @Override
        public void render(GL_Wrapper gl,  AudioLab_Scene scene) {
            super.render(gl, scene);

            Recorder recorder =  scene.recorder;
            analysis.update(scene.elapsedMillis/1000.0f, scene.recorder);

            // With no strongest candidate, the phase stays 0, which centres the path on X = 0.
            net.zalvevex.commonProgram.BeatDetection.Candidate win = recorder.beatDetector.strongest;
            float f = 0;
            if (win != null) {
                f = win.phase;
            }

            if (analysis.windowLevel > analysis.silenceLevel) {
                for (int i = 0; i < 12; i++) {
                    int nCount = analysis.bandCounts[i];
                    if (nCount > 0 && objects.size() < 200) {

                        ConchoObject o = new ConchoObject();
                        // The anchor sits on the path one unit ahead of the camera in the
                        // direction it looks: eye Z is -0.5s and the view target lies at -0.5s +
                        // 1.5, so the camera looks toward positive Z.
                        o.position = orbitPosition((0.5f * (float) scene.elapsedMillis / 1000f -1f),  f);

                        o.radius = 0.3f + rand.nextFloat() * 0.2f;
                        o.spreadBase = 0.7f + rand.nextFloat() * 0.2f;
                        o.spreadScale = 0.2f + rand.nextFloat() * .2f;
                        o.spawnTime = (float) scene.elapsedMillis/1000f;
                        o.angle = (float) (rand.nextFloat() * Math.PI * 2);
                        // Bands with higher counts draw bigger spirals: a count of 3 gives scale
                        // 1.6.
                        o.scale =  1 + nCount * 0.2f;
                        float[] lastPosition = o.positionAt( 0);
                        // Subtracting the spiral's t = 0 point shifts the anchor so that this
                        // point lands on the path.
                        o.position[0] = o.position[0] - lastPosition[0];
                        o.position[1] = o.position[1] - lastPosition[1];
                        o.position[2] = o.position[2] - lastPosition[2];
                        o.position[2] = o.position[2] - 0;

                        o.color = Candidate.noteColour( i);
                        o.level = nCount;
                        objects.add(o);
                    }

                }
            }


            float time = scene.elapsedMillis / 1000.0f;
            Math.sin(time);
            Math.cos(time);

            // From camera
            float f_t = (0.5f * (float) scene.elapsedMillis / 1000f);

            float[] eye = orbitPosition( f_t, f);
            float[] center = orbitPosition( f_t - 1.5f,  f);

            float[] view = gl.lookAtMatrix(eye[0], eye[1], eye[2], center[0], center[1], center[2], 0, 1, 0 );
            // Near plane 1 and far plane 2 bound the visible depth, while the eye moves away from
            // each anchor at 0.5 units per second.
            float[] proj = gl.frustumMatrix(-1f, 1f, -1f, 1f, 1f, 2f);


            Iterator<ConchoObject> iter = objects.iterator();
            while(iter.hasNext()) {
                ConchoObject c = iter.next();
                time = scene.elapsedMillis/1000.0f;

                // remove objects older than 4s
                float t = time - c.spawnTime;
                // Objects are removed through the iterator four seconds after spawning, before any
                // matrix work is done for them.
                if (t > 4f) {

                    iter.remove();
                    continue;
                }

                // apply the model matrix
                float[] object = GL_Matrix.identity();
                object = GL_Matrix.translate(object, c.position[0], c.position[1], c.position[2]);
                object = GL_Matrix.rotate(object, c.angle, 0,0,1);
                object = GL_Matrix.scale(object, c.scale, c.scale, 1.0f);

                float[] mvp = GL_Matrix.multiply(proj, GL_Matrix.multiply(view, object));

                gl.setLineWidth(c.level);
                conchoShape.draw(gl, c.color, mvp, c.radius, c.spreadBase, c.spreadScale);

            }



        }




        @Override
        public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height)

        throws IOException, ClassNotFoundException,
        IllegalAccessException, InstantiationException

        {
        super.init(gl, scene, width, height);


        conchoShape.init(gl);
        
        analysis.resetHistory();
        
        initialised = true;

        }
}
