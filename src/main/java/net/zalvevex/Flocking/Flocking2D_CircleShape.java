/*
 * Draws each particle as an alpha-blended quad by instanced rendering, reading per-instance data
 * directly from the storage buffers that Flocking2D_GroupBuffer creates. init compiles and links
 * two shader sources read from one file, uploads a four-corner quad, and records one vertex array.
 * In it, attribute 0 walks the quad, while attributes 1 to 5 advance once per instance through the
 * particle and slot buffers. Because init reads GroupBuffer's static buffer ids and strides,
 * createBuffers must have run before it. draw binds that vertex array, sets the matrix and time
 * uniforms, and issues a single instanced call.
 */
package net.zalvevex.Flocking;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Flocking2D_CircleShape {
    public ShaderReader shaderReader;
    private int vertexShader;
    private int fragmentShader;

    IntBuffer vertexArrayIds;
    private int program;
    private int positionLocation;
    private int mvpLocation;
    private int maskColourLocation;
    private int colourLocation;
    private int elapsedTimeLocation;

    /**
     * ShaderReader's sources map is keyed by name; init looks up the vertex and fragment sources
     * from this one path under two keys.
     */
    public String shaderPath = "/specific/shaders/groupcircle.glsl";

    /**
     * Corners in triangle-strip order: (-1,-1), (1,-1), (-1,1), (1,1) form two triangles covering
     * the square from -1 to 1 in x and y, with z 0.
     */
    private float quadVertices[] = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };

    float[] colour = {1.0f,1.0f,1.0f,1.0f};
    ArrayBuffer positionBuffer = new ArrayBuffer();

    ArrayBuffer maskBuffer = new ArrayBuffer();


    public void init(GL_Wrapper gl) throws IOException {
        shaderReader = new ShaderReader(shaderPath);

        vertexShader = gl.compileShader(shaderReader.sources.get("groupCircleVertexShader"), GL_Wrapper.GL_VERTEX_SHADER);
        gl.checkVertexShader(vertexShader);

        fragmentShader = gl.compileShader(shaderReader.sources.get("groupCircleFragmentShader"), GL_Wrapper.GL_FRAGMENT_SHADER);
        gl.checkVertexShader(fragmentShader);

        program = gl.createProgram();
        gl.attachShader(program, vertexShader);
        gl.attachShader(program, fragmentShader);
        gl.linkProgram(program);
        gl.isProgramCompiled(program);

        // Runs after linking because createPositionBuffer looks up aPosition in the linked
        // program.
        createPositionBuffer(gl);

        positionLocation = gl.getAttribLocation(program, "aPosition");
        gl.checkError("glGetAttribLocation");
        colourLocation = gl.getUniformLocation(program, "uColour");
        gl.checkError("glGetUniformLocation");

        mvpLocation = gl.getUniformLocation(program,"uMVP");
        gl.checkError("glGetAttribLocation");

        maskColourLocation = gl.getUniformLocation(program,"uMaskColour");
        elapsedTimeLocation = gl.getUniformLocation(program,"uElapsedTime");
        gl.checkError("glGetAttribLocation");

        vertexArrayIds = IntBuffer.allocate(1);
        gl.genVertexArrays(1,vertexArrayIds);
        gl.checkError("TestSphereScene - init");
        gl.bindVertexArray(vertexArrayIds.get(0));

        // Attribute 0 reads three tightly packed floats per vertex from the quad buffer.
        gl.bindBuffer(gl.ARRAY_BUFFER,positionBuffer.bufferId);
        gl.vertexAttribPointer(0, 3, gl.FLOAT_TYPE, false, 0, 0);
        gl.checkError("TestSphereScene - init");

        // Per-particle attributes step through records of particleStride (96) bytes. Attribute 1
        // starts at byte 64, float 16, where createBuffers puts a random x and y in [-200,200)
        // followed by 0. Attribute 2 at byte 16 reads floats 4 to 6, three random values in [0,1).
        gl.bindBuffer(gl.ARRAY_BUFFER, Flocking2D_GroupBuffer.particleBufferIds.get(0));
        gl.vertexAttribPointer(1, 3, gl.FLOAT_TYPE, false, Flocking2D_GroupBuffer.particleStride, 4*16);
        gl.vertexAttribPointer(2, 3, gl.FLOAT_TYPE, false, Flocking2D_GroupBuffer.particleStride, 4*4);
        // Attribute 5 takes float 23, the last padding float, which createBuffers sets to 0.
        gl.vertexAttribPointer(5, 1, gl.FLOAT_TYPE, false, Flocking2D_GroupBuffer.particleStride, 4*23);


        gl.bindBuffer(gl.ARRAY_BUFFER, Flocking2D_GroupBuffer.slotBufferIds.get(0));
        // Slot records are slotStride (32) bytes long; attributes 3 and 4 read ints 2 and 3 of
        // each record as integers, which createBuffers sets to 11 and 3.
        gl.vertexAttribIntPointer(3, 1, gl.INT_TYPE, Flocking2D_GroupBuffer.slotStride, 4*2);
        gl.vertexAttribIntPointer(4, 1, gl.INT_TYPE, Flocking2D_GroupBuffer.slotStride, 4*3);

        // A divisor of 1 advances attributes 1 to 5 once per instance, so every instance draws the
        // same quad with one particle's data, while attribute 0 keeps the per-vertex rate.
        gl.setVertexAttribDivisor(1,1);
        gl.setVertexAttribDivisor(2,1);
        gl.setVertexAttribDivisor(3,1);
        gl.setVertexAttribDivisor(4,1);
        gl.setVertexAttribDivisor(5,1);

        gl.enableVertexAttribArray(0);
        gl.enableVertexAttribArray(1);
        gl.enableVertexAttribArray(2);
        gl.enableVertexAttribArray(3);
        gl.enableVertexAttribArray(4);
        gl.enableVertexAttribArray(5);

        gl.checkError("TestSphereScene - init");

    }

    public void draw(GL_Wrapper gl, float[] mvpMatrix, float elapsedTime) {
        gl.useProgram(program);
        gl.checkError("glUseProgram");

        gl.bindVertexArray(vertexArrayIds.get(0));
        gl.checkError("glUniformMatrix4fv");

        // The matrix is uploaded on every draw, untransposed, read from mvpMatrix starting at
        // index 0.
        gl.setUniformMatrix4(mvpLocation,1,false,mvpMatrix,0);
        gl.checkError("glUniformMatrix4fv");

        gl.setUniform1f(elapsedTimeLocation, elapsedTime);

        // 3042 = GL_BLEND, 770/771 = GL_SRC_ALPHA/GL_ONE_MINUS_SRC_ALPHA
        gl.enable(GL_Wrapper.GL_BLEND);
        gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA,GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
        // Four strip vertices per instance and particleCount instances, e.g. 16 quads with the
        // default count.
        gl.drawArraysInstanced(gl.TRIANGLE_STRIP,0,4, Flocking2D_GroupBuffer.particleCount);

        // Unbinding the vertex array keeps later buffer and attribute calls from altering the
        // state recorded in init.
        gl.bindVertexArray(0);

        gl.checkError("glDisableVertexAttribArray");
    }

    public void createPositionBuffer(GL_Wrapper gl){
        // Twelve floats at four bytes each give a 48-byte direct buffer in native byte order.
        ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(quadVertices);
        // Rewinding after the puts lets initAt read the quad from its first float.
        fb.position(0);

        positionLocation = gl.getAttribLocation(program, "aPosition");
        positionBuffer.initAt(gl,fb, positionLocation, 3, 0);

    }




}
