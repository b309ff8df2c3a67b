package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class CirclePathShape {
    public ShaderReader shader;
    public String shaderPath = "/common/shaders/circlepath.glsl";

    /* Shader attributes/uniforms */
    private int widthLocation, heightLocation, textureLocation, timeLocation, radiusLocation, colourLocation, angleLocation, centerLocation, mvpLocation;

    /* A quad covering (-1,-1) to (1,1), made of two triangles */
    private float[] vertices = {
        -1f, -1f, 0.0f,     //0
        1f, -1f, 0.0f,   //1
        -1f, 1f, 0.0f,  //3

        -1f, 1f, 0.0f,  //3
        1f, -1f, 0.0f,   //1
        1f, 1f, 0.0f  //2
    };

    private ArrayBuffer vertexBuffer = new ArrayBuffer();

    public void init(GL_Wrapper gl) throws IOException {
        /* load the shaders */
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);

        /* setup our vertices for OpenGL */
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        // Native order is needed for GL to read the floats correctly.
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBufferA = byteBuffer.asFloatBuffer();
        vertexBufferA.put(vertices);
        // Rewinds to the start so the whole array is handed to GL.
        vertexBufferA.position(0);

        // Looked up locally because it is needed only for the buffer setup.
        int vertexLocation = gl.getAttribLocation(shader.program, "aVertex");

        /* Load our Vertex Buffer with our vertices */
        vertexBuffer.initAt(gl, vertexBufferA, vertexLocation, 3, 0);

        /* Store handles to shader attributes */
        textureLocation = gl.getUniformLocation(shader.program, "uTexture");
        timeLocation = gl.getUniformLocation(shader.program, "uTime");
        // Width, height, radius, angle, center and colour locations are fetched but never set in
        // draw.
        widthLocation = gl.getUniformLocation(shader.program, "u_rt_w");
        heightLocation = gl.getUniformLocation(shader.program, "u_rt_h");
        radiusLocation = gl.getUniformLocation(shader.program, "uRadius");
        angleLocation = gl.getUniformLocation(shader.program, "uAngle");
        centerLocation = gl.getUniformLocation(shader.program, "uCenter");
        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        colourLocation = gl.getUniformLocation(shader.program, "uColour");

        /* Check for GL errors */
        gl.checkError("RoundedSquareShape.init");
    }

    public void draw(GL_Wrapper gl, float[] mvpMatrix, int texture) {
        /* Make it the active program at the render cycle */
        gl.useProgram(shader.program);

        /* Refresh the vertex buffers */
        vertexBuffer.setPointer(gl, 0);

        /* Make this the active texture and send it to GPU side */
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        // Pairs with unit 0 selected above; the sampler uniform below must match that unit.
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texture);
        gl.setUniform1i(this.textureLocation,0);

        // Time is fixed at zero, so any time-based animation in the shader stays static.
        gl.setUniform1f(timeLocation, 0f);
        gl.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);

        /* Run execution */
        gl.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, 6);

        /* Disable the vertex array buffer */
        vertexBuffer.disable(gl);

        /* Check for errors */
        gl.checkError("RoundedSquareShape.draw");

    }

    /* Release OpenGL resources */
    public void release(GL_Wrapper gl) {
        /* Delete the array buffer */
        vertexBuffer.delete(gl);

        /* Release the shaders/program */
        shader.release(gl);
    }
}
