/*
 * Renders one full-screen shader pass, driven by elapsed time and a repeating noise texture, into
 * its own framebuffer, then draws that texture into the scene's main framebuffer. init compiles
 * the shader, uploads a two-triangle quad, looks up the uniforms, builds a colour texture of width
 * by height as the framebuffer's target and sets up the noise texture. render uses all of these,
 * so init must run first.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class DoskiCandy extends Visualizer {


        public ShaderReader shader;
        public int viewWidth, viewHeight;

        private int mvpLocation;
        private int timeLocation;
        private int levelLocation;
        private int redLocation;
        private int greenLocation;
        private int blueLocation;
        private int channelLocation;


        public String shaderPath = "/specific/shaders/doskicandy.glsl";

        /**
         * Two triangles covering clip space, so with the identity MVP they fill the viewport.
         */
        private float[] quadVertices = {
                -1.0f, -1.0f, 0.0f, // first triangle
                1.0f, -1.0f, 0.0f,
                -1.0f, 1.0f, 0.0f,
                -1.0f, 1.0f, 0.0f, // second triangle
                1.0f, -1.0f, 0.0f,
                1.0f, 1.0f, 0.0f
        };
        private ArrayBuffer quadBuffer = new ArrayBuffer();

        public int[] framebuffer = new int[1];
        public int[] fboTexture = new int[1];
        final int[] unusedTextureHandle = new int[1];
        /**
         * One-element array for the gen call; bound to texture unit 0 during render.
         */
        int[] noiseTexture = new int[1];


        @Override
        public void render(GL_Wrapper gl,  AudioLab_Scene scene) {

            super.render(gl, scene);

            // Draws go to this visualizer's own framebuffer at its init-time size until it is
            // unbound below.
            gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, framebuffer[0]);

            gl.setViewport(0, 0, viewWidth, viewHeight);

            // Use the frame shader
            gl.useProgram(shader.program);

            quadBuffer.setPointer(gl, 0);

            // The sampler uniform must name the same unit the noise texture is bound to, here unit
            // 0.
            gl.activeTexture(GL_Wrapper.TEXTURE0);
            gl.bindTexture(GL_Wrapper.TEXTURE_2D, noiseTexture[0]);
            gl.setUniform1i(channelLocation, 0);


            gl.setUniform1f(timeLocation, scene.elapsedMillis / 1000f); //iTime

            // MVP - Projection * Model View (can pre-multiply on CPU for speedup)
            gl.setUniformMatrix4(mvpLocation, 1, false, GL_Matrix.identity(), 0);

            gl.enable(GL_Wrapper.BLEND); // Enable blending

            gl.disable(GL_Wrapper.BLEND);

            // With depth testing off, the quad is drawn regardless of any earlier depth values.
            gl.disable(GL_Wrapper.DEPTH_TEST);

            // Draw the background quad - texture is aligned to the screen
            gl.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, 6);
            quadBuffer.disable(gl);


            gl.checkError("RoundedSquareShape.draw");

            // Rebinding the default framebuffer and restoring the scene viewport must come before
            // the copy, which draws the texture into scene.mainFbo.
            gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, 0);
            gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);
            scene.mainFbo.drawTexture(gl, fboTexture[0]);



        }



        @Override
        public void init(GL_Wrapper gl,  AudioLab_Scene scene, int width, int height) throws IOException {

            shader = new ShaderReader(shaderPath);
            shader.compileShaders(gl);

            // Four bytes per float in native order, rewound to zero after the put so GL reads from
            // the first vertex.
            ByteBuffer quadVerticesBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4);
            quadVerticesBuffer.order(ByteOrder.nativeOrder());
            FloatBuffer quadVerticesBuffer_F = quadVerticesBuffer.asFloatBuffer();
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
            // The sampler that render points at texture unit 0.
            channelLocation  = gl.getUniformLocation(shader.program, "iChannel0");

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
            // Null data allocates storage only; the shader pass fills it when drawing into the
            // framebuffer.
            gl.texImage2D(GL_Wrapper.TEXTURE_2D, 0, GL_Wrapper.RGBA, width, height, 0, GL_Wrapper.RGBA, GL_Wrapper.UNSIGNED_BYTE, null);
            gl.framebufferTexture2D(GL_Wrapper.FRAMEBUFFER, GL_Wrapper.COLOR_ATTACHMENT0, GL_Wrapper.TEXTURE_2D, fboTexture[0], 0);

            gl.checkError("Acculation_FBO.init");
            gl.checkFramebufferStatus();

            // The noise texture is bound first, so these parameters (linear, repeating) apply to it.
            gl.genTexturesInto(1, noiseTexture, 0);
            gl.bindTexture(GL_Wrapper.TEXTURE_2D, noiseTexture[0]);
            gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MAG_FILTER, GL_Wrapper.LINEAR);
            gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MIN_FILTER, GL_Wrapper.LINEAR);
            gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_S, GL_Wrapper.REPEAT);
            gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_T, GL_Wrapper.REPEAT);
            GL_Enviroment.loadTexture(gl, "noise.png");


            gl.checkError("RoundedSquareShape.init");

            initialised = true;
        }


}
