/*
 * Turns recent per-bin note detections into floating note-name labels and draws a spectrum-style
 * curve. Each render updates a RecorderAnalysis, then sums the indexHistory counts for each bin
 * over the frames between analysis.cursor and recorder.writeIndex. Any bin with a nonzero total
 * creates or brightens a Note, which is looked up by name in notesByName. It then draws the
 * recorder's smoothed autocorrelation array and finally draws every Note in the notes list as a
 * label that rises and shrinks with age, dropping it after 2 seconds. init must run before render,
 * since it sets up the label font, the graph buffer and the analysis history.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.FontShape4;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.graph.ColouredGraphShape;
import net.zalvevex.specificProgram.GL_Wrapper;

public class Notes extends Visualizer {
    FontShape4 noteLabels = new FontShape4();

    RecorderAnalysis analysis = new RecorderAnalysis();
    ColouredGraphShape spectrumGraph = new ColouredGraphShape();

    public ArrayList<PeakGraph> peakGraphs = new ArrayList<>();
    /**
     * Live labels in creation order; render removes entries older than 2 seconds while drawing
     * them.
     */
    public ArrayList<Note> notes = new ArrayList<>();
    /**
     * Holds the latest Note for each note name and only decides whether a detection brightens an
     * existing label or starts a new one; entries are overwritten here, never removed.
     */
    public HashMap<String, Note> notesByName = new HashMap<>();

    public Notes() {

    }

    /**
     * One on-screen label: time is its creation time in seconds, bin is its spectrum bin and sets
     * its horizontal placement, and colour is its own copy, which brightens with each detection.
     */
    public class Note {
        String name;
        float time;
        int bin;
        float[] colour;
    }

    public class PeakGraph {

    }

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
        noteLabels.release(gl);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        Recorder recorder = scene.recorder;

        analysis.update(scene.elapsedMillis / 1000f, scene.recorder);


        int start = recorder.writeIndex;
        // For each bin, sum the detection counts of every frame from analysis.cursor up to
        // writeIndex, wrapping at frameCount; if the cursor already equals writeIndex the sum
        // stays zero.
        for (int bin = 0; bin < Recorder.defaultBufferSize; bin++) {

            int count = 0;
            int frame = analysis.cursor;
            while (frame != start) {
                // Reads the slot before frame; Java's % keeps the sign, so frame 0 gives -1, which
                // the next line wraps to the last slot, e.g. with frameCount 8 it reads slot 7.
                int p = (frame - 1) % recorder.frameCount;
                if (p == -1) p = recorder.frameCount - 1;

                //get frequency bucket count
                count += recorder.indexHistory[p * Recorder.defaultBufferSize + bin];

                frame++;
                frame %= recorder.frameCount;
            }

            if (count > 0) {

                String noteName = Recorder.noteName(bin);
                Note note = notesByName.get(noteName);
                // A detection within 0.3 seconds of the existing label's creation reuses that
                // label; otherwise a new label replaces the map entry, while the old one stays in
                // notes until it ages out.
                if (note == null || scene.elapsedMillis/1000f > note.time + 0.3f) {
                    note = new Note();
                    note.name = Recorder.noteName(bin);
                    note.time = scene.elapsedMillis / 1000f;
                    note.bin = bin;
                    // Copied so the brightening below does not alter the shared green colour.
                    note.colour = Colours.copyOf(Colours.green);
                    notes.add(note);
                    notesByName.put(note.name, note);
                }



                // Each detection adds 0.05 per count to red, green and blue, e.g. count 4 adds 0.2
                // to each channel.
                note.colour[0] += 0.05f * count;
                note.colour[1] += 0.05f * count;
                note.colour[2] += 0.05f * count;
            }
        }

        //render spectrum graph - use spectrumGraph


        float[] graph = recorder.autoCorrelator.smoothed;

        start = recorder.writeIndex;
        for (int i = 1; i < 5; i++)  {
            int frame = (i + start) % recorder.frameCount;

            float max = 0;
            // The peak absolute value over the first 2048 entries sets a symmetric vertical range,
            // so the curve fills its area whatever its loudness.
            for (int x = 0; x < 2048; x++) {
                max = Math.max(max, Math.abs(graph[x]));
            }
            // Blend weight i/4 runs 0.25, 0.5, 0.75 and 1 across the four passes.
            float[] colour = Colours.blend(Colours.black, Colours.white, i/4f);

            float[] matrix = GL_Matrix.identity();
            // Shifts the curve up by 0.5 and halves its height.
            matrix = GL_Matrix.translate(matrix, 0, 0.5f, 0f);
            matrix = GL_Matrix.scale(matrix, 1f, 0.5f, 0f);
            spectrumGraph.draw(gl, graph, matrix, -max, max, colour, 0, 2048);


            matrix = GL_Matrix.identity();
            matrix = GL_Matrix.translate(matrix, 0, -0.8f, 0f);
            matrix = GL_Matrix.scale(matrix, 1f, 0.5f, 0f);
        }

        //render notes happening now (up to 2 seconds old)

        Iterator<Note> noteIterator = notes.iterator();
        while (noteIterator.hasNext()) {
            Note note = noteIterator.next();

            // Age in seconds since the label was created; removal goes through the iterator so the
            // list can shrink during the loop without a ConcurrentModificationException.
            float life = scene.elapsedMillis / 1000f - note.time;
            if (life > 2f) {
                noteIterator.remove();
                continue;
            }

            // Scale is sqrt(2 / (1 + life)): about 1.41 at creation, 1 at one second and about
            // 0.82 at two seconds.
            float scale = (float) Math.pow(2f / (1f + life), 0.5f);

            float[] matrix = GL_Matrix.identity();
            // x maps bin 0 to -1 and bin 64 to 0; y starts at -0.6 and rises one unit per second.
            matrix = GL_Matrix.translate(matrix, note.bin / 64f - 1f, -0.6f + life, 0);
            matrix = GL_Matrix.scale(matrix, scale, scale, 0f);
            // The shared label shape takes each note's colour just before that note is drawn.
            noteLabels.colour = note.colour;
            noteLabels.draw(gl, matrix, note.name, FontShape4.HAlign.CENTER);
        }
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);
        noteLabels.init(gl);
        // The graph buffer is sized for twice defaultBufferSize points.
        spectrumGraph.init(gl, Recorder.defaultBufferSize * 2);
        analysis.resetHistory();
        initialised = true;
    }
}
