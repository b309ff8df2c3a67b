/*
 * Draws a flat square spanning -1 to 1 in x and y with a shader program read from a combined
 * shader file, passing a transform matrix, an elapsed time and an RGBA colour as uniforms.
 * initialise must run once with a current GL context before any draw, because it compiles and
 * links the program and uploads the square to the vertex buffer. release frees both shaders and
 * that buffer.
 */
package net.zalvevex.Flocking;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class CircleShape {
    public String shaderPath = "/common/shaders/flockinggame.glsl";
    public ShaderReader shaderReader;

    private int program;
    private int vertexShader;
    private int fragmentShader;

    private int positionLocation;
    private int mvpLocation;
    private int colourLocation;
    private int timeLocation;

    /**
     * Four corners of three floats each, ordered as a triangle strip needs to cover the square
     * with two triangles: (-1,-1), (1,-1), (-1,1), (1,1).
     */
    private float[] vertices = new float[]{-1f, -1f, 0f, 1f, -1f, 0f, -1f, 1f, 0f, 1f, 1f, 0f,};

    float[] colour = new float[]{1.0f, 1.0f, 1.0f, 1.0f};

    ArrayBuffer vertexBuffer = new ArrayBuffer();
    ArrayBuffer spareBuffer = new ArrayBuffer();

    /**
     * Checks each compiled stage and the linked program before looking up the attribute and
     * uniform locations that draw relies on.
     */
    public void initialise(GL_Wrapper gl) throws IOException {
        shaderReader = new ShaderReader(shaderPath);

        // Compile Shaders
        vertexShader = gl.loadShader(shaderReader.sources.get("circleVertexShader"), GL_Wrapper.GL_VERTEX_SHADER);
        gl.checkShader(vertexShader);

        fragmentShader = gl.loadShader(shaderReader.sources.get("circleFragmentShader"), GL_Wrapper.GL_FRAGMENT_SHADER);
        gl.checkShader(fragmentShader);

        program = gl.createProgram();
        gl.attachShader(program, vertexShader);
        gl.attachShader(program, fragmentShader);
        gl.linkProgram(program);
        gl.checkProgramLinked(program);


        // Bytes per float, so the 12 vertex floats need a 48-byte buffer.
        int floatSize = 4;

        FloatBuffer floatBuffer;
        // A direct buffer in native byte order lets GL read the floats straight from native
        // memory.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * floatSize);
        byteBuffer.order(ByteOrder.nativeOrder());
        floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(vertices);
        // put advanced the position to 12; rewinding to 0 makes the upload start at the first
        // vertex.
        floatBuffer.position(0);
        positionLocation = gl.getAttribLocation(program, "aPosition");
        // Three floats per vertex feed the aPosition attribute.
        vertexBuffer.initAt(gl, floatBuffer, positionLocation, 3, 0);

        mvpLocation = gl.getUniformLocation(program, "uMVP");
        timeLocation = gl.getUniformLocation(program, "uTime");
        colourLocation = gl.getUniformLocation(program, "uColour");
        gl.checkGlError("glGetAttribLocation");
        gl.checkGlError("TestSphereScene - init");

    }


    /**
     * The colour array must hold at least four floats, since one vec4 is read from offset 0; the
     * four strip vertices give two triangles.
     */
    public void draw(GL_Wrapper gl, float[] mvpMatrix, float elapsed, float[] colour) {
        gl.useProgram(program);
        gl.checkGlError("glUseProgram");

        vertexBuffer.bind(gl, 0);

        gl.checkGlError("circle.draw1");
        gl.uniform1f(timeLocation, elapsed);
        gl.uniform4fv(colourLocation, 1, colour, 0);
        gl.uniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        gl.checkGlError("circle.draw2");


        // Depth testing is turned off so the square is never hidden by earlier geometry, and it
        // stays off after this call returns.
        gl.disable(GL_Wrapper.GL_DEPTH_TEST);
        gl.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);

        vertexBuffer.disable(gl);

        gl.checkGlError("glDisableVertexAttribArray");

    }

    public void release(GL_Wrapper gl) {
        gl.useProgram(0);
        gl.detachShader(program, vertexShader);
        gl.detachShader(program, fragmentShader);
        gl.deleteShader(vertexShader);
        gl.deleteShader(fragmentShader);

        vertexBuffer.delete(gl);
    }
}
