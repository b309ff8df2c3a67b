/*
 * Draws a series of float levels as one GL line strip, like CircularGraphShape but with the
 * circulargraph2.glsl shader. init builds and links the program, caches uniform locations and
 * allocates a direct buffer sized by vertexCapacity. Each draw copies the requested range of
 * levels into that buffer, binds it as a one-float-per-vertex attribute, sets colour, matrix, last
 * index and the y range, then draws. Call init before draw, since draw uses the buffer and program
 * it creates; release deletes the program.
 */
package net.zalvevex.graph;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class CircularGraphShape2 {

    ByteBuffer byteBuffer;
    FloatBuffer floatBuffer;
    int minYLocation;
    int maxYLocation;
    int colourLocation;
    private int program;
    private int mvpLocation;
    private int elementsLocation;
    ShaderReader shaderReader = new ShaderReader();
    public String shaderPath = "/common/shaders/circulargraph2.glsl";
    private double createdTime = System.currentTimeMillis();
    ArrayBuffer arrayBuffer = new ArrayBuffer();

    /**
     * Capacity of the upload buffer in floats; init overwrites it with its argument.
     */
    public int vertexCapacity = 2048;

    public void release(GL_Wrapper gl) {

        // Unbinding comes first so the program is not current when it is deleted.
        gl.useProgram(0);
        gl.deleteProgram(program);

    }

    public void init(GL_Wrapper gl, int vertexCapacity) throws IOException {

        // Sources come from this file under the keys vertexShader and fragmentShader.
        shaderReader = new ShaderReader(shaderPath);

        int vertexShader = gl.loadShader(shaderReader.sources.get("vertexShader"), GL_Wrapper.VERTEX_SHADER);
        gl.checkShader(vertexShader);
        int fragmentShader = gl.loadShader(shaderReader.sources.get("fragmentShader"), GL_Wrapper.FRAGMENT_SHADER);
        gl.checkShader(fragmentShader);

        program = gl.createProgram();
        gl.attachShader(program, vertexShader);
        gl.attachShader(program, fragmentShader);

         gl.linkProgram(program);
        gl.linkProgram(program);

        mvpLocation = gl.getUniformLocation(program, "uMVP");
        elementsLocation = gl.getUniformLocation(program, "uElements");
        minYLocation = gl.getUniformLocation(program, "uMinY");
        maxYLocation = gl.getUniformLocation(program, "uMaxY");
        colourLocation = gl.getUniformLocation(program, "uColour");
        int positionLocation = gl.getAttribLocation(program, "aFirst");
        // Prints the attribute location, which GL reports as -1 for a name that is not an active
        // attribute.
        System.out.println(positionLocation);

        this.vertexCapacity = vertexCapacity;
        // Four bytes per float; draw fails with BufferOverflowException when count exceeds this
        // capacity.
        byteBuffer = ByteBuffer.allocateDirect(vertexCapacity * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        floatBuffer = byteBuffer.asFloatBuffer();
        FloatBuffer.allocate(vertexCapacity);

        gl.checkGlError("glUseProgram");
    }

    public void draw(GL_Wrapper glUnused, float[] levels, float[] mvp, float minY, float maxY,
                     float[] colour) {
        // Uses every level: start 0, count levels.length.
        draw(glUnused, levels, mvp, minY, maxY, colour, 0, levels.length);
    }

    public void draw(GL_Wrapper gl, float[] levels, float[] mvp, float minY, float maxY,
                     float[] colour, int start, int count) {

        gl.useProgram(program);
        gl.checkGlError("glUseProgram");

        // Starting at 0 overwrites the previous frame's data; the second reset points the
        // attribute at the first value. Leftover values beyond count stay in the buffer but are
        // not drawn.
        floatBuffer.position(0);
        // Throws IndexOutOfBoundsException when start + count runs past the end of levels.
        floatBuffer.put(levels, start, count);
        floatBuffer.position(0);

        gl.checkGlError("glUseProgram");
        // One component per vertex: each level is one aPosition value.
        arrayBuffer.setAttribute(gl, program, "aPosition", floatBuffer, 1, 0);
        gl.checkGlError("glUseProgram");

        gl.checkGlError("glUseProgram");
        arrayBuffer.bind(gl, 0);
        gl.checkGlError("glUseProgram");

        gl.checkGlError("glUseProgram");

        mvpLocation = gl.getUniformLocation(program, "uMVP");
        gl.uniform3fv(colourLocation, 1, colour, 0);
        gl.checkGlError("glUseProgram");
        gl.uniformMatrix4fv(mvpLocation, 1, false, mvp, 0);
        gl.checkGlError("glUseProgram");
        // Sends count - 1, the last valid index; 512 levels give 511.
        gl.uniform1i(elementsLocation, count - 1);
        gl.uniform1f(minYLocation, minY);
        gl.uniform1f(maxYLocation, maxY);
        // Draws count vertices as a connected strip; below two there is no segment.
        gl.drawArrays(GL_Wrapper.GL_LINE_STRIP, 0, count);
        gl.checkGlError("glUseProgram");

    }


}
