/*
 * Runs a shader pass over the whole viewport on a single texture channel, with the scene's time
 * and a frame number supplied by the caller. init compiles the shader from shaderPath, uploads six
 * corner positions, fetches the matrix, time, channel and frame uniform locations, and stores
 * width and height. draw uses those locations, so init must come first. draw binds the program and
 * the attribute, sets iTime and iFrame, and binds handle1 to unit 0. It then uploads an identity
 * matrix and draws two triangles with blending and depth testing left disabled.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class RD3_Shape {



    public ShaderReader shader;
    public String shaderPath = "/common/shaders/rd3.glsl";



    private int mvpLocation;
    private int timeLocation;
    private int channel0Location;

    private int frameLocation;

    /**
     * The six positions form two triangles, (-1,-1),(1,-1),(-1,1) and (-1,1),(1,-1),(1,1), which
     * cover the square from -1 to 1.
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


        // The buffer holds 18 floats × 4 bytes = 72 bytes in native order, and its position is
        // rewound before the upload.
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


        frameLocation    = gLWrapper.getUniformLocation(shader.program, "iFrame");

        this.width = width;
        this.height = height;


        gLWrapper.checkGlError("RoundedSquareShape.init");
    }

    public void draw(GL_Wrapper gLWrapper, AudioLab_Scene scene, int handle1, int frame) {

        gLWrapper.useProgram(shader.program);
        vertexBuffer.setPointer(gLWrapper, 0);

        // Milliseconds become seconds through the float divisor, so 1250 ms gives 1.25.
        gLWrapper.uniform1f(timeLocation, scene.elapsedMillis / 1000.0F);
        gLWrapper.uniform1i( frameLocation,    frame);

        // bind texture (GL_TEXTURE0, GL_TEXTURE_2D)
        gLWrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gLWrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, handle1);
        // Only unit 0 is used, so iChannel0 is set to 0 to match the activeTexture call above.
        gLWrapper.uniform1i(channel0Location, 0);


        // With the identity matrix the ±1 corners map straight to the viewport edges.
        gLWrapper.uniformMatrix4fv(mvpLocation, 1, false, GL_Matrix.identity(), 0);
        gLWrapper.enable(GL_Wrapper.BLEND);

        // Blending is off by the time of the draw because it is disabled straight after being
        // enabled, and depth testing stays off afterwards.
        gLWrapper.disable(GL_Wrapper.BLEND);
        gLWrapper.disable(GL_Wrapper.DEPTH_TEST);

        // GL_TRIANGLES
        gLWrapper.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, 6);
        vertexBuffer.disable(gLWrapper);

        gLWrapper.checkGlError("RoundedSquareShape.draw");
    }


}
