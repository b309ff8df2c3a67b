/*
 * Draws a series of float levels as one GL line strip through the program loaded from shaderPath,
 * with a colour, a matrix and a y range as uniforms. init compiles and links the program, caches
 * uniform locations and allocates a direct buffer. draw then hands a range of the caller's array
 * to the shader as a one-float vertex attribute and draws count vertices. The buffer from init is
 * replaced on the first draw by a view over the caller's array, so vertexCapacity does not limit
 * count after that. init is still required, because draw touches floatBuffer and the program
 * first.
 */
package net.zalvevex.graph;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class ColouredGraphShape {

    ByteBuffer byteBuffer;
    FloatBuffer floatBuffer;
    int minYLocation;
    int maxYLocation;
    int colourLocation;
    private int program;
    private int mvpLocation;
    private int elementsLocation;
    ShaderReader shaderReader = new ShaderReader();
    public String shaderPath = "/common/shaders/colouredgraph.glsl";
    private double createdTime = System.currentTimeMillis();
    ArrayBuffer arrayBuffer = new ArrayBuffer();

    /**
     * Initial upload size in floats; init sets it from its argument.
     */
    public int vertexCapacity = 2048;

    public void release(GL_Wrapper gl) {

        // The program is unbound before deletion.
        gl.useProgram(0);
        gl.deleteProgram(program);

    }

    public void init(GL_Wrapper gl, int vertexCapacity) throws IOException {

        // Sources are read under the keys vertexShader and fragmentShader.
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
        // Prints the attribute location; GL reports -1 when no active attribute has that name.
        System.out.println(positionLocation);

        this.vertexCapacity = vertexCapacity;
        // Four bytes per float, in native byte order, as GL expects.
        byteBuffer = ByteBuffer.allocateDirect(vertexCapacity * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        floatBuffer = byteBuffer.asFloatBuffer();
        FloatBuffer.allocate(vertexCapacity);

        gl.checkGlError("glUseProgram");
    }

    public void draw(GL_Wrapper glUnused, float[] levels, float[] mvp, float minY, float maxY,
                     float[] colour) {
        // Whole array: start 0, count levels.length.
        draw(glUnused, levels, mvp, minY, maxY, colour, 0, levels.length);
    }

    public void draw(GL_Wrapper gl, float[] levels, float[] mvp, float minY, float maxY,
                     float[] colour, int start, int count) {

        gl.useProgram(program);
        gl.checkGlError("glUseProgram");

        // Needs the buffer from init; before init this line throws NullPointerException.
        floatBuffer.position(0);
        // wrap shares the caller's array with no copy; slice makes levels[start] its index 0 and
        // count its limit. The buffer is heap-backed, not direct.
        floatBuffer = FloatBuffer.wrap(levels, start, count).slice();
        // The slice already starts at position 0. start + count must stay within levels, or wrap
        // throws IndexOutOfBoundsException.
        floatBuffer.position(0);

        gl.checkGlError("glUseProgram");
        // One float per vertex: each level becomes one aPosition value.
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
        // Index of the last element, for example 1023 when 1024 levels are drawn.
        gl.uniform1i(elementsLocation, count - 1);
        gl.uniform1f(minYLocation, minY);
        gl.uniform1f(maxYLocation, maxY);
        // count vertices joined in order; fewer than two draw no segment.
        gl.drawArrays(GL_Wrapper.GL_LINE_STRIP, 0, count);
        gl.checkGlError("glUseProgram");

    }

}
