/*
 * Builds a petal grid mesh and prepares its shader. init reads and compiles the shader at
 * shaderPath, builds the mesh against that program, then caches the uniform locations. The mesh is
 * 64 by 64 cells laid out as one triangle strip of columns*2+2 vertices per row in the x/z plane,
 * spanning x and z from 0 to 1 with y always 0.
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

public class PetalShape {
    public static class Petal {
        Vector3f position = new Vector3f(0, 0, 0);
        AxisAngle4f transform = new AxisAngle4f();
        Quat4f rotation = new Quat4f();
        Vector3f colour = new Vector3f(0.2f, 0.2f, 0.2f);
    }

    public ShaderReader shader;

    public String shaderPath = "/common/shaders/inbloom/petal.glsl";

    private float[] vertices = {-1.0F, -1.0F, 0.0F, 1.0F, -1.0F, 0.0F, -1.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F};
    private int mvpLocation;

    private int textureLocation;

    private int alphaLocation;

    private int diffuseLocation;

    private int flipXLocation;

    private int timeLocation;
    private int colourLocation;
    private int perlinModLocation;
    /**
     * Grid size read by buildMesh; 64 rows give a z step of 1/64 = 0.015625.
     */
    int columns = 64;
    int rows = 64;
    public void init(GL_Wrapper gl) throws IOException {
        shader = new ShaderReader(shaderPath);
        gl.checkError("glGetAttribLocation");
        // Compiling comes first because buildMesh binds aPosition by name in shader.program.
        shader.compileShaders(gl);
        buildMesh(gl);
        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        textureLocation = gl.getUniformLocation(shader.program, "uTexture");
        alphaLocation = gl.getUniformLocation(shader.program, "uAlpha");
        diffuseLocation = gl.getUniformLocation(shader.program, "uDif");
        flipXLocation = gl.getUniformLocation(shader.program, "uFlipX");
        timeLocation = gl.getUniformLocation(shader.program, "uTime");
        colourLocation = gl.getUniformLocation(shader.program, "uColour");
        perlinModLocation = gl.getUniformLocation(shader.program, "uPerlinMod");
        gl.checkError("glGetAttribLocation");
    }

    public void buildMesh(GL_Wrapper gl) {
        // Sized for (columns+1)*(rows+1) pairs of 12-byte vertices, 101400 bytes for 64 by 64, of
        // which the loops fill 99840.
        ByteBuffer dlb = ByteBuffer.allocateDirect((columns + 1) * (rows + 1) * 2 * 3 * 4);
        dlb.order(ByteOrder.nativeOrder());
        FloatBuffer verticesBuffer = dlb.asFloatBuffer();
        ((Buffer) verticesBuffer).position(0);
        // Each row opens with a pair at x 0, the bottom vertex at z y/rows then the top at z
        // (y+1)/rows, unlike the centred -0.5 start in Petal2Shape.
        for(int y = 0; y < rows; y++) {
            verticesBuffer.put(0f);
            verticesBuffer.put(0f);
            verticesBuffer.put((y)/(float)rows);
            verticesBuffer.put(0f);
            verticesBuffer.put(0f);
            verticesBuffer.put((y+1)/(float)rows);

            // Pair at the right edge of column x; x 31 gives 32/64 = 0.5 and the last column
            // reaches 1.
            for (int x = 0; x < columns; x++) {
                verticesBuffer.put((x+1) / (float) columns);
                verticesBuffer.put(0f);
                verticesBuffer.put((y)/(float)rows);
                verticesBuffer.put((x+1) / (float) columns);
                verticesBuffer.put(0f);
                verticesBuffer.put((y+1)/(float)rows);
            }

        }
        ((Buffer) verticesBuffer).position(0);
        // Binds the mesh to aPosition with 3 floats per vertex.
        vertexBuffer.initByName(gl, shader.program, "aPosition", verticesBuffer, 3, 0);
    }


    ArrayBuffer vertexBuffer = new ArrayBuffer();

}
