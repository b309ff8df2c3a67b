/*
 * Draws a curve as a filled set of triangles described by a start point, two control points, an
 * end point, three widths, colours, a fade and a growth time, all passed as shader uniforms. The
 * shader is loaded from a resource file. init compiles it, fixes aPosition and aColor to attribute
 * slots 0 and 1, relinks, looks up every uniform and loads a texture. After that, drawCurve or
 * drawWithVectors turn Vector3f points into float arrays and hand them to draw, which sets the
 * uniforms and issues the triangles with only a vertex count. dispose frees the program and the
 * generated texture handle.
 */
package net.zalvevex.Visualizers.Flowers;

import java.io.IOException;

import javax.vecmath.Vector3f;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class FilledBezierShape {
    ShaderReader shader = new ShaderReader();
    public String shaderPath = "/common/shaders/flowers/filledbezier.glsl";
    private int mvpLocation;
    private int colourLocation;
    private int coloursLocation;
    private int segmentsLocation;
    private int startLocation;
    private int ctrl1Location;
    private int ctrl2Location;
    private int endLocation;
    private int widthStartLocation;
    private int widthMidLocation;
    private int widthEndLocation;
    private int textureLocation;
    private int idLocation;
    private int fadeLocation;
    private int growthTimeLocation;
    private GL_Enviroment.TextureData texture;
    private double startTime = System.currentTimeMillis();
    /**
     * Holds the GL name generated in initTexture; 0 means none.
     */
    int[] textureHandle = new int[1];

    private void releaseTexture(GL_Wrapper gl) {
        // Deleting only a nonzero handle and then zeroing it makes repeated calls harmless, which
        // lets initTexture call this before generating a new handle.
        if (textureHandle[0] != 0) {
            gl.deleteTextures(1, textureHandle, 0);
            textureHandle[0] = 0;
        }
    }

    public void init(GL_Wrapper wrapper) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compileShaders(wrapper);
        // Attribute slot bindings take effect only at link time, so the program is linked again
        // after binding them, and the uniform locations are read from that final link.
        wrapper.bindAttribLocation(shader.program, 0, "aPosition");
        wrapper.bindAttribLocation(shader.program, 1, "aColor");
        wrapper.linkProgram(shader.program);
        mvpLocation = wrapper.getUniformLocation(shader.program, "uMVP");
        colourLocation = wrapper.getUniformLocation(shader.program, "uColour");

        coloursLocation = wrapper.getUniformLocation(shader.program, "uColours");

        segmentsLocation = wrapper.getUniformLocation(shader.program, "uSegments");
        startLocation = wrapper.getUniformLocation(shader.program, "uStart");
        ctrl1Location = wrapper.getUniformLocation(shader.program, "uCtrl1");
        ctrl2Location = wrapper.getUniformLocation(shader.program, "uCtrl2");
        endLocation = wrapper.getUniformLocation(shader.program, "uEnd");
        widthStartLocation = wrapper.getUniformLocation(shader.program, "uWidthStart");
        widthMidLocation = wrapper.getUniformLocation(shader.program, "uWidthMid");
        widthEndLocation = wrapper.getUniformLocation(shader.program, "uWidthEnd");
        textureLocation = wrapper.getUniformLocation(shader.program, "uTexture");
        idLocation = wrapper.getUniformLocation(shader.program, "uID");
        fadeLocation = wrapper.getUniformLocation(shader.program, "uFade");
        growthTimeLocation = wrapper.getUniformLocation(shader.program, "uGrowthTime");


        initTexture(wrapper);
        wrapper.checkError("RoadShape - init");
    }

    public void drawWithVectors(GL_Wrapper wrapper, Vector3f start, Vector3f ctrl1, Vector3f ctrl2, Vector3f end,
                                float widthStart, float widthMid, float widthEnd, float[] mvpMatrix, int id, float chunkCount,
                                int texture, float[] colour, float[] colours, float fade, float growthTime) {

        // Vector3f.get copies x, y and z into each three-element array, the layout setUniform3fv
        // reads for one vec3.
        float[] startFloats = new float[3];
        float[] ctrl1Floats = new float[3];
        float[] ctrl2Floats = new float[3];
        float[] endFloats = new float[3];

        start.get(startFloats);
        ctrl1.get(ctrl1Floats);
        ctrl2.get(ctrl2Floats);
        end.get(endFloats);

        draw(wrapper, startFloats, ctrl1Floats, ctrl2Floats, endFloats,
                widthStart, widthMid, widthEnd, mvpMatrix, id, chunkCount, texture, colour, colours, fade, growthTime);
    }

    public void drawCurve(GL_Wrapper wrapper, Vector3f start, Vector3f ctrl1, Vector3f ctrl2, Vector3f end,
                          float widthStart, float widthMid, float widthEnd, float[] mvpMatrix, int id, float chunkCount,
                          int texture, float[] colour, float[] colours, float fade, float growthTime) {
        // Forwards every argument unchanged to drawWithVectors.
        drawWithVectors(wrapper, start, ctrl1, ctrl2, end, widthStart, widthMid, widthEnd, mvpMatrix, id, chunkCount,
                texture, colour, colours, fade, growthTime);
    }

    public void draw(GL_Wrapper wrapper, float[] start, float[] ctrl1, float[] ctrl2, float[] end,
                     float widthStart, float widthMid, float widthEnd,
                     float[] mvpMatrix, int id, float chunkCount, int texture,
                     float[] colour, float[] colours, float fade, float growthTime) {

        wrapper.useProgram(shader.program);
        // Unit 0 is made active before binding, so uTexture, set to 0, samples the texture passed
        // in.
        wrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
        wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, texture);
        wrapper.setUniform1i(textureLocation, 0);

        // Each chunk counts as two segments drawn with three vertices apiece, so chunkCount 10
        // gives uSegments 20 and 60 vertices; a fractional chunkCount of 2.5 gives 5.0 segments
        // and 15 vertices after the int cast.
        wrapper.setUniform1f(segmentsLocation, chunkCount * 2);
        wrapper.setUniform3fv(startLocation, 1, start, 0);
        wrapper.setUniform3fv(ctrl1Location, 1, ctrl1, 0);
        wrapper.setUniform3fv(ctrl2Location, 1, ctrl2, 0);
        wrapper.setUniform3fv(endLocation, 1, end, 0);
        wrapper.setUniform1f(widthStartLocation, widthStart);
        wrapper.setUniform1f(widthMidLocation, widthMid);
        wrapper.setUniform1f(widthEndLocation, widthEnd);
        wrapper.setUniform1f(idLocation, id);
        // colour is one vec3 (3 floats), while colours is uploaded as 4 vec4s and so must hold at
        // least 16 floats.
        wrapper.setUniform3fv(colourLocation, 1, colour, 0);
        wrapper.setUniform4fv(coloursLocation, 4, colours, 0);
        wrapper.setUniform1f(fadeLocation, fade);
        wrapper.setUniform1f(growthTimeLocation, growthTime);
        wrapper.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
        // Depth testing on, blending and culling off, so the curve is drawn opaque with both faces
        // visible. The square shapes turn blending and culling on, so each draw sets the state it
        // needs instead of relying on what came before.
        wrapper.enable(GL_Wrapper.GL_DEPTH_TEST);
        wrapper.disable(GL_Wrapper.GL_BLEND);
        wrapper.disable(GL_Wrapper.GL_CULL_FACE);
        wrapper.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, (int) (3 * chunkCount * 2));
        wrapper.checkError("glUseProgram");
    }

    public void initTexture(GL_Wrapper wrapper) throws IOException {
        releaseTexture(wrapper);
        wrapper.genTexturesInto(1, textureHandle, 0);
        // These parameters apply to the freshly generated handle; the image is then loaded through
        // GL_Enviroment.loadTexture, and the result is kept in the texture field.
        wrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureHandle[0]);
        wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_S, GL_Wrapper.GL_CLAMP_TO_EDGE);
        wrapper.setTexParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_WRAP_T, GL_Wrapper.GL_CLAMP_TO_EDGE);
        texture = GL_Enviroment.loadTexture(wrapper, GL_Enviroment.identity("WilloTheWhisp.png"));
        wrapper.checkError("FontShape - initTexture");
    }

    public void dispose(GL_Wrapper wrapper) {
        // Unbinding first means the program is no longer current when the shader reader releases
        // it.
        wrapper.useProgram(0);
        shader.release(wrapper);
        releaseTexture(wrapper);
    }
}
