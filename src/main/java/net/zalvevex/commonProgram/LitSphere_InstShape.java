/*
 * Builds a sphere of radius 1 from 13 stacks and 13 slices as a flat list of triangles, then draws
 * many copies of it in one instanced call. init compiles the shader and looks up attribute and
 * uniform locations. It then calls buildBuffers, which computes positions, colours, texture
 * coordinates and faceted normals and hands them to ArrayBuffer objects at those locations, so the
 * lookups must come first. draw binds the vertex array generated in init and takes per-instance
 * data from buffers the caller supplies.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class LitSphere_InstShape {
    public ShaderReader shader;
    public String shaderPath = "/common/shaders/litsphere_inst.glsl";

    /**
     * Locations recorded by init; they hold 0 until init has run.
     */
    private int mvpLocation;
    private int mvLocation;
    private int viewLocation;
    private int lightPosUniformLocation;
    private int numLightsLocation;
    private int explodeTimeLocation;
    private int maxExplodeTimeLocation;
    private int positionLocation;
    private int normalLocation;
    private int lightNormalLocation;
    private int colourBottomLocation;
    private int colourTopLocation;
    private int colourLocation;
    private int stLocation;

    private int lightPosLocation;
    private int lightColourLocation;
    private int renderedTextureLocation;
    private float[] quadVertices = {
            0.5f, 0.5f, 0.0f, 1.0f,
            -0.5f, 0.5f, 0.0f, 1.0f,
            -0.5f, -0.5f, 0.0f, 1.0f,
            0.5f, -0.5f, 0.0f, 1.0f
    };

    ArrayBuffer vertexBuffer = new ArrayBuffer();
    ArrayBuffer colourBuffer = new ArrayBuffer();
    ArrayBuffer normalBuffer = new ArrayBuffer();
    ArrayBuffer lightNormalBuffer = new ArrayBuffer();
    ArrayBuffer stBuffer = new ArrayBuffer();

    /**
     * Stacks divide the angle of pi from pole to pole and slices divide the full 2*pi around the Y
     * axis. Each stack-slice cell becomes two triangles, so 13 by 13 gives 169 cells and 1014
     * vertices.
     */
    int stacks = 13;
    int slices = 13;
    float radius = 1f;

    /**
     * Scales the first three components in place to unit length. A zero vector divides 0 by 0 and
     * leaves NaN in every component.
     */
    public static void normalize(float[] vec) {
        float norm = (float) Math.sqrt(vec[0] * vec[0] + vec[1] * vec[1] + vec[2] * vec[2]);
        vec[0] /= norm;
        vec[1] /= norm;
        vec[2] /= norm;
    }

    /**
     * Fills four direct native-order float buffers cell by cell: positions with 3 floats per
     * vertex, colours with 4, texture coordinates with 2 and normals with 3. Capacity is sized for
     * (stacks+1)*(slices+1) cells, which is 196 here. The loops write stacks*slices cells, which
     * is 169, so the puts stay within the buffers.
     */
    public void buildBuffers(GL_Wrapper gl) {
        {
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect((stacks + 1) * (slices + 1) * 6 * 3 * 4);
            byteBuffer.order(ByteOrder.nativeOrder());
            FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
            ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect((stacks + 1) * (slices + 1) * 6 * 4 * 4);
            byteBuffer2.order(ByteOrder.nativeOrder());
            FloatBuffer floatBuffer2 = byteBuffer2.asFloatBuffer();
            ByteBuffer byteBuffer3 = ByteBuffer.allocateDirect((stacks + 1) * (slices + 1) * 6 * 2 * 4);
            byteBuffer3.order(ByteOrder.nativeOrder());
            FloatBuffer floatBuffer3 = byteBuffer3.asFloatBuffer();
            ByteBuffer byteBuffer4 = ByteBuffer.allocateDirect((stacks + 1) * (slices + 1) * 6 * 3 * 4);
            byteBuffer4.order(ByteOrder.nativeOrder());
            FloatBuffer floatBuffer4 = byteBuffer4.asFloatBuffer();

            // Each cell spans rows stack and stack+1 and columns slice and slice+1. Corners 1 and
            // 3 lie on the row nearer +Y, and corners 2 and 4 lie on the next row.
            for (int stack = 0; stack < stacks; stack++) {
                for (int slice = 0; slice < slices; slice++) {
                    float[] point1 = sphereVertex(stack, slice);
                    float[] point2 = sphereVertex(stack + 1, slice);
                    float[] point3 = sphereVertex(stack, slice + 1);
                    float[] point4 = sphereVertex(stack + 1, slice + 1);
                    float[] normal1 = sphereNormal(stack, slice);
                    float[] normal2 = sphereNormal(stack + 1, slice);
                    float[] normal3 = sphereNormal(stack, slice + 1);
                    float[] normal4 = sphereNormal(stack + 1, slice + 1);

                    // Colour taken from the grid position and shared by all six vertices of the
                    // cell; for example stack 6 and slice 3 give (0.46, 0.23, 0.7, 1).
                    float[] colour = {(float) stack / (float) stacks, (float) slice / (float) slices, 0.7f, 1.0f};

                    // Random column and row, each from 0 to 7, which pick one cell of an 8 by 8
                    // grid in texture space.
                    int hex = (int) (Math.random() * 8.0);
                    int hey = (int) (Math.random() * 8.0);

                    floatBuffer.put(point1);
                    floatBuffer.put(point3);
                    floatBuffer.put(point2);
                    floatBuffer2.put(colour);
                    floatBuffer2.put(colour);
                    floatBuffer2.put(colour);

                    // One face normal per cell, from the cross product of two edges of the first
                    // triangle, reused for all six vertices so the shading is faceted. On the top
                    // row, point1 and point3 are both (0, 1, 0), so the first edge is zero and the
                    // normal collapses.
                    float[] normal = cross(subtract(point1, point3), subtract(point1, point2));
                    normalize(normal);
                    // degenerate triangles at the poles give a NaN normal
                    if (Float.isNaN(normal[0])) {
                        normal[0] = 0.0f;
                        normal[1] = 1.0f;
                        normal[2] = 0.0f;
                    }

                    floatBuffer4.put(normal);
                    floatBuffer4.put(normal);
                    floatBuffer4.put(normal);
                    // Texture coordinates stay inside the chosen eighth of the grid; with hex 2
                    // and hey 5, u runs from 0.25 to 0.375 and v from 0.625 to 0.75.
                    floatBuffer3.put((float) (hex + 1) / 8.0f);
                    floatBuffer3.put((float) (hey + 1) / 8.0f);
                    floatBuffer3.put((float) hex / 8.0f);
                    floatBuffer3.put((float) (hey + 1) / 8.0f);
                    floatBuffer3.put((float) (hex + 1) / 8.0f);
                    floatBuffer3.put((float) hey / 8.0f);
                    // The second triangle uses corners 3, 4 and 2 and completes the cell with the
                    // same colour and normal.
                    floatBuffer.put(point3);
                    floatBuffer.put(point4);
                    floatBuffer.put(point2);
                    floatBuffer2.put(colour);
                    floatBuffer2.put(colour);
                    floatBuffer2.put(colour);
                    floatBuffer4.put(normal);
                    floatBuffer4.put(normal);
                    floatBuffer4.put(normal);
                    floatBuffer3.put((float) hex / 8.0f);
                    floatBuffer3.put((float) (hey + 1) / 8.0f);
                    floatBuffer3.put((float) hex / 8.0f);
                    floatBuffer3.put((float) hey / 8.0f);
                    floatBuffer3.put((float) (hex + 1) / 8.0f);
                    floatBuffer3.put((float) hey / 8.0f);
                }
            }

            ((Buffer) floatBuffer).position(0);
            // The preceding rewind is needed because the puts left the position after the last
            // float written. Each buffer then goes to the location from init with its component
            // count.
            vertexBuffer.initAt(gl, floatBuffer, positionLocation, 3, 0);
            ((Buffer) floatBuffer2).position(0);
            colourBuffer.initAt(gl, floatBuffer2, colourLocation, 4, 0);
            ((Buffer) floatBuffer3).position(0);
            stBuffer.initAt(gl, floatBuffer3, stLocation, 2, 0);
            ((Buffer) floatBuffer4).position(0);
            normalBuffer.initAt(gl, floatBuffer4, normalLocation, 3, 0);
        }
    }

    /**
     * Must run once before draw. buildBuffers comes after the lookups because it passes
     * positionLocation, colourLocation, stLocation and normalLocation to the buffers. Finally, one
     * vertex array name is generated into bufferHandles.
     */
    public void init(GL_Wrapper gl, int looseFilterTexture, int pcaAlphaTextureA, int pcaAlphaTextureB) throws IOException {
        shader = new ShaderReader(shaderPath);
        gl.checkError("glGetAttribLocation");
        shader.compileShaders(gl);
        gl.checkError("glGetAttribLocation");
        positionLocation = gl.getAttribLocation(shader.program, "aPosition");
        gl.checkError("glGetAttribLocation");
        colourLocation = gl.getAttribLocation(shader.program, "aColour");
        gl.checkError("glGetAttribLocation");
        normalLocation = gl.getAttribLocation(shader.program, "aNormal");
        gl.checkError("glGetAttribLocation");
        lightNormalLocation = gl.getAttribLocation(shader.program, "aLightNormal");
        gl.checkError("glGetAttribLocation");
        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        gl.checkError("glGetAttribLocation");
        mvLocation = gl.getUniformLocation(shader.program, "uMV");
        viewLocation = gl.getUniformLocation(shader.program, "uV");
        lightPosUniformLocation = gl.getUniformLocation(shader.program, "uLightPos");
        numLightsLocation = gl.getUniformLocation(shader.program, "uNumLights");
        gl.checkError("glGetAttribLocation");
        lightPosLocation = gl.getUniformLocation(shader.program, "uLightPos");
        colourBottomLocation = gl.getUniformLocation(shader.program, "uColourBottom");
        colourTopLocation = gl.getUniformLocation(shader.program, "uColourTop");
        lightColourLocation = gl.getUniformLocation(shader.program, "uLightColour");
        explodeTimeLocation = gl.getUniformLocation(shader.program, "uExplodeTime");
        maxExplodeTimeLocation = gl.getUniformLocation(shader.program, "uMaxExplodeTime");
        renderedTextureLocation = gl.getUniformLocation(shader.program, "uRenderedTexture");
        stLocation = gl.getAttribLocation(shader.program, "aST");
        buildBuffers(gl);
        gl.genVertexArraysInto(1, bufferHandles, 0);

        for (int i = 0; i < 2; i++) {
            gl.checkError("TestSphereScene - init");
        }

        gl.checkError("TestSphereScene - init");
        gl.checkError("Init");
    }

    /**
     * The single vertex array name from init; draw binds entry 0 and later rebinds 0.
     */
    int[] bufferHandles = new int[1];

    /**
     * Attributes use fixed indices here. Indices 0 and 1 take this object's positions and normals.
     * Indices 2 to 6 are floats read from instanceBufferId, and index 7 is an integer-typed
     * attribute from instanceIDBuffer. lightColour and lightPosition are each sent as numLights
     * three-component values.
     */
    public void draw(GL_Wrapper gl, float[] mvpMatrix, float[] mvMatrix, float[] viewMatrix, float explodeTime, float maxExplodeTime, float[] lightPosition, float[] lightColour, int numLights, int instanceCount, int instanceBufferId, int instanceStride, int instanceIDBuffer, int instIDStride) {

        gl.checkError("Draw");
        gl.useProgram(shader.program);
        gl.checkError("Draw");
        gl.checkError("Draw");
        gl.checkError("Draw");
        gl.setUniform3fv(lightColourLocation, numLights, lightColour, 0);
        gl.setUniform1i(numLightsLocation, numLights);
        gl.bindVertexArray(bufferHandles[0]);
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, vertexBuffer.bufferId);
        gl.vertexAttribPointer(0, 3, GL_Wrapper.FLOAT_TYPE, false, 0, 0);
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, normalBuffer.bufferId);
        gl.vertexAttribPointer(1, 3, GL_Wrapper.FLOAT_TYPE, false, 0, 0);
        // Attributes 2 to 6 read one record of instanceStride bytes at byte offsets 0, 16, 64, 48
        // and 44. Attributes 2 to 5 each take 3 floats and attribute 6 takes 1 float.
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, instanceBufferId);
        gl.vertexAttribPointer(2, 3, GL_Wrapper.FLOAT_TYPE, false, instanceStride, 0);
        gl.vertexAttribPointer(3, 3, GL_Wrapper.FLOAT_TYPE, false, instanceStride, 4 * 4);
        gl.vertexAttribPointer(4, 3, GL_Wrapper.FLOAT_TYPE, false, instanceStride, 4 * 4 * 4);
        gl.vertexAttribPointer(5, 3, GL_Wrapper.FLOAT_TYPE, false, instanceStride, 4 * 4 * 3);
        gl.vertexAttribPointer(6, 1, GL_Wrapper.FLOAT_TYPE, false, instanceStride, 4 * 4 * 2 + 4 * 3);
        gl.bindBuffer(GL_Wrapper.ARRAY_BUFFER, instanceIDBuffer);
        gl.vertexAttribPointer(7, 1, GL_Wrapper.INT_TYPE, false, instIDStride, 0);
        // Divisor 1 advances attributes 2 to 7 once per instance. Attributes 0 and 1 get no
        // divisor here, so they step once per vertex.
        gl.setVertexAttribDivisor(2, 1);
        gl.setVertexAttribDivisor(3, 1);
        gl.setVertexAttribDivisor(4, 1);
        gl.setVertexAttribDivisor(5, 1);
        gl.setVertexAttribDivisor(6, 1);
        gl.setVertexAttribDivisor(7, 1);
        gl.enableVertexAttribArray(0);
        gl.enableVertexAttribArray(1);
        gl.enableVertexAttribArray(2);
        gl.enableVertexAttribArray(3);
        gl.enableVertexAttribArray(4);
        gl.enableVertexAttribArray(5);
        gl.enableVertexAttribArray(6);
        gl.enableVertexAttribArray(7);
        gl.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
        gl.setUniformMatrix4(mvLocation, 1, false, mvMatrix, 0);
        gl.setUniformMatrix4(viewLocation, 1, false, viewMatrix, 0);
        gl.checkError("Draw");
        gl.setUniform1f(explodeTimeLocation, explodeTime);
        gl.setUniform1f(maxExplodeTimeLocation, maxExplodeTime);
        gl.checkError("Draw");
        gl.checkError("Draw");
        gl.setUniform3fv(lightPosUniformLocation, numLights, lightPosition, 0);
        gl.checkError("Draw");
        gl.checkError("Draw");
        gl.drawArraysInstanced(GL_Wrapper.TRIANGLES, 0, vertexBuffer.count / 3, instanceCount);
        gl.checkError("Draw");
        gl.bindVertexArray(0);
        vertexBuffer.disable(gl);

        gl.checkError("Draw");
        normalBuffer.disable(gl);


        gl.checkError("Draw");

        gl.checkError("Draw");
        gl.checkError("Draw");
        gl.checkError("Draw");
        gl.bindVertexArray(0);
        gl.checkError("Draw");
        gl.checkError("Draw");
    }

    /**
     * theta = j*2*pi/slices is the angle around the Y axis, and pfi = i*pi/stacks is the angle
     * down from +Y. So y = cos(pfi), the ring radius is sin(pfi), and both are scaled by radius.
     * Row 0 gives (0, radius, 0) for any j, and j = slices lands on the j = 0 point up to
     * rounding, which closes the seam.
     */
    public float[] sphereVertex(int i, int j) {
        float[] vert = new float[3];
        double theta = (float) (j * 2 * Math.PI / slices);
        double pfi = (float) (i * Math.PI / stacks);
        float sintheta = (float) Math.sin(theta);
        float costheta = (float) Math.cos(theta);
        float sinpfi = (float) Math.sin(pfi);
        float cospfi = (float) Math.cos(pfi);
        float x = costheta * sinpfi;
        float y = cospfi;
        float z = sintheta * sinpfi;
        vert[0] = radius * x;
        vert[1] = radius * y;
        vert[2] = radius * z;
        int hex = j / slices;
        int hey = i / stacks;
        return vert;
    }

    /**
     * Cross product a × b of the first three components, returned in a new array; it is zero when
     * the inputs are parallel or either is zero.
     */
    public float[] cross(float[] a, float[] b) {
        float x = a[1] * b[2] - a[2] * b[1];
        float y = a[2] * b[0] - a[0] * b[2];
        float z = a[0] * b[1] - a[1] * b[0];
        float[] result = new float[3];
        result[0] = x;
        result[1] = y;
        result[2] = z;
        return result;
    }

    /**
     * Uses the same formula as sphereVertex, without radius. Row 0 skips the formula and returns
     * the fixed vector (0.01, 1.1, 0).
     */
    public float[] sphereNormal(int i, int j) {
        float nx = 0.01f;
        float ny = 1.1f;
        float nz = 0.0f;
        if (i != 0) {
            float[] normal = new float[3];
            double theta = (float) (j * 2 * Math.PI / slices);
            double pfi = (float) (i * Math.PI / stacks);
            float sintheta = (float) Math.sin(theta);
            float costheta = (float) Math.cos(theta);
            float sinpfi = (float) Math.sin(pfi);
            float cospfi = (float) Math.cos(pfi);
            float x = costheta * sinpfi;
            float y = cospfi;
            float z = sintheta * sinpfi;
            normal[0] = x;
            normal[1] = y;
            normal[2] = z;
            int hex = j / slices;
            int hey = i / stacks;

            return normal;
        }
        float[] normal = new float[3];
        normal[0] = nx;
        normal[1] = ny;
        normal[2] = nz;
        return normal;
    }

    /**
     * Componentwise a − b into a new array; buildBuffers uses it to form triangle edges.
     */
    public float[] subtract(float[] a, float[] b) {
        float x = a[0] - b[0];
        float y = a[1] - b[1];
        float z = a[2] - b[2];
        float[] result = new float[3];
        result[0] = x;
        result[1] = y;
        result[2] = z;
        return result;
    }

}
