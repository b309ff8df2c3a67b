/*
 * Draws a quad whose shading comes from a shader fed four moving points, four colours and a
 * texture. init compiles the shader, uploads the quad positions and normals into two attribute
 * buffers and looks up uniform locations. It then creates a texture with linear filtering and
 * repeat wrapping, and picks a random colour, centre, orbit radius, start angle and speed for each
 * of the four points. draw moves each point around its circle by elapsed time, uploads everything
 * and draws the quad as a triangle strip. release frees the shader, the position buffer and the
 * texture.
 */
package net.zalvevex.Visualizers.FireworksDR;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class BackgroundShape {
    ShaderReader shader = new ShaderReader();
    public String shaderPath = "/common/shaders/fireworks/background.glsl";
    private float[] quadVertices = {
            -1f, -1f, 0f,
            1f, -1f, 0f,
            -1f, 1f, 0f,
            1f, 1f, 0f
    };

    /**
     * Every corner faces +z, so the quad is flat and the normal attribute is the same at each
     * vertex.
     */
    private float[] quadNormals = {
            0f, 0f, 1f,
            0f, 0f, 1f,
            0f, 0f, 1f,
            0f, 0f, 1f
    };
    private ArrayBuffer positionBuffer = new ArrayBuffer();
    private ArrayBuffer normalBuffer = new ArrayBuffer();

    int[] textureId = new int[1];
    private int positionAttrib;
    private int mvpLocation;
    private int mLocation;
    private int textureLocation;
    private int pointsLocation;
    private int coloursLocation;

    /**
     * Packed x,y pairs for the four points (4 × 2 = 8 floats), rewritten on every draw and sent as
     * an array of four 2-component uniforms.
     */
    public float[] pointPositions = new float[8];
    /**
     * Four RGBA colours packed as 4 × 4 = 16 floats; point i uses entries i*4 to i*4+3.
     */
    public float[] colours = new float[16];
    public backgroundPoint[] points = new backgroundPoint[4];
    Random random = new Random();

    public void init(GL_Wrapper gl_wrapper) throws IOException {
        this.shader = new ShaderReader(this.shaderPath);
        this.shader.compileShaders(gl_wrapper);

        ByteBuffer vb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        vb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = vb.asFloatBuffer();
        fb.put(this.quadVertices);
        fb.position(0);
        // The attribute location is looked up in the compiled program, so the shader must be
        // compiled first; initAt then ties the 3-floats-per-vertex buffer to that location.
        int positionAttrib = gl_wrapper.getAttribLocation(this.shader.program, "aPosition");
        this.positionBuffer.initAt(gl_wrapper, fb, positionAttrib, 3, 0);

        ByteBuffer nb = ByteBuffer.allocateDirect(quadNormals.length * 4);
        nb.order(ByteOrder.nativeOrder());
        FloatBuffer nf = nb.asFloatBuffer();
        nf.put(this.quadNormals);
        nf.position(0);
        int normalAttrib = gl_wrapper.getAttribLocation(this.shader.program, "aNormal");
        this.normalBuffer.initAt(gl_wrapper, nf, normalAttrib, 3, 0);

        this.positionAttrib = gl_wrapper.getAttribLocation(this.shader.program, "aPosition");
        this.mvpLocation = gl_wrapper.getUniformLocation(this.shader.program, "uMVP");
        this.mLocation = gl_wrapper.getUniformLocation(this.shader.program, "uM");
        this.textureLocation = gl_wrapper.getUniformLocation(this.shader.program, "uTexture");
        this.pointsLocation = gl_wrapper.getUniformLocation(this.shader.program, "uPoints");
        this.coloursLocation = gl_wrapper.getUniformLocation(this.shader.program, "uColours");

        // The texture is generated and bound first so the filter and wrap settings below apply to
        // it; repeat wrapping makes coordinates outside 0..1 tile.
        gl_wrapper.genTexturesInto(1, this.textureId, 0);
        gl_wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, this.textureId[0]);
        gl_wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl_wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl_wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_REPEAT);
        gl_wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_REPEAT);

        GL_Enviroment.createNoiseTexture(gl_wrapper, "", 256, 256);

        for (int i = 0; i < 4; i++) {
            float[] col = Colours.randomColour();

            this.colours[i * 4 + 0] = col[0];
            this.colours[i * 4 + 1] = col[1];
            this.colours[i * 4 + 2] = col[2];
            this.colours[i * 4 + 3] = col[3];

            backgroundPoint p = new backgroundPoint();
            // Centres fall in 0.2..0.8 on each axis (nextFloat gives 0..1, scaled by 0.6 and
            // shifted by 0.2), radii in 0.3..0.6, start angles in 0..2π and speeds in 1..2; for
            // example nextFloat = 0.5 gives a centre coordinate of 0.5 and a radius of 0.45.
            p.position[0] = (this.random.nextFloat() * 0.6f) + 0.2f;
            p.position[1] = (this.random.nextFloat() * 0.6f) + 0.2f;
            p.radius = (this.random.nextFloat() * 0.3f) + 0.3f;
            p.angle = (float) (this.random.nextFloat() * Math.PI * 2);
            p.speed = this.random.nextFloat() + 1;

            // On a random half of the points the speed is negated, which reverses the direction
            // that point circles in, since draw divides time by speed.
            if (this.random.nextBoolean()) {
                p.speed *= -1;
            }

            this.points[i] = p;
        }
        gl_wrapper.checkError("glGetAttribLocation");
    }

    public void draw(GL_Wrapper gl_wrapper, float[] mvp, float[] m, float elapsedTime) {

        // Each point moves on a circle of its radius around its centre, at angle = start angle +
        // elapsedTime / speed. One turn therefore takes 2π × |speed| time units, and a negative
        // speed turns the other way. For example centre (0.5, 0.5), radius 0.4, angle 0 and
        // elapsedTime 0 give (0.5, 0.9).
        for (int i = 0; i < 4; i++) {
            backgroundPoint p = this.points[i];

            this.pointPositions[(i * 2) + 0] = (float) (p.position[0] + (Math.sin(p.angle + (elapsedTime / p.speed)) * p.radius));
            this.pointPositions[(i * 2) + 1] = (float) (p.position[1] + (Math.cos(p.angle + (elapsedTime / p.speed)) * p.radius));
        }

        gl_wrapper.useProgram(this.shader.program);
        // Both attribute buffers are pointed at before the draw and disabled after it, so these
        // attributes are enabled only for this one draw.
        this.positionBuffer.setPointer(gl_wrapper, 0);
        gl_wrapper.checkError("glDrawArrays");
        this.normalBuffer.setPointer(gl_wrapper, 0);
        gl_wrapper.checkError("glDrawArrays");

        gl_wrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl_wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, this.textureId[0]);
        gl_wrapper.setUniform1i(this.textureLocation, 0);
        gl_wrapper.checkError("glDrawArrays");

        gl_wrapper.setUniformMatrix4(this.mvpLocation, 1, false, mvp, 0);
        gl_wrapper.setUniformMatrix4(this.mLocation, 1, false, m, 0);
        gl_wrapper.checkError("glDrawArrays");

        // The counts of 4 match the four points and four colours; the arrays hold exactly 8 and 16
        // floats for them.
        gl_wrapper.setUniform2fv(this.pointsLocation, 4, this.pointPositions, 0);
        gl_wrapper.setUniform4fv(this.coloursLocation, 4, this.colours, 0);
        gl_wrapper.checkError("glDrawArrays");

        // Blending and face culling are switched on and left on after the draw, so they carry over
        // into whatever is drawn next.
        gl_wrapper.enable(GL_Wrapper.GL_BLEND);
        gl_wrapper.checkError("glDrawArrays");
        gl_wrapper.enable(GL_Wrapper.GL_CULL_FACE);
        gl_wrapper.checkError("glDrawArrays");

        gl_wrapper.drawArrays(GL_Wrapper.GL_TRIANGLE_STRIP, 0, 4);
        gl_wrapper.checkError("glDrawArrays");

        this.positionBuffer.disable(gl_wrapper);
        this.normalBuffer.disable(gl_wrapper);

        gl_wrapper.checkError("glDisableVertexAttribArray");
    }

    /**
     * Frees the shader, the position buffer and the texture that init created.
     */
    public void release(GL_Wrapper gl_wrapper) {
        this.shader.release(gl_wrapper);
        this.positionBuffer.delete(gl_wrapper);
        gl_wrapper.deleteTextures(1, this.textureId, 0);
    }

    class backgroundPoint {
        float radius;
        float angle;
        float speed;
        float[] position = new float[2];
    }
}
