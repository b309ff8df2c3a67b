/*
 * Draws a square made of two explicit triangles through a shader that reads two texture channels,
 * a time value and a matrix supplied by the caller. init compiles the shader from shaderPath,
 * uploads six corner positions, fetches the matrix, time and channel uniform locations, and
 * records the given width and height, so it must run before draw. draw binds the program and the
 * vertex attribute, puts the two textures on units 0 and 1, and sets the time and the matrix. It
 * then disables blending and depth testing and draws six vertices as GL_TRIANGLES.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class RD1_Shape {



    public ShaderReader shader;
    public String shaderPath = "/common/shaders/rd1.glsl";
    private int mvpLocation;
    private int timeLocation;

    private int channel0Location;
    private int channel1Location;



    /**
     * The six vertices give three per triangle for GL_TRIANGLES: (-1,-1),(1,-1),(-1,1) and
     * (-1,1),(1,-1),(1,1), which together cover the square from -1 to 1.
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

    public void init( GL_Wrapper gLWrapper, AudioLab_Scene scene, int width, int height) throws IOException {
        shader = new ShaderReader( shaderPath);
        shader.compileShaders(gLWrapper);



        // The buffer holds 18 floats × 4 bytes = 72 bytes in native order, and its position is
        // rewound to 0 before the upload.
        ByteBuffer bb = ByteBuffer.allocateDirect( vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vb = bb.asFloatBuffer();
        vb.put( vertices);
        ((Buffer) vb).position(0);

        int vertexLocation = gLWrapper.getAttribLocation( shader.program, "aPosition");
        vertexBuffer.initAt( gLWrapper, vb, vertexLocation, 3,0);


        mvpLocation = gLWrapper.getUniformLocation( shader.program, "uMVP");

        timeLocation = gLWrapper.getUniformLocation( shader.program,"iTime");

        channel0Location = gLWrapper.getUniformLocation( shader.program, "iChannel0");
        channel1Location = gLWrapper.getUniformLocation( shader.program, "iChannel1");

        this.width = width;
        this.height = height;



        gLWrapper.checkGlError("RoundedSquareShape.init");
    }

    public void draw(GL_Wrapper gLWrapper, AudioLab_Scene scene, float[] mvpMatrix, int channelHandle0, int channelHandle1, float timeSeconds) {

        gLWrapper.useProgram(shader.program);
        vertexBuffer.setPointer(gLWrapper,0);

        // timeSeconds is passed on unchanged, so the caller chooses the clock.
        gLWrapper.uniform1f( timeLocation,    timeSeconds );


// bind textures (GL_TEXTURE0 / GL_TEXTURE1, GL_TEXTURE_2D)
                gLWrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
                gLWrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, channelHandle0);
                // A sampler uniform takes a texture unit index rather than a texture handle, so
                // iChannel0 reads unit 0 and iChannel1 reads unit 1.
                gLWrapper.uniform1i(channel0Location,  0);
                gLWrapper.activeTexture(GL_Wrapper.GL_TEXTURE1);
                gLWrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, channelHandle1);
                gLWrapper.uniform1i(channel1Location,  1);

                gLWrapper.uniformMatrix4fv(mvpLocation, 1,false,mvpMatrix,0);
                // Blending is enabled and then disabled before the draw call, so the square is
                // drawn with blending off, and depth testing also stays off afterwards.
                gLWrapper.enable(GL_Wrapper.BLEND);

                gLWrapper.disable(GL_Wrapper.BLEND);
                gLWrapper.disable(GL_Wrapper.DEPTH_TEST);

                // GL_TRIANGLES
                gLWrapper.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, 6);
               vertexBuffer.disable(gLWrapper);

        gLWrapper.checkGlError("RoundedSquareShape.draw");
    }




}
