/*
 * Runs a full-screen lighting pass: a four-vertex quad is drawn with three input textures (colour,
 * normal and depth) and arrays of 32 light positions, colours, active flags and powers. On each
 * call, draw inverts the view-projection and projection matrices on the CPU and uploads the
 * inverses alongside the originals. init must run first, because it compiles the shader, builds
 * the quad buffer and caches every location that draw uses. init also seeds four random colours
 * and background points, which are uploaded as uniform arrays.
 */
package net.zalvevex.Visualizers.FireworksDR;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class RendererShape {
    ShaderReader shader = new ShaderReader();
    public String shaderPath = "/common/shaders/fireworks/renderer.glsl";

    // Uniforms
    private int positionLocation;
    private int mvpLocation;
    private int colourTextureLocation;
    private int normalTextureLocation;
    private int depthTextureLocation;
    private int coloursLocation;
    private int pointsLocation;
    int timeLocation;
    int invVPLocation;
    int projLocation;
    int viewLocation;
    int invProjLocation;
    int pixelSizeLocation;
    int lightPosLocation;
    int lightColourLocation;
    int lightActiveLocation;
    int powerLocation;
    int farBLLocation;
    int farTLLocation;
    int farBRLocation;
    int farTRLocation;
    int nearBLLocation;
    int nearTLLocation;
    int nearBRLocation;
    int nearTRLocation;

    // Vertex data
    private float[] quadVertices = {
            // Position (x, y, z)
            -1.0f, -1.0f, 0.0f,  // bottom-left
            1.0f, -1.0f, 0.0f,   // bottom-right
            -1.0f, 1.0f, 0.0f,   // top-left
            1.0f, 1.0f, 0.0f     // top-right
    };

    private float[] quadTexCoords = {
            // Texture Coordinates (u, v)
            0.0f, 0.0f,  // bottom-left
            1.0f, 0.0f,  // bottom-right
            0.0f, 1.0f,  // top-left
            0.0f, 0.0f,// bottom-left
            1.0f, 0.0f,  // bottom-right
            0.0f, 1.0f,
    };

    // OpenGL resources
    private ArrayBuffer quadBuffer = new ArrayBuffer();
    int[] textureIds = new int[1];

    /**
     * Replaces the shader built at construction with one read from shaderPath.
     */
    public void init(GL_Wrapper gl) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);

        // Initialize Quad Vertex Buffer
        ByteBuffer vbb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        // GL uploads need a direct buffer in native byte order; the position is rewound to 0 so
        // the upload starts at the first vertex.
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer quadVertexBuffer = vbb.asFloatBuffer();
        quadVertexBuffer.put(quadVertices);
        ((Buffer) quadVertexBuffer).position(0);
        int positionAttributeLocation = gl.getAttribLocation(shader.program, "aPosition");
        // Three floats per vertex at offset 0 feed aPosition.
        quadBuffer.initAt(gl, quadVertexBuffer,
                positionAttributeLocation,3, 0);
        // Cache uniform locations
        this.positionLocation = gl.getAttribLocation(shader.program, "aPosition");
        this.mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        this.colourTextureLocation = gl.getUniformLocation(shader.program, "uColourTexture");
        this.normalTextureLocation = gl.getUniformLocation(shader.program, "uNormalTexture");
        this.depthTextureLocation = gl.getUniformLocation(shader.program, "uDepthTexture");
        this.pointsLocation = gl.getUniformLocation(shader.program, "uPoints");
        this.coloursLocation = gl.getUniformLocation(shader.program, "uColours");
        this.timeLocation = gl.getUniformLocation(shader.program, "uTime");
        this.projLocation = gl.getUniformLocation(shader.program, "uP");
        this.viewLocation = gl.getUniformLocation(shader.program, "uV");
        this.invVPLocation = gl.getUniformLocation(shader.program, "uinvVP");
        this.invProjLocation = gl.getUniformLocation(shader.program, "uinvP");
        this.pixelSizeLocation = gl.getUniformLocation(shader.program, "uPixelSize");
        this.lightPosLocation = gl.getUniformLocation(shader.program, "uLightPos");
        this.lightColourLocation = gl.getUniformLocation(shader.program, "uLightColour");
        this.lightActiveLocation = gl.getUniformLocation(shader.program, "uLightActive");
        this.powerLocation = gl.getUniformLocation(shader.program, "uPower");
        this.farBLLocation = gl.getUniformLocation(shader.program, "farFrustrumBL");
        this.farTLLocation = gl.getUniformLocation(shader.program, "farFrustrumTL");
        this.farBRLocation = gl.getUniformLocation(shader.program, "farFrustrumBR");
        this.farTRLocation = gl.getUniformLocation(shader.program, "farFrustrumTR");
        this.nearBLLocation = gl.getUniformLocation(shader.program, "nearFrustrumBL");
        this.nearTLLocation = gl.getUniformLocation(shader.program, "nearFrustrumTL");
        this.nearBRLocation = gl.getUniformLocation(shader.program, "nearFrustrumBR");
        this.nearTRLocation = gl.getUniformLocation(shader.program, "nearFrustrumTR");
        // Creates a linear, repeat-wrapped texture, then calls createNoiseTexture for 256 by 256
        // while it is still bound.
        gl.genTexturesInto(1, textureIds, 0);
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, textureIds[0]);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MAG_FILTER, GL_Wrapper.LINEAR);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MIN_FILTER, GL_Wrapper.LINEAR);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_S, GL_Wrapper.REPEAT);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_T, GL_Wrapper.REPEAT);
        GL_Enviroment.createNoiseTexture(gl, "", 256, 256);

        //init random noise colours
        for (int i = 0; i < 4; i++) {
            // Fills four RGBA colours and four points. Positions fall in [0.2, 0.8) on both axes,
            // size in [0.3, 0.6) and angle in [0, 2pi). Speed magnitude is in [1, 2) with a random
            // sign.
            float[] newColours = net.zalvevex.commonProgram.Colours.randomColour();
            colours[i * 4 + 0] = newColours[0];
            colours[i * 4 + 1] = newColours[1];
            colours[i * 4 + 2] = newColours[2];
            colours[i * 4 + 3] = newColours[3];
            backgroundPoint thisPoint = new backgroundPoint();
            thisPoint.position[0] = (random.nextFloat() * 0.6f) + 0.2f;
            thisPoint.position[1] = (random.nextFloat() * 0.6f) + .2f;
            thisPoint.size = (random.nextFloat() * 0.3f) + 0.3f;
            thisPoint.angle = (float) (random.nextFloat() * Math.PI * 2);
            thisPoint.speed = random.nextFloat() + 1.0f;
            if (random.nextBoolean()) {
                thisPoint.speed = -thisPoint.speed;
            }
            backgroundPoints[i] = thisPoint;
        }
        gl.checkError("glGetAttribLocation");
    }

    /**
     * Animation state for one background point: 2D position, size, angle and signed speed.
     */
    class backgroundPoint{

        float size;
        float angle;
        float speed;
        float[] position = new float[2];
    }

    /**
     * Holds four vec2s for uPoints, as colours holds four RGBA values for uColours. These fields
     * are declared below init but are initialised at construction, before init can run.
     */
    public float[] points = new float[8];
    public float[] colours = new float[16];
    public backgroundPoint[] backgroundPoints = new backgroundPoint[4];
    Random random = new Random();

    /**
     * mvpMatrix2 must be the view-projection and v2 the projection, because those two are inverted
     * into uinvVP and uinvP; v is the view matrix. Each light array needs 32 entries (96 floats
     * for positions and colours), since exactly 32 are uploaded.
     */
    public void draw(GL_Wrapper gl, float[] mvpMatrix, float[] mvpMatrix2, float[] v2, float[] v,
            int colourTextureId, int normalTextureId, int depthTextureId, float time, float[] pixelSize,
            float[] lightPositions, float[] lightColours, int[] lightActive, float[] power) {
        gl.useProgram(shader.program);
        // New arrays on each call receive the inverses.
        float[] invVP = new float[16];
        GL_Matrix.invert(mvpMatrix2, invVP);
        float[] invP = new float[16];
        GL_Matrix.invert(v2, invP);
        // Set up vertex attribute
        quadBuffer.setPointer(gl, 0);

        gl.checkError("glDrawArrays");

        // Bind textures
        gl.activeTexture(GL_Wrapper.TEXTURE0);
        // Units 0, 1 and 2 carry colour, normal and depth. activeTexture must precede each bind,
        // and each sampler uniform is set to its unit number.
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, colourTextureId);
        gl.setUniform1i(this.colourTextureLocation, 0);

        gl.activeTexture(GL_Wrapper.TEXTURE1);
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, normalTextureId);
        gl.setUniform1i(this.normalTextureLocation, 1);

        gl.activeTexture(GL_Wrapper.TEXTURE2);
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, depthTextureId);
        gl.setUniform1i(this.depthTextureLocation, 2);

        gl.setUniform1f(this.timeLocation, time);
        gl.setUniformMatrix4(this.mvpLocation, 1, false, mvpMatrix, 0);
        gl.setUniformMatrix4(this.projLocation, 1, false, v2, 0);
        gl.setUniformMatrix4(this.viewLocation, 1, false, v, 0);
        gl.setUniformMatrix4(this.invVPLocation, 1, false, invVP, 0);
        gl.setUniformMatrix4(this.invProjLocation, 1, false, invP, 0);
        gl.setUniform2fv(this.pixelSizeLocation, 1, pixelSize, 0);

        // Four vec2 points and four vec4 colours, matching the 8- and 16-float arrays.
        gl.setUniform2fv(this.pointsLocation, 4, points, 0);
        gl.setUniform4fv(this.coloursLocation, 4, colours, 0);
        gl.setUniform3fv(lightPosLocation, 32, lightPositions, 0);
        gl.setUniform3fv(lightColourLocation, 32, lightColours, 0);
        gl.uniform1iv(lightActiveLocation, 32, lightActive, 0);
        gl.setUniform1fv(powerLocation, 32, power, 0);
        // NEEDED!
        gl.enable(GL_Wrapper.GL_BLEND);
        // Blending and culling stay enabled after return, so later draws in the frame inherit
        // them. The strip order BL, BR, TL, TR gives two triangles covering -1 to 1, both
        // counter-clockwise seen from +z, and culling keeps or drops them by that winding.
        gl.enable(GL_Wrapper.CULL_FACE);

        // Draw quad
        gl.drawArrays(GL_Wrapper.TRIANGLE_STRIP, 0, 4);
        gl.checkError("glDrawArrays");

        // Disable vertex array
        quadBuffer.disable(gl);
        gl.checkError("glDisableVertexAttribArray");
    }
}
