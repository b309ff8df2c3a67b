package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

/* Draws a textured quad with the circle spinner shader */
public class CircleSpinnerShape {
    public ShaderReader shader;
    public String shaderPath = "/common/shaders/circlespinner.glsl";

    /* Shader attributes/uniforms */
    private int widthLocation, heightLocation, textureLocation, timeLocation, radiusLocation, colourLocation, speedLocation, angleLocation, centerLocation, mvpLocation;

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

    /* Initialize OpenGL components */
    public void init(GL_Wrapper gl) throws IOException {
        /* load the shaders */
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);

        /* load vertices into array buffer */
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        // GL needs the floats in native byte order.
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBufferA = byteBuffer.asFloatBuffer();
        vertexBufferA.put(vertices);
        // Rewinds so the buffer is read from the first vertex.
        vertexBufferA.position(0);
        int vertexLocation = gl.getAttribLocation(shader.program, "aVertex");
        // Three floats per vertex, matching the vertices array.
        vertexBuffer.initAt(gl, vertexBufferA, vertexLocation, 3, 0);

        /* Store handles to shader attributes/uniforms */
        textureLocation = gl.getUniformLocation(shader.program, "uTexture");
        timeLocation = gl.getUniformLocation(shader.program, "uTime");
        widthLocation = gl.getUniformLocation(shader.program, "u_rt_w");
        heightLocation = gl.getUniformLocation(shader.program, "u_rt_h");
        radiusLocation = gl.getUniformLocation(shader.program, "uRadius");
        angleLocation = gl.getUniformLocation(shader.program, "uAngle");
        centerLocation = gl.getUniformLocation(shader.program, "uCenter");
        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        colourLocation = gl.getUniformLocation(shader.program, "uColour");
        // Only texture, center, speed, time and mvp are set in draw; other locations stay unset.
        speedLocation = gl.getUniformLocation(shader.program, "uSpeed");

        gl.checkError("RoundedSquareShape.init");
    }

    /* Perform rendering */
    public void draw(GL_Wrapper gl, float[] mvpMatrix, int texture, float[] _center, float rot) {
        /* Make it the active program at the render cycle */
        gl.useProgram(shader.program);

        /* Refresh the vertex buffers */
        vertexBuffer.setPointer(gl, 0);

        /* Make this the active texture and send it to GPU side */
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texture);
        gl.setUniform1i(this.textureLocation, 0);

        // _center must hold at least two floats.
        gl.setUniform2fv(this.centerLocation, 1, _center, 0);
        // The rotation argument is fed to the uSpeed uniform.
        gl.setUniform1f(speedLocation, rot);

        /* Set remaining uniform values */
        gl.setUniform1f(timeLocation, 0f);
        gl.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);

        /* Run execution */
        gl.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, 6);

        /* Disable the vertex array buffer */
        vertexBuffer.disable(gl);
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
