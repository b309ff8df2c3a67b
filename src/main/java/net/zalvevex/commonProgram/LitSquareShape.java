/*
 * Draws a flat square in the XY plane with one colour, a numeric id and a list of lights. init
 * compiles the shader, uploads six positions and six matching normals, then records the uniform
 * locations. draw reuses that program and those buffers, sets the uniforms and draws the six
 * vertices as two triangles, so it must follow init.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class LitSquareShape {
    public ShaderReader shader;
    public String shaderPath = "/common/shaders/litsquare.glsl";

    private int mvpLocation;
    private int mvLocation;
    private int viewLocation;
    private int positionLocation;
    private int colourLocation;
    private int idLocation;
    private int lightPosLocation;
    private int lightColourLocation;
    private int numLightsLocation;

    /**
     * Two triangles covering x and y from -1 to 1 at z = 0: (-1,-1), (1,-1), (-1,1), then (-1,1),
     * (1,-1), (1,1). The drawArrays count of 6 in draw matches exactly these vertices.
     */
    private float[] vertices = {-1, -1, 0,
            1, -1, 0,
            -1, 1, 0,

            -1, 1, 0,
            1, -1, 0,
            1, 1, 0
    };
    /**
     * One normal per vertex, all (0, 0, -1), so the whole square has a single facing for lighting.
     */
    private float[] normals = {0, 0, -1.0f,
            0, 0, -1.0f,
            0, 0, -1.0f,

            0, 0, -1.0f,
            0, 0, -1.0f,
            0, 0, -1.0f

    };
    private ArrayBuffer positionBuffer = new ArrayBuffer();
    private ArrayBuffer normalBuffer = new ArrayBuffer();

    public void init(GL_Wrapper gl) throws IOException {
        shader = new ShaderReader(shaderPath);
        gl.checkError("glGetAttribLocation");
        shader.compileShaders(gl);
        gl.checkError("glGetAttribLocation");

        gl.checkError("glGetAttribLocation");


        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());

        FloatBuffer vertBuffer = byteBuffer.asFloatBuffer();
        vertBuffer.put(vertices);
        ((Buffer) vertBuffer).position(0);
        // Positions are bound at a location looked up right here, while normals go through
        // initByName, which takes the attribute name instead.
        int attrib = gl.getAttribLocation(shader.program, "aPosition");
        positionBuffer.initAt(gl, vertBuffer, attrib, 3, 0);
        gl.checkError("glGetAttribLocation");
        ByteBuffer byteBufferA = ByteBuffer.allocateDirect(normals.length * 4);
        byteBufferA.order(ByteOrder.nativeOrder());
        FloatBuffer normBuffer = byteBufferA.asFloatBuffer();
        normBuffer.put(normals);
        ((Buffer) normBuffer).position(0);
        gl.checkError("glGetAttribLocation");
        normalBuffer.initByName(gl, shader.program, "aNormal", normBuffer, 3, 0);
        gl.checkError("glGetAttribLocation");
        positionLocation = gl.getAttribLocation(shader.program, "aPosition");
        gl.checkError("glGetAttribLocation");

        colourLocation = gl.getUniformLocation(shader.program, "uColour");
        gl.checkError("glGetUniformLocation");

        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");

        mvLocation = gl.getUniformLocation(shader.program, "uMV");


        viewLocation = gl.getUniformLocation(shader.program, "uV");

        lightPosLocation = gl.getUniformLocation(shader.program, "uLightPos");
        numLightsLocation = gl.getUniformLocation(shader.program, "uNumLights");

        lightColourLocation = gl.getUniformLocation(shader.program, "uLightColour");
        idLocation = gl.getUniformLocation(shader.program, "uID");
        gl.checkError("glGetAttribLocation");


    }

    /**
     * id is converted to float for uID, so ids above 2^24 lose precision; for example 16777217
     * arrives as 16777216. lightPos and lightColor are sent as numLights three-component values,
     * and numLights itself as an integer.
     */
    public void draw(GL_Wrapper gl, float[] color, float[] mvpMatrix, int id, float[] mvMatrix, float[] viewMatrix, float[] lightPos, float[] lightColor, int numLights) {


        gl.useProgram(shader.program);

        gl.checkError("glUseProgram");
        positionBuffer.setPointer(gl, 0);
        normalBuffer.setPointer(gl, 0);
        gl.setUniform1f(idLocation, (float) id);
        gl.setUniform3fv(lightPosLocation, numLights, lightPos, 0);
        gl.setUniform4fv(colourLocation, 1, color, 0);
        gl.setUniform3fv(lightColourLocation, numLights, lightColor, 0);
        gl.setUniform1i(numLightsLocation, numLights);
        gl.setUniform3fv(lightPosLocation, numLights, lightPos, 0);
        gl.checkError("glUniform4fv");
        gl.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
        gl.setUniformMatrix4(mvLocation, 1, false, mvMatrix, 0);
        gl.setUniformMatrix4(viewLocation, 1, false, viewMatrix, 0);
        gl.checkError("glUniformMatrix4fv");

        gl.drawArrays(gl.TRIANGLES, 0, 6);
        gl.checkError("glDrawArrays");
        positionBuffer.disable(gl);

        gl.checkError("glDisableVertexAttribArray");
    }

}
