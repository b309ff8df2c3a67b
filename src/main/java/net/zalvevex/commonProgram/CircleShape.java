package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

/* Generate a 'fake' sphere (ie a quad viewed from the camera,
 * such that the fragment shader can draw a circle from it). */
public class CircleShape {
    private int positionLocation;
    private int mvpLocation;
    private int timeLocation;

    private int colourLocation;

    public ShaderReader shader;
    public String shaderPath = "/common/shaders/circle.glsl";
    private int program, vertexShader,fragmentShader;

    /* A quad covering (-1,-1) to (1,1), drawn as a triangle strip */
    private float[] vertices = {
            -1f, -1f, 0.0f,
            1f, -1f, 0.0f,
            -1f, 1f, 0.0f,
            1f, 1f, 0.0f
    };

    /* Default colour theme */
    float[] colour = {1.0f, 1.0f, 1.0f, 1.0f};

    ArrayBuffer vertexBuffer = new ArrayBuffer(), spareBuffer = new ArrayBuffer();

    /* Load OpenGL and shaders for rendering */
    public void init(GL_Wrapper gl) throws IOException {
        /* Load the shader */
        shader = new ShaderReader(shaderPath);

         // The shader is compiled here from named sources rather than through compileShaders, so
         // this class owns program and shader handles.
         vertexShader = gl.compileShader(shader.sources.get("circleVertexShader"), GL_Wrapper.GL_VERTEX_SHADER);
        gl.checkVertexShader(vertexShader);

         fragmentShader = gl.compileShader(shader.sources.get("circleFragmentShader"), GL_Wrapper.GL_FRAGMENT_SHADER);
        // The fragment shader goes through the same check as the vertex shader.
        gl.checkVertexShader(fragmentShader);

        gl.checkError("glGetAttribLocation");
        program = gl.createProgram();

        gl.attachShader(program, vertexShader);
        gl.attachShader(program, fragmentShader);

        gl.checkError("glGetAttribLocation");
        // Both shaders must be attached before linking, or the program has no stages.
        gl.linkProgram(program);
        gl.isProgramCompiled(program);

        gl.checkError("glGetAttribLocation");

        /* Add the coordinates to the buffer */
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBufferA = byteBuffer.asFloatBuffer();
        vertexBufferA.put(vertices);
        // Rewinds so GL reads the quad from its first vertex.
        vertexBufferA.position(0);

        /* Associate shader variables to easy-to-remember names */
        this.positionLocation = gl.getAttribLocation(program, "aPosition");
        vertexBuffer.initAt(gl, vertexBufferA, this.positionLocation, 3, 0);

        gl.checkError("glGetAttribLocation");
        this.mvpLocation = gl.getUniformLocation(program, "uMVP");
        this.timeLocation = gl.getUniformLocation(program, "uTime");
        this.colourLocation = gl.getUniformLocation(program, "uColour");

        gl.checkError("glGetAttribLocation");
        gl.checkError("TestSphereScene - init");
    }

    /* Do the rendering of this shape */
    public void draw(GL_Wrapper gl, float[] mvpMatrix, float time, float[] colourMatrix) {
        /* Make it the active program at the render cycle */
        gl.useProgram(this.program);

        gl.checkError("glUseProgram");
        /* Refresh the vertex buffers */
        vertexBuffer.setPointer(gl, 0);

        gl.checkError("circle.draw1");
        /* Send onto the GPU, current time, colour and mvp */
        gl.setUniform1f(this.timeLocation, time);

        // Sends three components, so only the first three floats of colourMatrix are used.
        gl.setUniform3fv(this.colourLocation, 1, colourMatrix, 0);
        gl.setUniformMatrix4(this.mvpLocation, 1, false, mvpMatrix, 0);

        gl.checkError("circle.draw2");

        /* Ensure depth tests are disabled so we can draw on top of other scenes */
        gl.disable(GL_Wrapper.GL_DEPTH_TEST);

        /* Run execution */
        gl.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);

        /* Disable the vertex array buffer */
        vertexBuffer.disable(gl);
        gl.checkError("glDisableVertexAttribArray");
    }

    /* Release OpenGL/shader resources */
    public void release(GL_Wrapper gl) {
        /* Free up resources */
        gl.useProgram(0);
        // Shaders are detached before deletion and the program deleted last, so handles are not
        // used after they are freed.
        gl.detachShader(this.program, this.vertexShader);
        gl.detachShader(this.program, this.fragmentShader);

        gl.deleteShader(this.vertexShader);
        gl.deleteShader(this.fragmentShader);
        gl.deleteProgram(this.program);
        shader.release(gl);
        vertexBuffer.delete(gl);
    }
}
