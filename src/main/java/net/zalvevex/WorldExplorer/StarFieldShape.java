/*
 * Draws a star-field background as a full-screen quad whose shader gets a texture, a time value
 * and the inverse projection and view matrices. init compiles the shader, uploads the six-vertex
 * quad to aPosition and looks up the uniforms. It then creates a 2D texture with linear filtering
 * and repeat wrapping and calls GL_Enviroment.loadTexture for the stars image. draw binds the
 * program, the quad and texture unit 0, sets the uniforms and draws two triangles, and dispose
 * deletes the shader, the buffer and the texture. init has to run before draw and dispose.
 */
package net.zalvevex.WorldExplorer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class StarFieldShape {

    public ShaderReader shader;

    private int textureLocation;
    private int timeLocation;
    private int invProjLocation;
    private int invViewLocation;
    private int mvpLocation;
    public String shaderPath = "/common/shaders/worldexplorer/starfield.glsl";
    /**
     * The same clip-space square as two triangles: 6 vertices of x, y and z, covering -1..1.
     */
    private float[] quadVertices = {
            -1.0f, -1.0f, 0.0f,
            1.0f,-1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f,-1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
    };
    /**
     * A one-element array because genTextures writes the names it makes into an array; index 0 is
     * the texture that draw binds and dispose deletes.
     */
    private int textureIdHolder[] = new int[1];
    private ArrayBuffer quadBuffer = new ArrayBuffer();


    public void init(GL_Wrapper gl) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compile(gl);


        // 6 vertices times 3 floats times 4 bytes is 72 bytes, stored in native order for GL; the
        // position is rewound after put so the upload starts at the first float.
        ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length*4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(quadVertices);
        ((Buffer) fb).position(0);

        int loc = gl.getAttribLocation(shader.program, "aPosition");
        quadBuffer.initAt(gl, fb, loc, 3, 0);

        textureLocation = gl.getUniformLocation(shader.program, "uTexture");

        timeLocation = gl.getUniformLocation(shader.program, "uTime");
        invProjLocation = gl.getUniformLocation(shader.program, "uInvP");
        invViewLocation = gl.getUniformLocation(shader.program, "uInvV");
        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        // The texture is made and bound before its parameters are set, since texParameteri acts on
        // whatever is bound to GL_TEXTURE_2D; REPEAT wrapping tiles coordinates outside 0..1.
        gl.genTextures(1,textureIdHolder,0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIdHolder[0]);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_REPEAT);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_REPEAT);

        gl.checkError("TextureArrayTerrain.init");

        // The image is loaded while the configured texture is still bound, and any GL error it
        // raises shows up in the check that follows.
        GL_Enviroment.loadTexture(gl, "common/stars.png");

        gl.checkError("RoundedSquareShape.init");
    }


    /**
     * time goes to uTime as one float; the matrices are 16 floats each and go up untransposed, and
     * init must have run.
     */
    public void draw(GL_Wrapper gl, float[] mvp, float[] invP, float[] invV, float time) {
        gl.useProgram(shader.program);
        gl.checkError("RoundedSquareShape.draw");
        quadBuffer.setPointer(gl, 0);
        gl.checkError("RoundedSquareShape.draw");
        // Unit 0 is made active before binding, which matches uniform1i(textureLocation, 0) below,
        // so the sampler reads from unit 0.
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl.checkError("RoundedSquareShape.draw");
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIdHolder[0]);
        gl.checkError("RoundedSquareShape.draw");
        gl.uniform1i(textureLocation, 0);
        gl.uniform1f(timeLocation, time);
        gl.checkError("RoundedSquareShape.draw");
        gl.checkError("RoundedSquareShape.draw");
        gl.uniformMatrix4fv(invProjLocation, 1, false, invP, 0);
        gl.uniformMatrix4fv(invViewLocation, 1,false, invV, 0);
        gl.uniformMatrix4fv(mvpLocation, 1,false, mvp, 0);
        gl.checkError("RoundedSquareShape.draw");
        // Draws the 6 quad vertices as two triangles.
        gl.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, 6);

        // Disables the quad attribute again so the next draw starts without it.
        quadBuffer.disable(gl);
        gl.checkError("RoundedSquareShape.draw");
    }

    /**
     * Deletes the shader, the quad buffer and the texture from init, so it should be called once,
     * after init.
     */
    public void dispose(GL_Wrapper gl){
        shader.release(gl);
        quadBuffer.delete(gl);
        gl.deleteTextures(1,textureIdHolder,0);
    }
}
