/*
 * Renders one full-screen shader pass into its own framebuffer and copies the result into the
 * scene's main framebuffer, modulating the shader by the recorder's loudness and by recent notes
 * folded into three colour channels. init compiles the shader, uploads the quad, looks up the
 * uniforms and builds the framebuffer with a texture of width by height; render needs all of
 * these, so it must come after init. Each render sums the note history, binds the framebuffer,
 * sets the uniforms and draws the quad. It then restores the default framebuffer and viewport
 * before drawing the texture.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Colorful  extends Visualizer {
    public ShaderReader shader;
    public int viewWidth, viewHeight;

    private int mvpLocation;
    private int timeLocation;
    private int levelLocation;
    private int redLocation;
    private int greenLocation;
    private int blueLocation;
    public String shaderPath = "/common/shaders/colorful.glsl";
    /**
     * Two triangles covering clip space from -1 to 1; with the identity MVP set in render, they
     * fill the viewport.
     */
    private float[] quadVertices = {
            -1.0f, -1.0f, 0.0f, // first triangle
             1.0f, -1.0f, 0.0f,
            -1.0f,  1.0f, 0.0f,
            -1.0f,  1.0f, 0.0f, // second triangle
             1.0f, -1.0f, 0.0f,
             1.0f,  1.0f, 0.0f
    };
    private ArrayBuffer quadBuffer = new ArrayBuffer();

    public int[] framebuffer = new int[1];
    public int[] fboTexture = new int[1];


    @Override
    public void render(GL_Wrapper gl,   AudioLab_Scene scene )
    {

        super.render(gl, scene);

        Recorder recorder = scene.recorder;
        // The walk starts one frame after writeIndex and stops on reaching it, so every frame but
        // the one at writeIndex is summed; for example, with four frames and writeIndex 1 it
        // visits 2, 3 and 0.
        int recorderFinal = recorder.writeIndex;
        int i = recorder.writeIndex + 1;
        float channels[] = new float[3];
        while (i != recorderFinal)
        {
        // accumulate note weights into three colour channels by pitch class
            int fi = i % (recorder.frameCount) *  Recorder.defaultBufferSize;
            for ( int j=0;j< Recorder.defaultBufferSize;j++)
            {

            int note = recorder.indexHistory[fi+j ];
            if (note>0)
            {

                // Pitch classes fold into three channels by modulo 3. The history holds 6 for the
                // strongest note of a frame, 5 for the next, and so on, so stronger notes add more.
                channels[ (Candidate.pitchClass(j)%3)] += note;
            }

            }
            i++;
            i = i % recorder.frameCount;
        }


        gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, framebuffer[0]);

        gl.setViewport(0,0, viewWidth, viewHeight );

        // Use the frame shader
        gl.useProgram(shader.program);

        quadBuffer.setPointer(gl,0);

        gl.setUniform1f(timeLocation, scene.elapsedMillis/1000f); //iTime


        // Loudness relative to the window average, shifted by 3 dB and mapped over a 12 dB span: 3
        // dB above the average gives 0.5, 3 dB below gives 0 and 9 dB above gives 1.
        float level = Math.max(0f, Math.min(1f, (recorder.meanLoudness - recorder.windowAverageDb + 3) /12 ));

        // A mean loudness below -100 zeroes the level and all three colour sums.
        if (recorder.meanLoudness < -100f) {
            gl.setUniform1f(levelLocation, 0);
            gl.setUniform1f(redLocation, 0);
            gl.setUniform1f(greenLocation, 0);
            gl.setUniform1f(blueLocation, 0);
        }
        else {
            gl.setUniform1f(levelLocation, level);
            // The channel sums are passed as raw totals, without normalising.
            gl.setUniform1f(redLocation, channels[0]);
            gl.setUniform1f(greenLocation, channels[1]);
            gl.setUniform1f(blueLocation, channels[2]);
        }

            // MVP - Projection * Model View (can pre-multiply on CPU for speedup)
        gl.setUniformMatrix4(mvpLocation, 1, false, GL_Matrix.identity(), 0);

        gl.enable(GL_Wrapper.BLEND); // Enable blending
        
        gl.disable(GL_Wrapper.BLEND);

        gl.disable(GL_Wrapper.DEPTH_TEST);

        // Draw the background quad - texture is aligned to the screen
        gl.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, 6);
        quadBuffer.disable(gl);


        gl.checkError("RoundedSquareShape.draw");

        // Returning to the default framebuffer and the scene viewport must come before the copy,
        // or the texture would be drawn into this pass's own target.
        gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, 0);
        gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);
        scene.mainFbo.drawTexture(gl, fboTexture[0]);
    }

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);

        // Four bytes per float in native byte order, since GL reads the direct buffer as raw
        // memory.
        ByteBuffer quadVerticesBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4);
        quadVerticesBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer quadVerticesBuffer_F = quadVerticesBuffer.asFloatBuffer();
        // After the put, the buffer is rewound to zero through a Buffer cast so GL reads from the
        // first vertex.
        quadVerticesBuffer_F.put(quadVertices);
        ((Buffer) quadVerticesBuffer_F).position(0);

        int positionHandle = gl.getAttribLocation(shader.program, "aPosition");
        // Three floats per vertex feed the shader's aPosition attribute.
        quadBuffer.initAt(gl, quadVerticesBuffer_F, positionHandle, 3, 0);

        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        timeLocation = gl.getUniformLocation(shader.program, "iTime");
        levelLocation = gl.getUniformLocation(shader.program, "uModLevel");
        redLocation  = gl.getUniformLocation(shader.program, "uModR");
        greenLocation = gl.getUniformLocation(shader.program, "uModG");
        blueLocation = gl.getUniformLocation(shader.program, "uModB");

        viewWidth = width;
        viewHeight = height;

        gl.genFramebuffers(1, framebuffer, 0);
        gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, framebuffer[0]);

        gl.genTexturesInto(1, fboTexture, 0);
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, fboTexture[0]);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MAG_FILTER, GL_Wrapper.LINEAR);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MIN_FILTER, GL_Wrapper.LINEAR);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_S, GL_Wrapper.CLAMP_TO_EDGE);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_T, GL_Wrapper.CLAMP_TO_EDGE);
        // Passing null allocates the texture's storage without uploading any pixels.
        gl.texImage2D(GL_Wrapper.TEXTURE_2D, 0, GL_Wrapper.RGBA, width, height, 0, GL_Wrapper.RGBA, GL_Wrapper.UNSIGNED_BYTE, null);


        gl.framebufferTexture2D(GL_Wrapper.FRAMEBUFFER, GL_Wrapper.COLOR_ATTACHMENT0, GL_Wrapper.TEXTURE_2D, fboTexture[0], 0);

        gl.checkError("Acculation_FBO.init");
        gl.checkFramebufferStatus();

        gl.checkError("RoundedSquareShape.init");
        initialised = true;
    }
}
