/*
 * Runs a shader pass over the whole viewport that reads two texture channels, with the time taken
 * from the scene and a frame number supplied by the caller. init compiles the shader from
 * shaderPath, uploads a square of six vertices, fetches the matrix, time, channel and frame
 * uniform locations, and stores width and height; draw needs it to have run first. Each draw binds
 * the program and the attribute, sets iTime and iFrame, binds handle1 to unit 0 and handle2 to
 * unit 1, and uploads an identity matrix. It then draws the two triangles with blending and depth
 * testing disabled.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class RD2_Shape {



    public ShaderReader shader;
    public String shaderPath = "/common/shaders/rd2.glsl";



    private int mvpLocation;
    private int timeLocation;
    private int channel0Location;
    private int channel1Location;
    private int frameLocation;

    /**
     * The two triangles are listed separately for GL_TRIANGLES, as six positions of three floats
     * each.
     */
    private float[] vertices = { // simple quad positions
                                 -1f, -1f, 0f,
                                 1f, -1f, 0f,
                                 -1f, 1f, 0f,
                                 -1f, 1f, 0f,
                                 1f, -1f, 0f,
                                 1f, 1f, 0f, };

    private ArrayBuffer vertexBuffer = new ArrayBuffer();


    public int width, height;

    public int[] handles = new int[1];
    public int[] scratchHandles = new int[1];

    public void init(GL_Wrapper gLWrapper, AudioLab_Scene scene, int width, int height) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gLWrapper);


        // The buffer holds 18 floats × 4 bytes = 72 bytes in native order.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vb = bb.asFloatBuffer();
        vb.put(vertices);
        ((Buffer) vb).position(0);

        int vertexLocation = gLWrapper.getAttribLocation(shader.program, "aPosition");
        vertexBuffer.initAt(gLWrapper, vb, vertexLocation, 3, 0);


        mvpLocation = gLWrapper.getUniformLocation(shader.program, "uMVP");

        timeLocation = gLWrapper.getUniformLocation(shader.program, "iTime");

        channel0Location = gLWrapper.getUniformLocation(shader.program, "iChannel0");
        channel1Location = gLWrapper.getUniformLocation(shader.program, "iChannel1");

        frameLocation    = gLWrapper.getUniformLocation(shader.program, "iFrame");

        this.width = width;
        this.height = height;


        gLWrapper.checkGlError("RoundedSquareShape.init");
    }

    public void draw(GL_Wrapper gLWrapper, AudioLab_Scene scene, int handle1, int handle2, int frame) {

        gLWrapper.useProgram(shader.program);
        vertexBuffer.setPointer(gLWrapper, 0);

        // The scene's milliseconds are converted to seconds, so 2500 ms gives 2.5, and the float
        // divisor keeps the fraction.
        gLWrapper.uniform1f(timeLocation, scene.elapsedMillis / 1000.0F);
        // frame is sent as the integer given, so the caller is the one that advances it.
        gLWrapper.uniform1i( frameLocation,    frame);

// bind textures (GL_TEXTURE0 / GL_TEXTURE1, GL_TEXTURE_2D)
        gLWrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gLWrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, handle1);
        gLWrapper.uniform1i(channel0Location, 0);
        gLWrapper.activeTexture(GL_Wrapper.GL_TEXTURE1);
        gLWrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, handle2);
        // The sampler uniforms hold the unit indices 0 and 1, matching the activeTexture calls
        // just before them.
        gLWrapper.uniform1i(channel1Location, 1);

        // The identity matrix leaves the positions unchanged, so the corners at ±1 land on the
        // viewport edges and the square covers it exactly.
        gLWrapper.uniformMatrix4fv(mvpLocation, 1, false, GL_Matrix.identity(), 0);
        gLWrapper.enable(GL_Wrapper.BLEND);

        // Blending ends up disabled because it is switched off right after being enabled, and
        // depth testing is off for this draw and for later ones.
        gLWrapper.disable(GL_Wrapper.BLEND);
        gLWrapper.disable(GL_Wrapper.DEPTH_TEST);

        // GL_TRIANGLES
        gLWrapper.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, 6);
        vertexBuffer.disable(gLWrapper);

        gLWrapper.checkGlError("RoundedSquareShape.draw");
    }


}
