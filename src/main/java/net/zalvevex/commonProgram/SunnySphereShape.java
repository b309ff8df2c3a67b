/*
 * Builds and draws a sphere mesh, shaded by a program that ShaderReader loads from shaderPath,
 * with a noise texture bound on unit 0. init compiles the program, caches the attribute and
 * uniform locations, fills the mesh through buildMesh using the position location, and creates the
 * texture. draw sets the time, colour, matrix and light uniforms and draws the triangles, and
 * release frees the program, buffer and texture. buildMesh turns each stack/slice cell into two
 * triangles whose corners come from spherePoint.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class SunnySphereShape {

    public ShaderReader shaderReader;
    public GL_Enviroment.TextureData noiseTexture;

    public int channel0Uniform;
    public int timeUniform;


    private int positionAttrib;
    private int mvpUniform;
    private int mvUniform;
    private int lightPosUniform;

    private int explodeTimeUniform;
    private int maxExplodeTimeUniform;

    private int renderedTextureUniform;

    private int colour1Uniform, colour2Uniform;

    public String shaderPath = "/common/shaders/sunnysphere.glsl";
    ArrayBuffer vertexBuffer = new ArrayBuffer();

    /**
     * The grid is 256 × 256 cells with two triangles each, which gives 256 * 256 * 6 = 393216
     * vertices. buildMesh sizes its buffers from these fields, so changing them needs no other
     * edit.
     */
    int stacks = 256;
    int slices = 256;
    /**
     * radius scales only the positions from spherePoint, while surfacePoint always works on the
     * unit sphere.
     */
    float radius = 1.0f;

    public int textureIds[] = new int[1];


    /**
     * Scales v in place to unit length, using its first three components. A zero vector gives 0 /
     * 0, so every component becomes NaN rather than throwing.
     */
    public static void normalise(float[] v) {
        float length = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        v[0] /= length;
        v[1] /= length;
        v[2] /= length;
    }

    public void init(GL_Wrapper gl) throws IOException {
        shaderReader = new ShaderReader(shaderPath);
        gl.checkError("glGetAttribLocation");
        shaderReader.compileShaders(gl);
        gl.checkError("glGetAttribLocation");
        // get handles to vertex shader's aPosition member
        positionAttrib = gl.getAttribLocation(shaderReader.program, "aPosition");
        gl.checkError("glGetAttribLocation");
        gl.checkError("glGetAttribLocation");
        gl.checkError("glGetAttribLocation");
        gl.checkError("glGetAttribLocation");
        // get handle for the MVP matrix
        mvpUniform = gl.getUniformLocation(shaderReader.program, "uMVP");
        gl.checkError("glGetAttribLocation");

        mvUniform = gl.getUniformLocation(shaderReader.program, "uMV");
        gl.checkError("glGetAttribLocation");

        lightPosUniform = gl.getUniformLocation(shaderReader.program, "uLightPos");

        colour1Uniform = gl.getUniformLocation(shaderReader.program, "uColour1");
        colour2Uniform = gl.getUniformLocation(shaderReader.program, "uColour2");
        explodeTimeUniform = gl.getUniformLocation(shaderReader.program, "uExplodeTime");
        maxExplodeTimeUniform = gl.getUniformLocation(shaderReader.program, "uMaxExplodeTime");
        renderedTextureUniform = gl.getUniformLocation(shaderReader.program, "uRenderedTexture");

        // This must follow the aPosition lookup, because buildMesh hands positionAttrib to the
        // ArrayBuffer.
        buildMesh(gl);

        channel0Uniform = gl.getUniformLocation(shaderReader.program, "iChannel0");
        timeUniform = gl.getUniformLocation(shaderReader.program, "iTime");

        // GL_TEXTURE_2D; linear filtering (9729) and repeat wrapping (10497)
        gl.genTexturesInto(1, textureIds, 0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIds[0]);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_REPEAT);
        gl.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_REPEAT);

        java.io.File f = new java.io.File("assets\\noise.png");

        System.out.println(f.getAbsolutePath());


        noiseTexture = GL_Enviroment.createNoiseTexture(gl, GL_Enviroment.identity("noise.png"), 256, 256);
        // The returned id is replaced with the texture generated and configured above, so draw
        // binds that texture.
        noiseTexture.textureId[0] = textureIds[0];

        gl.checkError("Init");

    }

    /**
     * mvp and mv are sixteen-float column-major matrices, colour1 and colour2 are read as vec4s,
     * and time is a single float.
     */
    public void draw(GL_Wrapper gl, float[] mvp, float[] mv, float time, float[] colour1, float[] colour2) {

        gl.checkError("Draw");
        // Add program to OpenGL environment
        gl.useProgram(shaderReader.program);
        gl.checkError("Draw");

        // The noise texture goes on unit 0 and iChannel0 is set to 0 to match, and the program
        // must already be current for these uniform writes.
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, noiseTexture.textureId[0]);

        gl.setUniform1i(channel0Uniform, 0);
        gl.setUniform1f(timeUniform, time);
        gl.checkError("Draw");


        gl.setUniform4fv(colour1Uniform, 1, colour1, 0);
        gl.checkError("Draw");
        gl.setUniform4fv(colour2Uniform, 1, colour2, 0);
        gl.checkError("Draw");

        vertexBuffer.setPointer(gl, 0);

        gl.checkError("Draw");

        gl.checkError("Draw");

        //MVP matrix.
        gl.setUniformMatrix4(mvpUniform, 1, false, mvp, 0);
        gl.checkError("Draw");
        gl.setUniformMatrix4(mvUniform, 1, false, mv, 0);

        gl.checkError("Draw");

        gl.setUniform3fv(lightPosUniform, 1, new float[]{6, 2, 0, 1}, 0);
        gl.checkError("Draw");

        gl.checkError("Draw");

        gl.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, vertexBuffer.count / 3);
        gl.checkError("Draw");
        vertexBuffer.disable(gl);
        gl.checkError("Draw");
    }

    /**
     * Maps a grid index to a point on a sphere of the given radius, where theta = stack * PI /
     * stacks runs pole to pole and phi = slice * 2 PI / slices runs around. Stack 128 gives theta
     * = PI / 2, so y = 0 on the equator, and stack 0 gives (0, radius, 0) for every slice.
     */
    public float[] spherePoint(int stack, int slice) {
        float theta = (float) (stack * Math.PI / stacks);
        float st = (float) Math.sin(theta), ct = (float) Math.cos(theta);
        float phi = (float) (slice * 2 * Math.PI / slices);
        float sp = (float) Math.sin(phi), cp = (float) Math.cos(phi);
        float x = cp * st, y = ct, z = sp * st;
        int u = slice / slices, v = stack / stacks;
        return new float[]{radius * x, radius * y, radius * z};
    }

    /**
     * Returns the right-handed cross product of two 3-vectors as a new array.
     */
    public float[] cross(float[] v, float[] w) {
        return new float[]{
                v[1] * w[2] - v[2] * w[1],
                v[2] * w[0] - v[0] * w[2],
                v[0] * w[1] - v[1] * w[0]
        };
    }

    /**
     * Each buffer is sized for (stacks + 1) * (slices + 1) * 6 vertices, slightly more than the
     * stacks * slices * 6 that the loop writes, with 3, 4, 2 and 3 floats per vertex. Only the
     * position buffer is passed to the ArrayBuffer.
     */
    public void buildMesh(GL_Wrapper gl) {
        ByteBuffer bb = ByteBuffer.allocateDirect((stacks + 1) * (slices + 1) * 6 * 3 * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertices = bb.asFloatBuffer();

        bb = ByteBuffer.allocateDirect((stacks + 1) * (slices + 1) * 6 * 4 * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer colours = bb.asFloatBuffer();

        bb = ByteBuffer.allocateDirect((stacks + 1) * (slices + 1) * 6 * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer texPoints = bb.asFloatBuffer();

        bb = ByteBuffer.allocateDirect((stacks + 1) * (slices + 1) * 6 * 3 * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer normals = bb.asFloatBuffer();

        // Generate the triangles for the sphere, two per stack/slice cell

        for (int i = 0; i < stacks; ++i) {
            for (int j = 0; j < slices; ++j) {
                float[] p00 = spherePoint(i, j);
                float[] p10 = spherePoint(i + 1, j);
                float[] p01 = spherePoint(i, j + 1);
                float[] p11 = spherePoint(i + 1, j + 1);
                float[] n00 = surfacePoint(i, j);
                float[] n10 = surfacePoint(i + 1, j);
                float[] n01 = surfacePoint(i, j + 1);
                float[] n11 = surfacePoint(i + 1, j + 1);

                float[] c = new float[]{(float) i / stacks, (float) j / slices, 0.7f, 1};
                // Picks a random cell of an 8 × 8 texture grid for this quad, so u = 3 and v = 5
                // give corners from 0.375 to 0.5 in u and from 0.625 to 0.75 in v.
                int u = (int) (Math.random() * 8), v = (int) (Math.random() * 8);

                // Triangle 1

                vertices.put(p00);
                vertices.put(p01);
                vertices.put(p10);
                colours.put(c);
                colours.put(c);
                colours.put(c);

                // The face normal comes from the two edges leaving p00. In the first stack p00 and
                // p01 are both the pole point, so the first edge is zero, normalise yields NaN,
                // and the check below substitutes (0, 1, 0).
                float[] n = cross(subtract(p00, p01), subtract(p00, p10));
                normalise(n);
                if (Float.isNaN(n[0])) {
                    n[0] = 0;
                    n[1] = 1;
                    n[2] = 0;
                }
                normals.put(n);
                normals.put(n);
                normals.put(n);

                texPoints.put((u + 1) / 8f);
                texPoints.put((v + 1) / 8f);

                texPoints.put((u) / 8f);
                texPoints.put((v + 1) / 8f);


                texPoints.put((u + 1) / 8f);
                texPoints.put((v) / 8f);

                // Triangle 2, sharing the normal of triangle 1
                vertices.put(p01);
                vertices.put(p11);
                vertices.put(p10);
                colours.put(c);
                colours.put(c);
                colours.put(c);
                normals.put(n);
                normals.put(n);
                normals.put(n);

                texPoints.put((u) / 8f);
                texPoints.put((v + 1) / 8f);

                texPoints.put((u) / 8f);
                texPoints.put((v) / 8f);


                texPoints.put((u + 1) / 8f);
                texPoints.put((v) / 8f);
            }
        }
        // Rewinds the buffer so initAt reads from the first float, because otherwise its position
        // would sit at the end of the written data.
        vertices.position(0);

        vertexBuffer.initAt(gl, vertices, positionAttrib, 3, 0);

        colours.position(0);
        texPoints.position(0);
        normals.position(0);


    }

    /**
     * Returns a unit-sphere point for a grid index, except at stack 0, which returns the fixed
     * vector (0.01, 1.1, 0) for every slice instead of the pole.
     */
    public float[] surfacePoint(int stack, int slice) {
        float[] vertex = {0f, 0f, 0f};
        if (stack == 0) {
            vertex = new float[]{0.01f, 1.1f, 0f};
        } else {
            float theta = (float) (stack * Math.PI / stacks);
            float st = (float) Math.sin(theta), ct = (float) Math.cos(theta);
            float phi = (float) (slice * 2 * Math.PI / slices);
            float sp = (float) Math.sin(phi), cp = (float) Math.cos(phi);
            float x = cp * st, y = ct, z = sp * st;
            int u = slice / slices, v = stack / stacks;
            vertex = new float[]{x, y, z};
        }
        return vertex;
    }

    /**
     * Returns p1 minus p2, component by component, as a new 3-vector.
     */
    public float[] subtract(float[] p1, float[] p2) {
        return new float[]{
                p1[0] - p2[0],
                p1[1] - p2[1],
                p1[2] - p2[2]
        };
    }

    /**
     * Unbinds any program first, then lets ShaderReader release its objects and frees the vertex
     * buffer and the single texture made in init, so draw must not run afterwards.
     */
    public void release(GL_Wrapper gl) {
        gl.useProgram(0);
        shaderReader.release(gl);
        vertexBuffer.delete(gl);
        gl.deleteTextures(1, textureIds, 0);
    }


}
