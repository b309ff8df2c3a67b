/*
 * Draws a shaped, wilting petal as a grid of triangle strips through a compiled shader. init must
 * run before draw: it reads and compiles the shader at shaderPath, builds the mesh against that
 * program, then caches the uniform locations that draw uploads to. The mesh is a flat grid of
 * columns by rows cells in the x/z plane, spanning x from -0.5 to 0.5 and z from 0 to 1, and draw
 * issues one strip per row. A Petal carries the per-petal shape, wilt and perlinMod values that
 * draw sends as float uniforms.
 */
package net.zalvevex.Visualizers.InBloom;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class Petal2Shape {
    /**
     * Per-petal state; draw reads only shape, wilt and perlinMod from it, each sent as a float
     * uniform.
     */
    public static class Petal {
        public float shape;
        public float wilt;
        Vector3f position = new Vector3f(0, 0, 0);
        AxisAngle4f transform = new AxisAngle4f();
        Quat4f rotation = new Quat4f();
        Vector3f colour = new Vector3f(0.2f, 0.2f, 0.2f);
        float[] offsets;
        float perlinMod;
    }

    public ShaderReader shader;
    /**
     * Holds the location of the uLightPos uniform, not a program handle; init sets it and draw
     * uploads lightPosition to it.
     */
    int program;

    /**
     * Read once in init, so a new path takes effect only if it is set before init runs.
     */
    public String shaderPath = "/common/shaders/inbloom/petal2.glsl";

    private float[] vertices = {-1.0F, -1.0F, 0.0F, 1.0F, -1.0F, 0.0F, -1.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F};
    private int mvpLocation;

    private int mvLocation;

    private int viewLocation;

    private int textureLocation;

    private int alphaLocation;

    private int diffuseLocation;

    private int flipXLocation;

    private int timeLocation;
    private int colourLocation;
    private int perlinModLocation;
    private int shapeLocation;
    private int wiltLocation;
    /**
     * Grid size shared by buildMesh and draw: each row is a strip of columns*2+2 vertices, so
     * changing these after init makes draw step through offsets that no longer match the built
     * mesh.
     */
    int columns = 4;
    int rows = 16;
    public void init(GL_Wrapper gl) throws IOException {
        shader = new ShaderReader(shaderPath);
        gl.checkError("glGetAttribLocation");
        // Compiling must come before buildMesh, because the mesh binds its aPosition attribute by
        // name in shader.program.
        shader.compileShaders(gl);
        buildMesh(gl);
        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        mvLocation = gl.getUniformLocation(shader.program, "uMV");
        viewLocation = gl.getUniformLocation(shader.program, "uV");
        textureLocation = gl.getUniformLocation(shader.program, "uTexture");
        alphaLocation = gl.getUniformLocation(shader.program, "uAlpha");
        diffuseLocation = gl.getUniformLocation(shader.program, "uDif");
        flipXLocation = gl.getUniformLocation(shader.program, "uFlipX");
        timeLocation = gl.getUniformLocation(shader.program, "uTime");
        colourLocation = gl.getUniformLocation(shader.program, "uColour");
        perlinModLocation = gl.getUniformLocation(shader.program, "uPerlinMod");
        shapeLocation = gl.getUniformLocation(shader.program, "uShape");
        wiltLocation = gl.getUniformLocation(shader.program, "uWilt");
        program = gl.getUniformLocation(shader.program, "uLightPos");
        gl.checkError("glGetAttribLocation");
    }

    /**
     * Sent to uLightPos as a vec3 on every draw, so editing the array changes the light from the
     * next draw on.
     */
    float[] lightPosition = {100f, 100f, 0};

    public void draw(GL_Wrapper gl, float[] modelViewProjectionMatrix, float[] modelViewMatrix, float[] viewMatrix, int texture, float alpha, float diff, boolean flip, float time, float[] colour, Petal petal) {
        // The program is made current first because uniform uploads apply to the current program.
        gl.useProgram(shader.program);
        // The texture goes on unit 0, matching the 0 given to uTexture below.
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texture);
        gl.setUniform1i(textureLocation, 0);
        // uFlipX receives 1 when flip is true and -1 otherwise, never 0.
        gl.setUniform1i(flipXLocation, flip ? 1 : -1);
        gl.setUniformMatrix4(mvpLocation, 1, false, modelViewProjectionMatrix, 0);
        gl.setUniformMatrix4(mvLocation, 1, false, modelViewMatrix, 0);
        gl.setUniformMatrix4(viewLocation, 1, false, viewMatrix, 0);
        gl.setUniform1f(alphaLocation, alpha);
        gl.setUniform1f(diffuseLocation, diff);
        gl.setUniform1f(perlinModLocation, petal.perlinMod);
        gl.setUniform1f(shapeLocation, petal.shape);
        gl.setUniform1f(wiltLocation, petal.wilt);
        gl.setUniform1f(timeLocation, time);
        gl.setUniform4fv(colourLocation, 1, colour, 0);
        gl.setUniform3fv(program, 1, lightPosition, 0);
        // Alpha blending with culling off, so both faces of the flat petal are drawn and its alpha
        // mixes with what lies behind; this state is left set after draw returns.
        gl.enable(GL_Wrapper.GL_BLEND);
        gl.disable(GL_Wrapper.GL_CULL_FACE);
        gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
        // One strip per row, since rows are stored back to back with no joining vertices between
        // them.
        for(int a = 0; a < rows; a++) {
            // Byte offset of row a: each row has columns*2+2 vertices of 3 floats at 4 bytes; with
            // columns 4 that is 10 vertices and 120 bytes per row, so row 3 starts at byte 360.
            vertexBuffer.setPointer(gl, (columns * 2 + 2) * a * 3 * 4);
            gl.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, (columns * 2 + 2));
        }

        vertexBuffer.disable(gl);
        gl.checkError("glDisableVertexAttribArray");

    }

    ArrayBuffer vertexBuffer = new ArrayBuffer();
    public void buildMesh(GL_Wrapper gl) {
        // Capacity covers (columns+1)*(rows+1) vertex pairs, while the loops write
        // rows*(columns+1) pairs; for 4 by 16 that is 1920 of the 2040 bytes.
        ByteBuffer dlb = ByteBuffer.allocateDirect((columns + 1) * (rows + 1) * 2 * 3 * 4);
        dlb.order(ByteOrder.nativeOrder());
        FloatBuffer verticesBuffer = dlb.asFloatBuffer();
        ((Buffer) verticesBuffer).position(0);
        // Each row opens with a left-edge pair at x -0.5, the bottom vertex at z y/rows then the
        // top at z (y+1)/rows, so the strip alternates bottom and top.
        for(int y = 0; y < rows; y++) {
            verticesBuffer.put(-0.5f);
            verticesBuffer.put(0f);
            verticesBuffer.put((y)/(float)rows);
            verticesBuffer.put(-0.5f);
            verticesBuffer.put(0f);
            verticesBuffer.put((y+1)/(float)rows);

            // Pair at the right edge of column x; with columns 4, x 1 gives 2/4 - 0.5 = 0, the
            // centre line, and x 3 gives 0.5, the right edge, while y stays 0 throughout.
            for (int x = 0; x < columns; x++) {
                verticesBuffer.put((x+1) / (float) columns - 0.5f);
                verticesBuffer.put(0f);
                verticesBuffer.put((y)/(float)rows);
                verticesBuffer.put((x+1) / (float) columns - 0.5f);
                verticesBuffer.put(0f);
                verticesBuffer.put((y+1)/(float)rows);
            }

        }
        ((Buffer) verticesBuffer).position(0);
        // Binds the mesh to aPosition with 3 floats per vertex.
        vertexBuffer.initByName(gl, shader.program, "aPosition", verticesBuffer, 3, 0);
    }
}
