/*
 * Draws a flat square with an OpenGL ES 3.00 program that writes a colour given by the caller to
 * its first colour output and a scaled numeric id to its second. init compiles and links the
 * shaders, uploads six corner positions through an ArrayBuffer and caches the uniform locations.
 * draw must come after init, because it uses those handles to set the colour, matrix and id
 * uniforms and then issue the draw.
 */
package net.zalvevex.commonProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;

public class SquareShape {

    private int program;
    private int vertexShader;
    private int fragmentShader;
    private int positionAttrib;
    private int colourUniform;
    private int mvpUniform;
    private int idUniform;
    /**
     * Two triangles cover -1..1 in x and y at z = 0, with three floats per corner, so draw's count
     * is vertices.length / 3 = 18 / 3 = 6.
     */
    private float vertices[] = {
            -1f, -1f, 0f,
            1f, -1f, 0f,
            -1f, 1f, 0f,
            -1f, 1f, 0f,
            1f, -1f, 0f,
            1f, 1f, 0f,
    };
    private ArrayBuffer vertexBuffer = new ArrayBuffer();

    public void init(GL_Wrapper gl) {
        vertexShader = gl.compileShader(
                "#version 300 es \n" +
                        "precision highp float; \n" +
                        "uniform mat4 uMVP; \n" +
                        "in vec4 aPosition; \n" +
                        "void main(void) \n" +
                        "{ \n" +
                        "  gl_Position = uMVP * aPosition; \n" +
                        "} ",
                GL_Wrapper.GL_VERTEX_SHADER
        );
        gl.checkVertexShader(vertexShader);

        // attach0 and attach1 sit at output locations 0 and 1, so the id value is stored only
        // where the bound framebuffer has a second colour buffer as a draw buffer.
        fragmentShader = gl.compileShader(
                "#version 300 es \n" +
                        "precision mediump float; \n" +
                        "layout (location = 0) out vec4 attach0; layout (location = 1) out vec4 attach1; " +
                        "uniform vec4 uColour; \n" +
                        "uniform float uID; " +
                        "void main (void) \n" +
                        "{ \n" +
                        "  attach0 = uColour; " +
                        "  attach1 = vec4(uID/65537.0, 0, 0, 1); " +
                        "} ",
                GL_Wrapper.GL_FRAGMENT_SHADER
        );
        gl.checkVertexShader(fragmentShader);

        program = gl.createProgram();
        gl.attachShader(program, vertexShader);
        gl.attachShader(program, fragmentShader);
        gl.linkProgram(program);

        // Get a linear block of native memory
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        // Use the device hardware's native byte order
        vbb.order(ByteOrder.nativeOrder());
        // Create a floating point buffer from the ByteBuffer
        FloatBuffer vertexDataBuffer = vbb.asFloatBuffer();
        // Add the coordinates to the FloatBuffer
        vertexDataBuffer.put(vertices);
        // Set the buffer to read the first coordinate
        vertexDataBuffer.position(0);

        int attribPosition = gl.getAttribLocation(program, "aPosition");
        // The 3 matches the x, y, z triples in vertices, and the location comes from the linked
        // program, so this call must follow linkProgram.
        vertexBuffer.initAt(gl, vertexDataBuffer, attribPosition, 3, 0);


        // get handles to vertex shader's aPosition member
        positionAttrib = gl.getAttribLocation(program, "aPosition");
        gl.checkError("glGetAttribLocation");

        // get handles to fragment shader's uColour member
        colourUniform = gl.getUniformLocation(program, "uColour");
        gl.checkError("glGetUniformLocation");

        // get handle for the MVP matrix
        mvpUniform = gl.getUniformLocation(program, "uMVP");

        // get handle for the id
        idUniform = gl.getUniformLocation(program, "uID");

        gl.checkError("glGetAttribLocation");
    }


    /**
     * colour must hold four floats and mvp sixteen in column-major order, since the matrix is
     * uploaded with transpose false.
     */
    public void draw(GL_Wrapper gl, float[] colour, float[] mvp, int id) {

        // The program must be current before the uniform calls below, because glUniform writes
        // into the program in use.
        gl.useProgram(program);
        gl.checkError("glUseProgram");

        vertexBuffer.setPointer(gl, 0);
        // The int id widens to float, which stays exact up to 16777216.
        gl.setUniform1f(idUniform, id);
        gl.setUniform4fv(colourUniform, 1, colour, 0);
        gl.checkError("glUniform4fv");

        gl.setUniformMatrix4(mvpUniform, 1, false, mvp, 0);
        gl.checkError("glUniformMatrix4fv");

        // Enable blending for the prim
        gl.enable(GL_Wrapper.GL_BLEND);

        // Draw
        gl.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, vertices.length / 3);
        // GL_BLEND, enabled above, is not switched off here, so it stays on for later draws, and
        // the blend function is whatever the context already holds.
        gl.checkError("glDrawArrays");

        // This undoes the vertex setup that setPointer made at the start of draw.
        vertexBuffer.disable(gl);
        gl.checkError("glDisableVertexAttribArray");
    }
}
