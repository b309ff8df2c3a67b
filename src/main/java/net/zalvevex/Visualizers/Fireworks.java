/*
 * Renders a shader-driven effect off screen and then shows it. render draws a full-screen quad
 * with the fireworks shader into a texture-backed framebuffer of the size given to init, feeding
 * the shader elapsed seconds, an identity MVP and a noise texture on unit 0. It then binds the
 * default framebuffer again and has scene.mainFbo draw that texture to the screen. init compiles
 * the shader, uploads the quad, looks up uniform locations, creates the framebuffer with its
 * colour texture and creates the noise texture, so it must run before render.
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

public class Fireworks extends Visualizer {
    public ShaderReader shader;
    /**
     * Set in init; fixes both the offscreen texture size and the viewport used while drawing into
     * it.
     */
    public int width;
    public int height;
    private int mvpLocation;
    private int timeLocation;
    private int modLevelLocation;
    private int modRLocation;
    private int modGLocation;
    private int modBLocation;
    private int channelLocation;
    public String shaderPath = "/specific/shaders/fireworks.glsl";

    // Full-screen quad
    private float[] quadVertices = {
            -1f, -1f, 0f,
            1f, -1f, 0f,
            -1f, 1f, 0f,
            -1f, 1f, 0f,
            1f, -1f, 0f,
            1f, 1f, 0f
    };

    /**
     * Holds the quad's six positions, three floats each, bound to the shader's aPosition attribute
     * in init.
     */
    private ArrayBuffer vertexBuffer = new ArrayBuffer();

    /**
     * The framebuffer and its colour texture are created together in init; render draws into
     * frameBuffer[0] and then shows texture[0].
     */
    public int[] frameBuffer = new int[1];
    public int[] texture = new int[1];
    final int[] bufferIds = new int[1];
    /**
     * Texture filled from noise.png and sampled by the shader through iChannel0.
     */
    int noiseTexture[] = new int[1];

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

        //bind the noise texture to unit 0
        gl.activeTexture(GL_Wrapper.TEXTURE0);
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, noiseTexture[0]);
        // iChannel0 is a sampler uniform, so it takes the unit number 0 just activated, not the
        // texture ID.
        gl.setUniform1i(channelLocation, 0);

        gl.setUniform1f(timeLocation, (float) scene.elapsedMillis / 1000);
        // An identity MVP leaves the quad corners at clip-space ±1, so the quad covers the whole
        // target.
        gl.setUniformMatrix4fv(mvpLocation, 1, false, GL_Matrix.identity(), 0);//update MVP matrix

        gl.enable(GL_Wrapper.BLEND);
        gl.disable(GL_Wrapper.BLEND);
        gl.disable(GL_Wrapper.DEPTH_TEST);


        //draw quad into the framebuffer
        gl.drawArrays(GL_Wrapper.TRIANGLES, 0, 6);
        vertexBuffer.disable(gl);
        gl.checkError("RoundedSquareShape.draw");

        gl.bindFramebuffer(GL_Wrapper.FRAMEBUFFER, 0);//unlock
        // The viewport goes back to the scene size after drawing at the texture size, or the
        // screen pass would use the texture's dimensions.
        gl.setViewport(0, 0, scene.viewportWidth, scene.viewportHeight);//unlock
        scene.mainFbo.drawTexture(gl, texture[0]);//draw the rendered texture to the screen

    }

    @Override
    public void init(GL_Wrapper gl, AudioLab_Scene scene, int width, int height) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compile(gl);

        // Four bytes per float gives a 72-byte direct buffer for the 18 floats. Native byte order
        // matches what GL reads.
        ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        // After put, the position sits at the end, so the next line rewinds it to zero for GL to
        // read from the first vertex. The cast to Buffer makes the call link against
        // Buffer.position on runtimes where FloatBuffer has no override of it.
        fb.put(quadVertices);
        ((Buffer) fb).position(0);

        // Init vertex buffer
        int aPositionHandle = gl.getAttribLocation(shader.program, "aPosition");
        vertexBuffer.initAt(gl, fb, aPositionHandle, 3, 0);

        // Get uniform locations
        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        timeLocation = gl.getUniformLocation(shader.program, "iTime");
        modLevelLocation = gl.getUniformLocation(shader.program, "uModLevel");
        modRLocation = gl.getUniformLocation(shader.program, "uModR");
        modGLocation = gl.getUniformLocation(shader.program, "uModG");
        modBLocation = gl.getUniformLocation(shader.program, "uModB");
        channelLocation = gl.getUniformLocation(shader.program, "iChannel0");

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
        // A null data pointer only allocates width × height RGBA storage; the shader output fills
        // it each frame.
        gl.texImage2D(GL_Wrapper.TEXTURE_2D, 0, GL_Wrapper.RGBA, width, height, 0, GL_Wrapper.RGBA, GL_Wrapper.UNSIGNED_BYTE, null);

        //attach texture[0] to the framebuffer
        gl.framebufferTexture2D(GL_Wrapper.FRAMEBUFFER, GL_Wrapper.COLOR_ATTACHMENT0, GL_Wrapper.TEXTURE_2D, texture[0], 0);

        gl.checkError("Acculation_FBO.init");

        gl.checkFramebufferStatus();

        //generate the noise texture and load the image into it
        gl.genTextures(1, noiseTexture, 0);
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, noiseTexture[0]);

        // linear filtering, repeating edges
        gl.texParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MAG_FILTER, GL_Wrapper.LINEAR);
        gl.texParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MIN_FILTER, GL_Wrapper.LINEAR);
        gl.texParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_S, GL_Wrapper.REPEAT);
        gl.texParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_T, GL_Wrapper.REPEAT);

        // Called while noiseTexture[0] is bound, so the image goes into that texture. REPEAT
        // wrapping lets the shader sample it outside 0..1.
        GL_Enviroment.loadTexture(gl, "noise.png");
        gl.checkError("RoundedSquareShape.init");

        initialised = true;
    }
}
