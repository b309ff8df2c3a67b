/*
 * Draws a quad with a shader that samples two textures and uses three matrices and a light
 * position. init loads the shader, binds the quad's positions to aPosition and caches the uniform
 * locations. draw binds the two textures to units 0 and 1, uploads the matrices and the light, and
 * draws with alpha blending.
 */
package net.zalvevex.Visualizers.Starships;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class SpaceShipShape_L {
    public ShaderReader shaderReader;

    public String shaderPath = "/common/shaders/starships/spaceship_l.glsl";
    int mvpLocation;
    int mvLocation;
    int viewLocation;
    int texture0Location;
    int texture1Location;
    int lightPosLocation;

    private float[] quadPositions = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };

    ArrayBuffer quadBuffer = new ArrayBuffer();

    public void init(GL_Wrapper gl) throws IOException {
        shaderReader = new ShaderReader(shaderPath, gl, true);

        // Initialise vertex buffer
        ByteBuffer fbb = ByteBuffer.allocateDirect(quadPositions.length * 4);
        fbb.order(ByteOrder.nativeOrder());
        FloatBuffer triangleBuffer = fbb.asFloatBuffer();
        triangleBuffer.put(quadPositions);
        ((Buffer) triangleBuffer).position(0);
        quadBuffer.initByName(gl, shaderReader.program, "aPosition", triangleBuffer, 3, 0);

        mvpLocation = gl.getUniformLocation(shaderReader.program, "uMVP");
        mvLocation = gl.getUniformLocation(shaderReader.program, "uMV");
        viewLocation = gl.getUniformLocation(shaderReader.program, "uV");
        texture0Location = gl.getUniformLocation(shaderReader.program, "uTexture0");
        texture1Location = gl.getUniformLocation(shaderReader.program, "uTexture1");
        lightPosLocation = gl.getUniformLocation(shaderReader.program, "uLightPos");


        gl.checkError("glGetAttribLocation");

    }

    public void draw(GL_Wrapper gl, float[] mvpMatrix, float[] mvMatrix, float[] viewMatrix, int exhaustText, int metallicText, float[] lightPos) {
        // Install the shader program.
        gl.useProgram(shaderReader.program);
        quadBuffer.setPointer(gl, 0);

        gl.activeTexture(GL_Wrapper.TEXTURE0);
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, exhaustText);
        // Sampler uniforms take the texture unit index, not the texture id, so this passes 0 to
        // match TEXTURE0.
        gl.setUniform1i(texture0Location, 0);

        gl.activeTexture(GL_Wrapper.TEXTURE1);
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, metallicText);
        // The second texture works the same way on unit 1; if the units and indices drift apart,
        // the shader samples the wrong texture.
        gl.setUniform1i(texture1Location, 1);

        // Each matrix is 16 floats read from offset 0, without transposing.
        gl.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
        gl.setUniformMatrix4(mvLocation, 1, false, mvMatrix, 0);
        gl.setUniformMatrix4(viewLocation, 1, false, viewMatrix, 0);

        gl.setUniform3fv(lightPosLocation, 1, lightPos, 0);
        gl.enable(GL_Wrapper.BLEND);
        // The result is the source times its alpha plus the destination times one minus that
        // alpha, so an alpha of 0.25 keeps three quarters of the background.
        gl.setBlendFunc(GL_Wrapper.SRC_ALPHA, GL_Wrapper.ONE_MINUS_SRC_ALPHA);

        // Four vertices in strip order form two triangles covering the -1 to 1 square.
        gl.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);
        quadBuffer.disable(gl);

        // Disable vertex array
        gl.checkError("glDisableVertexAttribArray");
    }

    public void release(GL_Wrapper gl) {
        shaderReader.release(gl);
        quadBuffer.delete(gl);

    }

}
