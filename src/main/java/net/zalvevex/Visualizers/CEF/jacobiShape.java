/*
 * Renders one full-viewport pass with the jacobi shader program, sampling a single texture. load
 * compiles the program, puts the four quad corners on the GPU and looks up the attribute and
 * uniform locations; draw reads those locations, so load must run first. draw then binds the
 * texture, sets the matrix and two integer sizes, and blends the quad over the current
 * framebuffer. release frees the program and vertex data, after which draw must not be called.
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

public class jacobiShape {

    public ShaderReader shader;
    public String shaderPath = "/common/shaders/cef/jacobi.glsl";

    private int vertexLocation;
    private int mvpLocation;
    private int stLocation;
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
    /**
     * GPU-side copy of the quad, filled by initAt in load and then used by draw and release.
     */
    ArrayBuffer vertexBuffer = new ArrayBuffer();
    ArrayBuffer spareBuffer = new ArrayBuffer();


    public void load(GL_Wrapper gl_wrapper) throws IOException
    {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl_wrapper);

        // Four vertices of three floats make 12 floats, which is 48 bytes; direct storage in
        // native byte order lets GL read the floats in the platform's own layout.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        // put leaves the position at 12, so the buffer is rewound to 0 before it is read from the
        // first vertex.
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);

        vertexLocation = gl_wrapper.getAttribLocation(shader.program, "aVertex");
        // The 3 matches the x, y, z floats stored for each vertex.
        this.vertexBuffer.initAt(gl_wrapper, vertexBuffer, vertexLocation, 3, 0);

        // GL returns -1 for a name the linked program does not use, and later uniform writes to -1
        // are ignored instead of raising an error.
        mvpLocation = gl_wrapper.getUniformLocation(shader.program, "uMVP");
        stLocation = gl_wrapper.getUniformLocation(shader.program, "uST");
        sizeXLocation = gl_wrapper.getUniformLocation(shader.program, "uSizeX");
        sizeYLocation = gl_wrapper.getUniformLocation(shader.program, "uSizeY");


        gl_wrapper.checkGlError("glGetAttribLocation");
        gl_wrapper.checkGlError("TestSphereScene - init");

    }



    public void draw(GL_Wrapper gl_wrapper, float[] mvp, int textureST, int sizeX, int sizeY)
    {
        // The program has to be current before the uniform calls below, because GL applies uniform
        // values to the program in use.
        gl_wrapper.useProgram(shader.program);
        gl_wrapper.checkGlError("glUseProgram");

        vertexBuffer.setPointer(gl_wrapper,0);
        gl_wrapper.checkGlError("circle.draw1");

        gl_wrapper.activeTexture(GL_Wrapper.TEXTURE0);
        // The texture goes on unit 0, and the sampler uniform receives that unit index 0, not the
        // texture handle.
        gl_wrapper.bindTexture(GL_Wrapper.TEXTURE_2D, textureST);
        gl_wrapper.uniform1i(stLocation, 0);


        // One column-major 4x4 matrix is read from mvp[0] to mvp[15]; an identity matrix leaves
        // the quad exactly covering the viewport.
        gl_wrapper.uniformMatrix4fv(mvpLocation, 1, false, mvp, 0);
        gl_wrapper.uniform1i(sizeXLocation, sizeX);
        gl_wrapper.uniform1i(sizeYLocation, sizeY);


        gl_wrapper.checkGlError("circle.draw2");
        gl_wrapper.disable(GL_Wrapper.DEPTH_TEST);
        gl_wrapper.enable(GL_Wrapper.BLEND);
        // Output is source * alpha + destination * (1 - alpha), so a fragment with alpha 0.25
        // keeps 75% of the existing colour.
        gl_wrapper.blendFunc(GL_Wrapper.SRC_ALPHA, GL_Wrapper.ONE_MINUS_SRC_ALPHA);
        // The four strip vertices form triangles (0,1,2) and (1,2,3), which together fill the
        // square from -1 to 1; depth testing stays off and blending on after return.
        gl_wrapper.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);

        vertexBuffer.disable(gl_wrapper);
        gl_wrapper.checkGlError("glDisableVertexAttribArray");
    }

    public void release(GL_Wrapper gl_wrapper)
    {
        // Unbinding first means the program is no longer current when the shader releases it.
        gl_wrapper.useProgram(0);
        shader.release(gl_wrapper);
        vertexBuffer.delete(gl_wrapper);
    }
}
