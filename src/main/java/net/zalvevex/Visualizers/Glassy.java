/*
 * Runs a shader effect through a Visualizer_Fbo helper while also keeping its own program, quad
 * and framebuffer. init sets up the helper with the glass shader path and the given size. It then
 * compiles this class's copy of the shader, uploads a full-screen quad, looks up the uMVP and
 * iTime uniforms, and creates a framebuffer with an RGBA colour texture. render binds that
 * framebuffer at that size, activates the program and sets time and an identity MVP. It then
 * restores the default framebuffer and viewport and calls fboPass.render followed by
 * fboPass.drawQuad.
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
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Glassy extends Visualizer {
    public ShaderReader shader;
    public int width;
    public int height;
    private int mvpLocation;
    private int timeLocation;
    public String shaderPath = "/common/shaders/glassy.glsl";
    /**
     * A second pass object with its own framebuffer, created by initFbo in init and freed in
     * release.
     */
    Visualizer_Fbo fboPass = new Visualizer_Fbo();

    // Full-screen quad
    private float[] quadVertices = {
            -1f, -1f, 0f,
            1f, -1f, 0f,
            -1f, 1f, 0f,
            -1f, 1f, 0f,
            1f, -1f, 0f,
            1f, 1f, 0f
    };

    private ArrayBuffer vertexBuffer = new ArrayBuffer();

    public int[] frameBuffer = new int[1];
    public int[] texture = new int[1];

    @Override
    public void release(GL_Wrapper gl) {
        // Frees each GL object made in init. shader is only assigned in init, so calling release
        // before init throws a NullPointerException.
        super.release(gl);
        shader.release(gl);
        vertexBuffer.delete(gl);
        gl.deleteFramebuffers(1, frameBuffer, 0);
        gl.deleteTextures(1, texture, 0);
        fboPass.release(gl);
    }

    /**
     * Main loop
     */
    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);
        gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, frameBuffer[0]);//lock
        //viewport size depends on bitmap
        gl.setViewport(0, 0, width, height);//bind bitmap;

        gl.useProgram(shader.program);
        vertexBuffer.setPointer(gl, 0);

        // Seconds since start as a float; 2500 ms gives 2.5.
        gl.setUniform1f(timeLocation, (float) scene.elapsedMillis / 1000);
        gl.setUniformMatrix4fv(mvpLocation, 1, false, GL_Matrix.identity(), 0);//update MVP matrix

        gl.enable(GL_Wrapper.BLEND);
        gl.disable(GL_Wrapper.BLEND);
        gl.disable(GL_Wrapper.DEPTH_TEST);

        vertexBuffer.disable(gl);
        gl.checkError("RoundedSquareShape.draw");

        gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, 0);//unlock
        gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);//unlock
        // The helper renders first and then draws its quad; both calls run after the default
        // framebuffer and scene viewport are back.
        fboPass.render(gl, scene);
        fboPass.drawQuad(gl, scene);


    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl, scene, width, height);

        // Assigned before initFbo runs, so that setup sees this path.
        fboPass.shaderPath = "/common/shaders/glassy.glsl";
        fboPass.initFbo(gl, width, height);


        //Load shader from file
        shader = new ShaderReader(shaderPath);
        shader.compile(gl);

        // 18 floats of 4 bytes each in native order, rewound two lines down so reading starts at
        // the first vertex.
        ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(quadVertices);
        ((Buffer) fb).position(0);

        // Init vertex buffer
        int aPositionHandle = gl.getAttribLocation(shader.program, "aPosition");
        vertexBuffer.initAt(gl, fb, aPositionHandle, 3, 0);

        // Get uniform locations
        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        timeLocation = gl.getUniformLocation(shader.program, "iTime");
        this.width = width;
        this.height = height;

        gl.genFramebuffers(1, frameBuffer, 0);//generate buffer
        gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, frameBuffer[0]);//lock

        gl.genTextures(1, texture, 0);//get new texture ID
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, texture[0]);//bind texture
        //use linear filtering
        gl.texParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MAG_FILTER, GL_Wrapper.LINEAR);
        gl.texParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MIN_FILTER, GL_Wrapper.LINEAR);
        //don't want to wrap texture edges; same goes for top & bottom edges
        gl.texParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_S, GL_Wrapper.CLAMP_TO_EDGE);
        gl.texParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_T, GL_Wrapper.CLAMP_TO_EDGE);
        // Null data reserves width × height RGBA storage with no initial contents.
        gl.texImage2D(GL_Wrapper.TEXTURE_2D, 0, GL_Wrapper.RGBA, width, height, 0, GL_Wrapper.RGBA, GL_Wrapper.UNSIGNED_BYTE, null);

        //attach texture[0] to the framebuffer
        gl.framebufferTexture2D(GL_Wrapper.FRAMEBUFFER, GL_Wrapper.COLOR_ATTACHMENT0, GL_Wrapper.TEXTURE_2D, texture[0], 0);

        gl.checkError("Acculation_FBO.init");

        gl.checkFramebufferStatus();

        gl.checkError("RoundedSquareShape.init");

        initialised = true;
    }
}
