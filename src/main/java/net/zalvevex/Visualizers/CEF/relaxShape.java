/*
 * Compiles the relax shader and prepares a quad spanning clip space for it. load must run once a
 * GL context is available: it builds the program, uploads four corner vertices to a GPU buffer and
 * looks up the vertex attribute and six uniform locations by name.
 */
package net.zalvevex.Visualizers.CEF;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class relaxShape {

    public ShaderReader shader;
    public String shaderPath = "/common/shaders/cef/relax.glsl";

    private int vertexLocation;

    private int mvpLocation;
    private int textureLocation;
    private int coloursLocation;
    private int modsLocation;
    private int sizeXLocation;
    private int sizeYLocation;

    // full-screen quad, drawn as a triangle strip
    private float vertices[] = {
            -1.0f,-1.0f, 0.0f ,
            1.0f,-1.0f,0.0f,
            -1.0f,1.0f,0.0f,
            1.0f,1.0f,0.0f,
    };
    float colour[] = {1.0f, 1.0f, 1.0f, 1.0f};
    ArrayBuffer vertexBuffer = new ArrayBuffer();
    ArrayBuffer spareBuffer = new ArrayBuffer();


    /**
     * Throws IOException from reading the shader source, before any GPU buffer is created.
     */
    public void load(GL_Wrapper gl_wrapper) throws IOException
    {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl_wrapper);

        // Twelve floats at 4 bytes each need 48 bytes; native order lets GL read the values in the
        // platform layout.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        // The position is rewound after this put, which leaves it at 12, so the vertices are read
        // from the start.
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);

        vertexLocation = gl_wrapper.getAttribLocation(shader.program, "aVertex");
        // Links the buffer to aVertex with three components per vertex.
        this.vertexBuffer.initAt(gl_wrapper, vertexBuffer, vertexLocation, 3, 0);

        // GL answers -1 for a uniform the linked program does not use, and writes to -1 have no
        // effect.
        mvpLocation = gl_wrapper.getUniformLocation(shader.program, "uMVP");
        textureLocation = gl_wrapper.getUniformLocation(shader.program, "uTexture");
        coloursLocation = gl_wrapper.getUniformLocation(shader.program, "uColours");
        modsLocation = gl_wrapper.getUniformLocation(shader.program, "uMods");
        sizeXLocation = gl_wrapper.getUniformLocation(shader.program, "uSizeX");
        sizeYLocation = gl_wrapper.getUniformLocation(shader.program, "uSizeY");


        gl_wrapper.checkGlError("glGetAttribLocation");
        gl_wrapper.checkGlError("TestSphereScene - init");

    }

}
