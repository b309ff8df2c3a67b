/*
 * Draws a planet by running a shader over a two-triangle quad, with the planet's look driven by
 * per-planet noise parameters. init loads the shader, uploads the quad into a direct buffer bound
 * to aPosition and caches every uniform location, checking for GL errors along the way. draw takes
 * a Planet and copies its noise and solidity values into those uniforms, along with a fixed table
 * of eight land colours, a colour, a light position and an MVP matrix. Planet holds each body's
 * parameters and sorts deepest first.
 */
package net.zalvevex.Visualizers.Starships;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class PlanetShape {
    /**
     * Shader program for a planet
     */
    public ShaderReader shaderReader;

    public String shaderPath = "/common/shaders/starships/planet.glsl";
    private int timeLocation;
    int mvpLocation;
    int edgenessLocation;
    int alphaLocation;
    int perlinAdd1Location;
    int perlinAdd2Location;
    int perlinAdd3Location;
    int perlinMult1Location;
    int perlinMult2Location;
    int perlinMult3Location;
    int solidityLocation;
    int landColoursLocation;
    int lightPosLocation;
    private int colourLocation;
    /**
     * The four corners are in strip order (bottom-left, bottom-right, top-left, top-right), so the
     * strip's two triangles share the diagonal from bottom-right to top-left and cover the -1 to 1
     * square.
     */
    private float[] quadPositions = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
    };
    ArrayBuffer quadBuffer = new ArrayBuffer();

    public void init(GL_Wrapper gl) throws IOException {
        gl.checkError("glGetAttribLocation");

        // The reader is built with the GL wrapper, and its program field is what every later
        // uniform lookup and draw uses.
        shaderReader = new ShaderReader(shaderPath, gl, true);
        gl.checkError("glGetAttribLocation");

        // Initialise vertex buffer
        ByteBuffer fbb = ByteBuffer.allocateDirect(quadPositions.length * 4);
        fbb.order(ByteOrder.nativeOrder());
        FloatBuffer triangleBuffer = fbb.asFloatBuffer();
        triangleBuffer.put(quadPositions);
        ((Buffer) triangleBuffer).position(0);
        quadBuffer.initByName(gl, shaderReader.program, "aPosition", triangleBuffer, 3, 0);
        gl.checkError("glGetAttribLocation");

        timeLocation = gl.getUniformLocation(shaderReader.program, "uTime");
        gl.checkError("glGetAttribLocation");

        colourLocation = gl.getUniformLocation(shaderReader.program, "uColour");
        gl.checkError("glGetAttribLocation");

        mvpLocation = gl.getUniformLocation(shaderReader.program, "uMVP");
        gl.checkError("glGetAttribLocation");

        edgenessLocation = gl.getUniformLocation(shaderReader.program, "uEdgeness");
        alphaLocation = gl.getUniformLocation(shaderReader.program, "uAlpha");

        perlinAdd1Location = gl.getUniformLocation(shaderReader.program, "uPerlinAdd1");
        perlinAdd2Location = gl.getUniformLocation(shaderReader.program, "uPerlinAdd2");
        perlinAdd3Location = gl.getUniformLocation(shaderReader.program, "uPerlinAdd3");

        perlinMult1Location = gl.getUniformLocation(shaderReader.program, "uPerlinMult1");
        gl.checkError("glGetAttribLocation");

        perlinMult2Location = gl.getUniformLocation(shaderReader.program, "uPerlinMult2");
        perlinMult3Location = gl.getUniformLocation(shaderReader.program, "uPerlinMult3");
        solidityLocation = gl.getUniformLocation(shaderReader.program, "uSolidity");

        landColoursLocation = gl.getUniformLocation(shaderReader.program, "uLandColours");
        lightPosLocation = gl.getUniformLocation(shaderReader.program, "uLightPos");


        gl.checkError("glGetAttribLocation");

    }

    public void draw(GL_Wrapper gl, float shape, float[] mvpMatrix, float[] colour, float edgeness, float alpha, Planet planet, float[] lightPos) {
        // Install the shader program.
        gl.useProgram(shaderReader.program);

        // Eight RGBA entries, 32 floats in all, are built fresh on every call and sent as eight
        // vec4s below.
        float[] landColours = {
                0.5f, 1f, 0.0f, 1.0f,
                0.0f, 1.0f, 0.0f, 1.0f,
                0.0f, 0.5f, 0.0f, 1.0f,
                1.0f, 1.0f, 0.5f, 1.0f,

                0.7f, 0.5f, 0.2f, 1.0f,
                0.5f, 0.3f, 0.1f, 1.0f,
                0.4f, 0.4f, 0.4f, 1.0f,
                1.0f, 1.0f, 1.0f, 1.0f
        };

        quadBuffer.setPointer(gl, 0);

        gl.setUniform1f(timeLocation, shape);
        // colour must hold at least four floats, since one vec4 is read from it.
        gl.setUniform4fv(colourLocation, 1, colour, 0);
        gl.setUniform1f(edgenessLocation, edgeness);
        gl.setUniform1f(alphaLocation, alpha);

        // planet must be non-null; its fields are read directly on each call.
        gl.setUniform1f(perlinAdd1Location, planet.perlinAdd1);
        gl.setUniform1f(perlinAdd2Location, planet.perlinAdd2);
        gl.setUniform1f(perlinAdd3Location, planet.perlinAdd3);

        gl.setUniform1f(perlinMult1Location, planet.perlinMult1);
        gl.setUniform1f(perlinMult2Location, planet.perlinMult2);
        gl.setUniform1f(perlinMult3Location, planet.perlinMult3);

        gl.setUniform1f(solidityLocation, planet.solidity);

        gl.setUniform4fv(landColoursLocation, 8, landColours, 0);
        // lightPos supplies three floats for one vec3.
        gl.setUniform3fv(lightPosLocation, 1, lightPos, 0);

        gl.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);

        // Four vertices in a strip draw two triangles.
        gl.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);
        quadBuffer.disable(gl);

        // Disable vertex array
        gl.checkError("glDisableVertexAttribArray");
    }

    public void release(GL_Wrapper gl) {
        shaderReader.release(gl);
        quadBuffer.delete(gl);
    }


    /**
     * Holds one body's placement and the noise parameters that draw sends to the shader; compareTo
     * sorts the largest depth first.
     */
    public static class Planet implements Comparable {
        /**
         * Class to hold and manage bodies
         */
        public int seed;
        public float[] position;
        public float radius;
        public float rotation;
        public float tilt;
        public float perlinAdd1;
        public float perlinAdd2;
        public float perlinAdd3;
        public float perlinMult1;
        public float perlinMult2;
        public float perlinMult3;
        public float solidity;

        public float depth;
        public float[] colour = new float[3];

        public int compareByDepth(Planet otherBody) {
            //Sorts largest depth first
            if (this.depth > otherBody.depth) {
                return -1;
            } else {
                // Equal depths also return 1, so a tie reports each body as coming after the
                // other.
                return 1;
            }
        }

        @Override
        public int compareTo(Object other) {
            // Comparing with anything other than a Planet throws ClassCastException from the cast.
            return this.compareByDepth((Planet) other);
        }
    }
}
