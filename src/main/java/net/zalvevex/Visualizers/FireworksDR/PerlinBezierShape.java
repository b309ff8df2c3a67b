/*
 * Draws a textured ribbon along a cubic Bezier curve. Start, two control points, end, widths,
 * segment count and draw range go in as uniforms, and the shader builds the geometry, so no vertex
 * buffer is bound here. init compiles and relinks the shader, caches uniform locations and loads a
 * texture. draw then sets every uniform and issues the triangles, and dispose releases the
 * program.
 */
package net.zalvevex.Visualizers.FireworksDR;

import java.io.IOException;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

/** 
 * road path
 */
public class PerlinBezierShape {
    ShaderReader shader = new ShaderReader();
    /**
     * Read by init when it builds the ShaderReader; changing it only takes effect on the next
     * init.
     */
    public String shaderPath = "/common/shaders/perlinbezier.glsl";

    // Uniforms
    private int mvpLocation;
    private int colourLocation;
    private int segmentsLocation;
    private int startLocation;
    private int ctrl1Location;
    private int ctrl2Location;
    private int endLocation;
    private int widthStartLocation;
    private int widthEndLocation;
    private int textureLocation;
    private int idLocation;
    private int fadeLocation;
    private int mvp2Location;
    private int timeLocation;
    private int drawStartLocation;
    private int drawEndLocation;

    // Texture
    private GL_Enviroment.TextureData texture;

    // Animation
    private double startTime = System.currentTimeMillis();

    // OpenGL resources
    private int[] textureIds = new int[1];
    /**
     * Deletes the held texture only if the id is non-zero, then zeroes the id, so a repeat call or
     * a call before any texture exists does nothing.
     */
    private void deleteTexture(GL_Wrapper gl) {
        if (textureIds[0] != 0) {
            gl.deleteTextures(1, textureIds, 0);
            textureIds[0] = 0;
        }
    }

    public void init(GL_Wrapper gl) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(gl);
        // Cache uniform locations
        gl.bindAttribLocation(shader.program, 0, "aPosition");
        gl.bindAttribLocation(shader.program, 1, "aColor");
        gl.linkProgram(shader.program);
        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        mvp2Location = gl.getUniformLocation(shader.program, "uMVP2");
        colourLocation = gl.getUniformLocation(shader.program, "uColour");
        segmentsLocation = gl.getUniformLocation(shader.program, "uSegments");
        startLocation = gl.getUniformLocation(shader.program, "uStart");
        ctrl1Location = gl.getUniformLocation(shader.program, "uCtrl1");
        ctrl2Location = gl.getUniformLocation(shader.program, "uCtrl2");
        endLocation = gl.getUniformLocation(shader.program, "uEnd");
        widthStartLocation = gl.getUniformLocation(shader.program, "uWidthStart");
        widthEndLocation = gl.getUniformLocation(shader.program, "uWidthEnd");
        textureLocation = gl.getUniformLocation(shader.program, "uTexture");
        idLocation = gl.getUniformLocation(shader.program, "uID");
        fadeLocation = gl.getUniformLocation(shader.program, "uFade");
        this.timeLocation = gl.getUniformLocation(shader.program, "uTime");
        this.drawStartLocation = gl.getUniformLocation(shader.program, "uDrawStart");
        this.drawEndLocation = gl.getUniformLocation(shader.program, "uDrawEnd");
        initTexture(gl);
        gl.checkError("RoadShape - init");
    }

    /**
     * Draws two triangles per segment: segments 10 sets uSegments to 20 and draws 60 vertices. The
     * vertex count is cast to int, so segments 2.6 gives 15 vertices. The sampled texture is the
     * caller's texId on unit 0.
     */
    public void draw(GL_Wrapper gl, float[] start, float[] ctrl1, float[] ctrl2, float[] end, float widthStart,
            float widthEnd, float[] mvpMatrix, int id, float segments, int texId, float[] rgba, float fade,
            float[] mvp2Matrix, float time, float drawStart, float drawEnd) {
        gl.useProgram(shader.program);
        gl.checkError("glUseProgram");
        // Bind texture
        gl.activeTexture(GL_Wrapper.TEXTURE0);
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, texId);
        gl.setUniform1i(textureLocation, 0);
        // Set uniforms
        gl.setUniform1f(segmentsLocation, segments * 2);
        gl.setUniform3fv(startLocation, 1, start, 0);
        gl.setUniform3fv(ctrl1Location, 1, ctrl1, 0);
        gl.setUniform3fv(ctrl2Location, 1, ctrl2, 0);
        gl.setUniform3fv(endLocation, 1, end, 0);
        gl.setUniform1f(widthStartLocation, widthStart);
        gl.setUniform1f(widthEndLocation, widthEnd);
        gl.setUniform1f(idLocation, id);
        // Only the first three floats of rgba are uploaded, as a vec3.
        gl.setUniform3fv(colourLocation, 1, rgba, 0);
        gl.setUniform1f(fadeLocation, fade);
        gl.setUniform1f(timeLocation, time);
        gl.setUniform1f(drawStartLocation, drawStart);
        gl.setUniform1f(drawEndLocation, drawEnd);
        // Set MVP matrix
        gl.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
        gl.setUniformMatrix4(mvp2Location, 1, false, mvp2Matrix, 0);

        // Draw the shape
        gl.drawArrays(GL_Wrapper.TRIANGLES, 0, (int) (3 * segments * 2));
        gl.checkError("glUseProgram");
    }

    /**
     * Replaces any earlier texture with a new linear-filtered, edge-clamped one. It then loads the
     * image through GL_Enviroment.loadTexture and keeps the result in texture.
     */
    public void initTexture(GL_Wrapper gl) throws IOException {
        deleteTexture(gl);

        // Create texture
        gl.genTexturesInto(1, textureIds, 0);

        // Bind texture
        gl.bindTexture(GL_Wrapper.TEXTURE_2D, textureIds[0]);

        // Set texture parameters
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MAG_FILTER, GL_Wrapper.LINEAR);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_MIN_FILTER, GL_Wrapper.LINEAR);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_S, GL_Wrapper.CLAMP_TO_EDGE);
        gl.setTexParameteri(GL_Wrapper.TEXTURE_2D, GL_Wrapper.TEXTURE_WRAP_T, GL_Wrapper.CLAMP_TO_EDGE);

        // Load texture from file
        texture = GL_Enviroment.loadTexture(gl, GL_Enviroment.identity("WilloTheWhisp.png"));

        gl.checkError("FontShape - initTexture");
    }

    /**
     * Unbinds the program before releasing the shader.
     */
    public void dispose(GL_Wrapper gl) {
        gl.useProgram(0);

        shader.release(gl);
    }
}
