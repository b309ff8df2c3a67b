/*
 * Builds a sphere as an unindexed list of triangles and draws it with a shader that uses a noise
 * texture and a time value. init compiles the shader, stores the slice and stack counts and looks
 * up attribute and uniform locations. It then calls buildMesh, which needs those locations already
 * set, and afterwards sets up the texture and the noise texture. buildMesh walks each slice and
 * stack cell and takes its corner points from spherePoint. It writes two triangles per cell, each
 * with one flat face normal and texture coordinates from a random cell of an 8 by 8 grid, then
 * uploads positions, normals and coordinates. draw binds the noise texture to unit 0, sets the
 * matrices, time and light, and draws the position buffer.
 */
package net.zalvevex.WorldExplorer;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class SunSphereShape {

    public ShaderReader shader;
    public GL_Enviroment.TextureData noiseTexture;
    public int iChannel0Location;
    public int iTimeLocation;


    private int positionLocation;
    private int colourLocation;
    private int normalLocation;
    private int lightNormalLocation;
    private int mvpLocation;
    private int mvLocation;
    private int lightPosLocation;
    private int explodeTimeLocation;
    private int maxExplodeTimeLocation;
    private int stLocation;
    private int renderedTextureLocation;
    private int colourBottomLocation;
    private int colourTopLocation;
    public String shaderPath = "/common/shaders/worldexplorer/sunnysphere.glsl";


    ArrayBuffer positionBuffer = new ArrayBuffer();
    ArrayBuffer normalBuffer = new ArrayBuffer();
    ArrayBuffer stBuffer = new ArrayBuffer();
    /**
     * Defaults that init overwrites with its arguments before buildMesh runs; they set the buffer
     * sizes and the angle step between grid lines.
     */
    int sliceCount = 256;
    int stackCount = 256;
    /**
     * Scales every point that spherePoint returns; sphereNormal ignores it.
     */
    float radius = 1.0f;
    public int[] textureId = new int[1];

    /**
     * Scales v in place to unit length; a zero vector gives l = 0 and NaN components, and
     * buildMesh checks its result for that.
     */
    public static void normalize(float[] v){
        float l = (float)Math.sqrt(v[0]*v[0]+v[1]*v[1]+v[2]*v[2]);
        v[0]/=l;v[1]/=l;v[2]/=l;
    }

    public void buildMesh(GL_Wrapper gl){
        // Every cell adds 6 vertices, so each buffer is sized as (slices+1)*(stacks+1)*6 vertices
        // times floats per vertex times 4 bytes: 3 for positions and normals, 4 for colours, 2 for
        // coordinates. With 256 by 256 the position buffer is 257*257*6*3*4 = 4,755,528 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect( (sliceCount+1)*(stackCount+1)*6*3*4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();

        ByteBuffer bb2 = ByteBuffer.allocateDirect( (sliceCount+1)*(stackCount+1)*6*4*4);
        bb2.order(ByteOrder.nativeOrder());
        FloatBuffer fb2 = bb2.asFloatBuffer();

        ByteBuffer bb3 = ByteBuffer.allocateDirect( (sliceCount+1)*(stackCount+1)*6*2*4);
        bb3.order(ByteOrder.nativeOrder());
        FloatBuffer fb3 = bb3.asFloatBuffer();

        ByteBuffer bb4 = ByteBuffer.allocateDirect( (sliceCount+1)*(stackCount+1)*6*3*4);
        bb4.order(ByteOrder.nativeOrder());
        FloatBuffer fb4 = bb4.asFloatBuffer();

        // slice sets the polar angle from 0 to PI and stack sets the azimuth from 0 to 2PI; v0..v3
        // are the cell corners (slice,stack), (slice+1,stack), (slice,stack+1) and
        // (slice+1,stack+1).
        for (int slice = 0; slice < sliceCount; slice++) {
            for (int stack = 0; stack < stackCount; stack++) {
                float[] v0 = spherePoint(slice, stack);
                float[] v1 = spherePoint(slice + 1, stack);
                float[] v2 = spherePoint(slice, stack + 1);
                float[] v3 = spherePoint(slice + 1, stack + 1);

                float[] n0 = sphereNormal(slice, stack);
                float[] n1 = sphereNormal(slice + 1, stack);
                float[] n2 = sphereNormal(slice, stack + 1);
                float[] n3 = sphereNormal(slice + 1, stack + 1);

                // The per-cell colour holds the cell's fractional slice and stack; for example,
                // slice 64 of 256 gives 0.25 as the first component.
                float[] c = new float[]{(float)slice/sliceCount,(float)stack/stackCount,0.7f,1f};

                // Picks one cell of an 8 by 8 coordinate grid, each cell 1/8 wide; Math.random
                // gives different picks on each build.
                int randStSlice = (int)(Math.random() * 8);
                int randStStack = (int)(Math.random() * 8);


                // Two triangles per quad
                fb.put(v0); fb.put(v2);fb.put(v1);
                // plus vertex colour
                fb2.put(c);fb2.put(c);fb2.put(c);
                // The face normal is the cross product of the edges v0-v2 and v0-v1 of the first
                // triangle.
                float[] vec1 = subtract(v0, v2);
                float[] vec2 = subtract(v0, v1);
                float[] n = crossProduct(vec1,vec2);
                normalize(n);
                // NaN is the only value not equal to itself, so this catches the degenerate pole
                // faces. In slice 0, v0 and v2 both sit at (0, radius, 0), so vec1 is zero, the
                // cross product is zero and normalize divides by 0; those faces get the up vector
                // instead.
                if (n[0]!=n[0]) {
                    n[0] = 0;
                    n[1] = 1;
                    n[2] = 0;
                }
                // All three vertices get the same normal, so lighting is flat per face, and the
                // cell's second triangle reuses it.
                fb4.put(n);fb4.put(n);fb4.put(n);
                // The coordinates are corners of the chosen grid cell; randStSlice 2 and
                // randStStack 5, for example, give u in 0.25..0.375 and v in 0.625..0.75.
                fb3.put(1.0f/8.0f*(randStSlice+1)); fb3.put(1.0f/8.0f*(randStStack+1));
                fb3.put(1.0f/8.0f*(randStSlice)); fb3.put(1.0f/8.0f*(randStStack+1));
                fb3.put(1.0f/8.0f*(randStSlice+1)); fb3.put(1.0f/8.0f*(randStStack));

                // The second triangle, v2, v3, v1, completes the cell and shares the v2-v1 edge
                // with the first.
                fb.put(v2); fb.put(v3); fb.put(v1);
                // plus vertex colour
                fb2.put(c);fb2.put(c);fb2.put(c);
                fb4.put(n);fb4.put(n);fb4.put(n);
                fb3.put(1.0f/8.0f*(randStSlice)); fb3.put(1.0f/8.0f*(randStStack+1));
                fb3.put(1.0f/8.0f*(randStSlice)); fb3.put(1.0f/8.0f*(randStStack));
                fb3.put(1.0f/8.0f*(randStSlice+1)); fb3.put(1.0f/8.0f*(randStStack));

            }
        }
        ((Buffer) fb).position(0);
        // Each buffer is rewound before upload and goes to an attribute location found in init, so
        // buildMesh has to run after those lookups.
        positionBuffer.initAt(gl, fb, positionLocation, 3, 0);
        ((Buffer) fb2).position(0);
        ((Buffer) fb3).position(0);
        stBuffer.initAt(gl, fb3, stLocation, 2, 0);
        ((Buffer) fb4).position(0);
        normalBuffer.initAt(gl, fb4, normalLocation, 3, 0);



    }





    /**
     * sliceCount and stackCount set the sphere resolution and must be positive, since spherePoint
     * divides by them; they are stored before buildMesh reads them.
     */
    public void init(GL_Wrapper gl, int sliceCount, int stackCount) throws IOException {


        shader = new ShaderReader(shaderPath);

        gl.checkError("glGetAttribLocation");
        shader.compile(gl);
        gl.checkError("glGetAttribLocation");

        this.sliceCount = sliceCount;
        this.stackCount = stackCount;

        // Attribute locations are fetched before buildMesh, which binds its buffers to them.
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
        gl.checkError("glGetAttribLocation");
        lightPosLocation = gl.getUniformLocation(shader.program, "uLightPos");
        colourBottomLocation = gl.getUniformLocation(shader.program, "uColourBottom");
        colourTopLocation = gl.getUniformLocation(shader.program, "uColourTop");
        explodeTimeLocation = gl.getUniformLocation(shader.program, "uExplodeTime");
        maxExplodeTimeLocation = gl.getUniformLocation(shader.program, "uMaxExplodeTime");
        renderedTextureLocation = gl.getUniformLocation(shader.program, "uRenderedTexture");
        stLocation = gl.getAttribLocation(shader.program, "aST");

        buildMesh(gl);


        iChannel0Location = gl.getUniformLocation(shader.program, "iChannel0");
        iTimeLocation = gl.getUniformLocation(shader.program, "iTime");


        // The texture is generated and bound before texParameteri, which acts on whatever is
        // bound; linear filtering with REPEAT wrapping.
        gl.genTexturesInto(1, textureId, 0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureId[0]);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_REPEAT);
        gl.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_REPEAT);

        File f = new File("assets\\noise.png");
        System.out.println(f.getAbsolutePath());
        // The noise texture is requested at 256 by 256, and its id is then set to the texture
        // generated above, which is the one draw binds and dispose deletes.
        noiseTexture = GL_Enviroment.createNoiseTexture(gl,  GL_Enviroment.identity("noise.png"),  256,  256);
        noiseTexture.textureId[0] = textureId[0];

        gl.checkError("Init");
    }


    /**
     * mvp and mv are 16-float matrices uploaded untransposed; explodeTime is sent as iTime, which
     * drives the shader over time.
     */
    public void draw(GL_Wrapper gl, float[] mvp, float mv[], float explodeTime) {
        gl.checkError("Draw");
        gl.useProgram(shader.program);
        gl.checkError("Draw");

        // Unit 0 is made active before binding, to match uniform1i(iChannel0Location, 0), so the
        // shader samples the noise texture from unit 0.
        gl.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gl.bindTexture(GL_Wrapper.GL_TEXTURE_2D, noiseTexture.textureId[0]);
        gl.uniform1i(iChannel0Location, 0);
        gl.uniform1f(iTimeLocation, explodeTime);

        positionBuffer.setPointer(gl, 0);
        gl.checkError("Draw");
        gl.checkError("Draw");
        gl.uniformMatrix4fv(mvpLocation, 1, false, mvp, 0);
        gl.checkError("Draw");
        gl.uniformMatrix4fv(mvLocation, 1, false, mv, 0);
        gl.checkError("Draw");
        // The light is fixed at (6, 2, 0), and w = 1 marks it as a position in homogeneous
        // coordinates.
        float[] lightPosition = {6,2,0,1};
        gl.uniform4fv(lightPosLocation, 1, lightPosition, 0);
        gl.checkError("Draw");
        gl.checkError("Draw");
        // Dividing the buffer count by 3, the number of components in each position, gives the
        // number of vertices to draw.
        gl.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, positionBuffer.count/3);
        gl.checkError("Draw");
        positionBuffer.disable(gl);
        gl.checkError("Draw");
        gl.checkError("Draw");
        gl.checkError("Draw");
   }


    /**
     * Turns grid indices into a point: polar = slice*PI/sliceCount, measured from the +y pole, and
     * azimuth = stack*2PI/stackCount. The result is (cos az*sin polar, cos polar, sin az*sin
     * polar) times radius. With 256 slices, slice 128 gives polar PI/2, so y = 0 on the equator,
     * and stack 0 then gives x = radius.
     */
    public float[] spherePoint(int slice, int stack) {
        double polar = (float) (slice * Math.PI / sliceCount);
        float lon = (float)Math.sin(polar);
        float lat = (float)Math.cos(polar);
        double azimuth = (float) (stack * 2 * Math.PI / stackCount);
        float lon2 = (float) Math.sin(azimuth);
        float lat2 = (float) Math.cos(azimuth);
        float sx = lat2 * lon;
        float sz = lon2 * lon;

        int u = stack/stackCount;
        int v = slice/sliceCount;

        return new float[]{sx * radius, lat * radius, sz * radius};

    }

    /**
     * Right-handed cross product v1 x v2; it is the zero vector when the inputs are parallel or
     * one of them is zero.
     */
    public float[] crossProduct(float[] v1, float[] v2) {
        return new float[] {
                v1[1]*v2[2] - v1[2]*v2[1],
                v1[2]*v2[0] - v1[0]*v2[2],
                v1[0]*v2[1] - v1[1]*v2[0],
        };
    }






    /**
     * Unbinds the program with useProgram(0) before releasing it, then deletes the three mesh
     * buffers and the texture from init.
     */
    public void dispose(GL_Wrapper gl){
        gl.useProgram(0);
        shader.release(gl);
        positionBuffer.delete(gl);
        normalBuffer.delete(gl);
        stBuffer.delete(gl);

        gl.deleteTextures(1, textureId, 0);
    }

    /**
     * Gives the same direction as spherePoint but without the radius scaling; for slice 0 it
     * returns the fixed near-up vector (0.01, 1.1, 0) instead.
     */
    public float[] sphereNormal(int slice, int stack) {
        float[] sn = new float[3];

        if (slice==0) {
            sn[0] = 0.01f;
            sn[1] = 1.1f;
            sn[2] = 0.0f;
            return sn;
        }
        double polar = (float) (slice * Math.PI / sliceCount);
        float lon = (float)Math.sin(polar);
        float lat = (float)Math.cos(polar);
        double azimuth = (float) (stack * 2 * Math.PI / stackCount);
        float lon2 = (float) Math.sin(azimuth);
        float lat2 = (float) Math.cos(azimuth);
        float sx = lat2 * lon;
        float sz = lon2 * lon;

        int u = stack/stackCount;
        int v = slice/sliceCount;

        sn[0] = sx;
        sn[1] = lat;
        sn[2] = sz;


        return sn;

    }

    /**
     * Subtracts v1 - v2 component by component into a new array, reading only the first three
     * elements of each.
     */
    public float[] subtract(float[] v1, float[] v2) {
        float[] results = new float[3];
        results[0] = v1[0] - v2[0];
        results[1] = v1[1] - v2[1];
        results[2] = v1[2] - v2[2];
        return results;
    }

}
