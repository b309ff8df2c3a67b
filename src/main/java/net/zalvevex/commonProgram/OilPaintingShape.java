/*
 * Draws a quad spanning -1 to 1, with a shader that receives an edge texture, a photo texture, and
 * time and phase values. init compiles the shader, uploads a four-vertex strip and looks up the
 * uniform locations. draw binds the textures to units 0 and 1, sets the matrix, time and phase,
 * then draws with blending on and depth testing off.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class OilPaintingShape {
    public ShaderReader shader;
    public String shaderPath = "/common/shaders/oilpainting.glsl";

    private int mvpLocation;
    private int vertexLocation;
    private int edgeTextureLocation;
    private int photoTextureLocation;
    private int coloursLocation;
    private int modsLocation;
    private int sizeXLocation;
    private int sizeYLocation;
    private int timeLocation;
    private int phaseLocation;
    /**
     * Four corners ordered for a triangle strip: (-1,-1), (1,-1), (-1,1), (1,1) yield two
     * triangles sharing the diagonal from (1,-1) to (-1,1).
     */
    private float[] vertices = {-1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0,
    };
    float[] colour = new float[]{1, 1, 1, 1};
    ArrayBuffer vertexBuffer = new ArrayBuffer();
    ArrayBuffer spareBuffer = new ArrayBuffer();

    public void init(GL_Wrapper gl) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);


        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());

        FloatBuffer vertBuffer = byteBuffer.asFloatBuffer();
        vertBuffer.put(vertices);
        ((Buffer) vertBuffer).position(0);
        vertexLocation = gl.getAttribLocation(shader.program, "aVertex");
        vertexBuffer.initAt(gl, vertBuffer, vertexLocation, 3, 0);

        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        edgeTextureLocation = gl.getUniformLocation(shader.program, "uEdgeTexture");
        photoTextureLocation = gl.getUniformLocation(shader.program, "uPhotoTexture");
        coloursLocation = gl.getUniformLocation(shader.program, "uColours");
        modsLocation = gl.getUniformLocation(shader.program, "uMods");

        sizeXLocation = gl.getUniformLocation(shader.program, "uSizeX");
        sizeYLocation = gl.getUniformLocation(shader.program, "uSizeY");

        timeLocation = gl.getUniformLocation(shader.program, "uTime");
        phaseLocation = gl.getUniformLocation(shader.program, "uPhase");
        gl.checkError("glGetAttribLocation");
        gl.checkError("TestSphereScene - init");
    }

    /**
     * Returns with depth testing disabled, blending enabled and texture unit 1 active, so later
     * draws inherit that state unless they reset it. With this blend function the output is
     * src*alpha + dest*(1-alpha); for example alpha 0.25 keeps three quarters of what was already
     * drawn.
     */
    public void draw(GL_Wrapper gl, float[] mvpMatrix, int edgeTexture, int photoTexture, float time, float phase) {


        gl.useProgram(shader.program);

        gl.checkError("glUseProgram");
        vertexBuffer.setPointer(gl, 0);
        gl.checkError("circle.draw1");
        gl.activeTexture(GL_Wrapper.TEXTURE0);
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, edgeTexture);
        gl.setUniform1i(edgeTextureLocation, 0);
        gl.activeTexture(GL_Wrapper.TEXTURE1);
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, photoTexture);
        gl.setUniform1i(photoTextureLocation, 1);

        gl.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);

        gl.setUniform1f(timeLocation, time);
        gl.setUniform1f(phaseLocation, phase);

        gl.checkError("circle.draw2");


        gl.disable(gl.DEPTH_TEST);
        gl.enable(gl.BLEND);
        gl.setBlendFunc(GL_Wrapper.SRC_ALPHA, GL_Wrapper.ONE_MINUS_SRC_ALPHA);
        gl.drawArrays(gl.TRIANGLE_STRIP, 0, 4);

        vertexBuffer.disable(gl);
        gl.checkError("glDisableVertexAttribArray");
    }

}
