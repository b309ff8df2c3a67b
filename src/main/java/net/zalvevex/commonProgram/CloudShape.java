/*
 * Renders one cloud as a quad through a shader loaded from shaderPath. init compiles the shader,
 * uploads the four vertices to vertexBuffer and caches the uniform locations; draw selects the
 * program, pushes time, colour, edgeness, alpha, the MVP matrix and a Clouds.Cloud's fields, then
 * draws a triangle strip. init must run before draw and release, since both read what it sets.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.Visualizers.Clouds;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class CloudShape {
    /**
     * Null until init runs, so calling draw or release before init throws a NullPointerException.
     */
    public ShaderReader shader;
    /**
     * Read only in init, so a change made afterwards takes effect at the next init.
     */
    public String shaderPath = "/common/shaders/cloud.glsl";

    /* Uniform and attribute handles */
    int mvpLocation, edgenessLocation, alphaLocation, perlinAdd1Location, perlinAdd2Location, perlinAdd3Location, perlinMult1Location, perlinMult2Location, perlinMult3Location, solidityLocation;

    /* Setup a scene (just a quad, drawn as a triangle strip) */
    private float[] vertices = {
            -1f, -1f, 0.0f,
            1f, -1f, 0.0f,
            -1f, 1f, 0.0f,
            1f, 1f, 0.0f
    };

    private int colourLocation;
    private int timeLocation;
    ArrayBuffer vertexBuffer = new ArrayBuffer();

    /* Load OpenGL component */
    public void init(GL_Wrapper gl) throws IOException {
        /* Load the shader and compile it */
        shader = new ShaderReader(shaderPath);
        gl.checkError("glGetAttribLocation");
        // Compiling must come before the attribute and uniform lookups below, which all read
        // shader.program.
        shader.compileShaders(gl);

        /* Load the vertices into an Array Buffer */
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        // Native byte order lets the floats go to GL as laid out in memory; the 12 floats take 4
        // bytes each, 48 bytes in all.
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBufferA = byteBuffer.asFloatBuffer();
        vertexBufferA.put(vertices);
        // Rewinds the buffer, because put left the position at its end, so reading starts from the
        // first vertex.
        vertexBufferA.position(0);
        // Three floats per vertex give the four corners of the strip.
        vertexBuffer.initByName(gl, shader.program, "aPosition", vertexBufferA, 3, 0);

        /* Store handles to shader attributes/uniforms */
        this.timeLocation = gl.getUniformLocation(shader.program, "uTime");
        this.colourLocation = gl.getUniformLocation(shader.program, "uColour");
        this.mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        edgenessLocation = gl.getUniformLocation(shader.program, "uEdgeness");
        alphaLocation = gl.getUniformLocation(shader.program, "uAlpha");
        perlinAdd1Location = gl.getUniformLocation(shader.program, "uPerlinAdd1");
        perlinAdd2Location = gl.getUniformLocation(shader.program, "uPerlinAdd2");
        perlinAdd3Location = gl.getUniformLocation(shader.program, "uPerlinAdd3");
        perlinMult1Location = gl.getUniformLocation(shader.program, "uPerlinMult1");
        perlinMult2Location = gl.getUniformLocation(shader.program, "uPerlinMult2");
        perlinMult3Location = gl.getUniformLocation(shader.program, "uPerlinMult3");
        solidityLocation = gl.getUniformLocation(shader.program, "uSolidity");

        gl.checkError("glGetAttribLocation");
    }

    public void draw(GL_Wrapper gl, float time, float[] mvpMatrix, float[] colourMatrix, float edgeness, float alpha, Clouds.Cloud cloud) {

        /* Make it the active program at the render cycle */
        gl.useProgram(shader.program);
        vertexBuffer.setPointer(gl, 0);

        /* Send onto the GPU, current time, colour, cloud parameters and mvp */
        gl.setUniform1f(this.timeLocation, time);
        // A count of 1 for a vec4 reads four floats from offset 0, so colourMatrix needs at least
        // four elements.
        gl.setUniform4fv(this.colourLocation, 1, colourMatrix, 0);
        gl.setUniform1f(edgenessLocation, edgeness);
        gl.setUniform1f(alphaLocation, alpha);
        // The cloud's offsets feed the three additive Perlin uniforms, and its speed, wobble and
        // drift feed the three multiplicative ones; its pulse goes to uSolidity.
        gl.setUniform1f(perlinAdd1Location, cloud.offsetX);
        gl.setUniform1f(perlinAdd2Location, cloud.offsetY);
        gl.setUniform1f(perlinAdd3Location, cloud.offsetZ);
        gl.setUniform1f(perlinMult1Location, cloud.speed);
        gl.setUniform1f(perlinMult2Location, cloud.wobble);
        gl.setUniform1f(perlinMult3Location, cloud.drift);
        gl.setUniform1f(solidityLocation, cloud.pulse);

        gl.setUniformMatrix4(this.mvpLocation, 1, false, mvpMatrix, 0);

        /* Execute drawing */
        gl.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);

        /* Disable the vertex array buffer */
        vertexBuffer.disable(gl);
        gl.checkError("glDisableVertexAttribArray");

    }

    public void release(GL_Wrapper gl) {
        shader.release(gl);
        vertexBuffer.delete(gl);
    }
}
