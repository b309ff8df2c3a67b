/*
 * Turns the beat detector's primary candidate into timed beat segments. These are drawn above a
 * stack of per-band magnitude graphs and dots for flagged history frames. Each render extends the
 * open beat, starts a new one or closes it, depending on whether the primary candidate is on the
 * beat. It also drops beats that ended more than a second ago. Times are seconds since the scene
 * started, and beat bars are placed relative to the detector's epoch time.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.specificProgram.GL_Wrapper;

public class BeatDetection3 extends Visualizer {
    /**
     * Beats still being drawn. The open beat is also referenced by currentBeat and stays in the
     * list after it closes.
     */
    ArrayList<Beat> beats = new ArrayList<>();

    /**
     * Non-null only while a beat is in progress. Its end is moved to the current time every frame.
     */
    public Beat currentBeat;
    /**
     * Set to the current time on frames where the detector reports frameSinceReset as 0.
     */
    public float startTime;

    public class Beat {
        float start;
        float end;
    }

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        float[] o;
        Recorder r = scene.recorder;

        long currentTime = scene.elapsedMillis;
        float x = currentTime / 1000.0f;

        if(r.beatDetector.frameSinceReset == 0) {
            startTime = x;
        }

        // beat starting or continuing
        if(r.beatDetector.primaryCandidate != null && r.beatDetector.primaryCandidate.onBeat) {
            // A continuing beat keeps its start and moves its end. Otherwise a new beat opens with
            // zero length and is added to the list.
            if(currentBeat != null) {
                currentBeat.end = x;
            }
            else {
                currentBeat = new Beat();
                currentBeat.start = x;
                currentBeat.end = x;

                beats.add(currentBeat);
            }
        }

        // beat ended
        else {
            // The closing end time is that of the first frame without the beat.
            if(currentBeat != null) {
                currentBeat.end = x;
            }
            currentBeat = null;
        }

        o = GL_Matrix.identity();

        for(int i=0; i<r.beatDetector.bandCount; i++) {
            // Band i occupies a strip at y = 2i/bandCount - 1 with height scale 2/bandCount, e.g.
            // with 4 bands, band 1 sits at -0.5 with scale 0.5.
            float m = (i * 2.0f) / r.beatDetector.bandCount;
            m = m - 1;

            float[] mat = GL_Matrix.identity();
            mat = GL_Matrix.translate(mat, 0, m, 0);
            mat = GL_Matrix.scale(mat, 1, 2.0f / r.beatDetector.bandCount, 1);
            // bandMagnitudes holds all bands back to back; band i starts at i * historyLength.
            scene.graphShape.draw(gl, r.beatDetector.bandMagnitudes, mat, -1.0f, 1.0f, Colours.white, i * r.beatDetector.historyLength, r.beatDetector.historyLength);
        }

        for(int i=0; i<r.beatDetector.bandCount; i++) {
            for(int j=0; j<r.beatDetector.historyLength; j++) {
                // beatHistory uses the same layout as bandMagnitudes, with band i, frame j at i *
                // historyLength + j. Each true entry gets a small dot at x = 2j/historyLength - 1.
                if(r.beatDetector.beatHistory[i * r.beatDetector.historyLength + j]) {
                    float[] lightMatrix = GL_Matrix.identity();
                    lightMatrix = GL_Matrix.translate(lightMatrix, j * 2.0f / r.beatDetector.historyLength - 1, i * 2.0f / r.beatDetector.bandCount - 1, 0);
                    lightMatrix = GL_Matrix.scale(lightMatrix, 0.01f, 0.01f, 1);
                    scene.square.draw(gl, Colours.white, lightMatrix, 0);
                }
            }
        }

        Iterator<Beat> it = beats.iterator();
        while(it.hasNext()) {
            Beat beat = it.next();
            // An open beat keeps its end equal to the current time, so it is never removed. Closed
            // beats disappear one second after they end.
            if(x > beat.end + 1) {
                it.remove();
                continue;
            }

            // The bar is centred on the beat's midpoint relative to epochTime, mapped with x = 2t
            // - 1, and its width equals the duration. With epochTime 10 and a beat from 10.2 to
            // 10.4, t is 0.3, so x is -0.4 and the width is 0.2.
            float start = (beat.start - r.beatDetector.epochTime) + (beat.end - beat.start) / 2;

            float[] mat = GL_Matrix.identity();
            mat = GL_Matrix.translate(mat, start * 2 - 1, 0.8f, 0);
            mat = GL_Matrix.scale(mat, beat.end - beat.start, 0.01f, 1);
            scene.square.draw(gl, Colours.red, mat, 0);
        }
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);
        initialised = true;
    }
}
