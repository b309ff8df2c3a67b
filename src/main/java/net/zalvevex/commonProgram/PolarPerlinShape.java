/*
 * Draws a textured square through a shader whose extra inputs are a scalar factor and a time in
 * seconds. init replaces the placeholder ShaderReader with one built from shaderPath, compiles it,
 * registers the four corner positions by attribute name and fetches the uniform locations. draw
 * depends on those locations and on the compiled program, so init must come first. draw sets
 * texture unit 0, the two scalars, the vertex pointer and the matrix, then draws a four-vertex
 * strip and disables the attribute again. It sets only the blend function, so GL_BLEND and depth
 * testing stay as earlier drawing left them.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class PolarPerlinShape {



    /**
     * This is a placeholder until init replaces it with a reader for shaderPath.
     */
    ShaderReader shader = new ShaderReader();
    public String shaderPath = "/common/shaders/polarperlin.glsl";

    private int mvpLocation;
    private int textureLocation;




    private float[] vertices = { // simple quad positions
                    -1f, -1f, 0f,
                    1f, -1f, 0f,
                    -1f, 1f, 0f,
                    1f, 1f, 0f };


public int factorLocation;
public int timeLocation;
public int[] textureHandles = new int[1];

    ArrayBuffer vertexBuffer = new ArrayBuffer();




    public void init( GL_Wrapper gLWrapper) throws IOException {
        shader = new ShaderReader( shaderPath);
        shader.compileShaders(gLWrapper);
        ByteBuffer bb = ByteBuffer.allocateDirect( vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vb = bb.asFloatBuffer();
        vb.put( vertices);
        ((Buffer) vb).position(0);

        // The attribute location is resolved inside ArrayBuffer from the name "aPosition" rather
        // than fetched here and passed in.
        vertexBuffer.initByName( gLWrapper, shader.program, "aPosition", vb, 3,0);


        mvpLocation = gLWrapper.getUniformLocation( shader.program, "uMVP");
        textureLocation = gLWrapper.getUniformLocation( shader.program, "uRenderedTexture");
        // These locations are public so callers can read them; draw writes both of them on every
        // call.
        factorLocation= gLWrapper.getUniformLocation( shader.program, "uFactor");
        timeLocation= gLWrapper.getUniformLocation( shader.program, "uTime");


        gLWrapper.checkGlError("glGetAttribLocation");


    }

    public void draw(GL_Wrapper gLWrapper, float[] mvpMatrix, int textureHandle, float factor, float timeSeconds) {

        gLWrapper.useProgram(shader.program);
        gLWrapper.checkGlError("glUseProgram");

        // bind texture (GL_TEXTURE0, GL_TEXTURE_2D)
        gLWrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gLWrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureHandle);
        gLWrapper.uniform1i(textureLocation,  0);


        // factor and timeSeconds reach the shader unchanged, so the caller decides their scale and
        // clock.
        gLWrapper.uniform1f( factorLocation,factor);
        gLWrapper.uniform1f( timeLocation,    timeSeconds);
        gLWrapper.checkGlError("glUniformMatrix4fv");



        vertexBuffer.setPointer(gLWrapper, 0);
        gLWrapper.checkGlError("glUniformMatrix4fv");

        gLWrapper.uniformMatrix4fv(mvpLocation, 1,false,mvpMatrix,0);
        gLWrapper.checkGlError("glUniformMatrix4fv");

        // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
        gLWrapper.blendFunc( GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);



        // GL_TRIANGLE_STRIP
        gLWrapper.drawArrays( GL_Wrapper.GL_TRIANGLE_STRIP, 0, 4);
        gLWrapper.checkGlError("glDrawArrays");

        // This disable pairs with the setPointer call above, which enables the attribute again on
        // the next draw.
        vertexBuffer.disable(gLWrapper);
        gLWrapper.checkGlError("glDisableVertexAttribArray");
    }

    public void release(GL_Wrapper gLWrapper) {

        shader.release(gLWrapper);
        vertexBuffer.delete(gLWrapper);
    }
}
