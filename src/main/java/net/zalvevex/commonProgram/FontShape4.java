/*
 * Renders text from the same font assets as glyph quads kept in one vertex array object, so the GL
 * state a string needs is set only once. init compiles the shader from shaderPath, loads the
 * texture and metrics, and builds position, UV and index buffers holding a four-vertex quad for
 * each glyph code 0-255. Drawing follows a fixed order: beginBatch binds the program, vertex array
 * and texture and sets the uniforms, drawGlyph sets uXOffset and uYOffset and draws one glyph's
 * four indices, and endBatch unbinds the vertex array. drawText and drawAligned wrap that order
 * for a whole string, and release frees the GL objects.
 */
package net.zalvevex.commonProgram;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

/**
 * Shares per-glyph metrics, GL handles and the public colour and alpha between init and the batch
 * methods; colour and alpha are read in beginBatch.
 */
public class FontShape4 {
    public String shaderPath = "/common/shaders/font.glsl";
    public ShaderReader shader;

    private float[] quadVertices = {
            -1, -1, 0,
            1, -1, 0,
            -1, 1, 0,
            1, 1, 0,
    };



    private int mvpLocation;

    private int positionLocation;
    private int colourLocation;
    private int textureLocation;
    private int uvLocation;


    public int[] textureIds = new int[1];
    /**
     * Holds the element buffer; in init, a local IntBuffer with the same name hides this field,
     * which is why that code writes this.indexBuffer.
     */
    ArrayBufferInt indexBuffer = new ArrayBufferInt();
    /**
     * The single vertex array that records the attribute bindings made in init.
     */
    int[] vertexArray = new int[1];
    float lineHeight= 22;
    float[] advanceWidths = new float[256];
    float[] xOffsets = new float[256];
    float[] yOffsets = new float[256];

    FloatBuffer positionBuffer;
    int positionVbo;
    FloatBuffer uvBuffer;
    int uvVbo;
    public float[] colour = {1f, 1f, 1f, 1f};
    public float alpha = 1;
    int alphaLocation;
    /**
     * Uniforms for the per-glyph offset, which places each quad without building a new matrix per
     * glyph.
     */
    int xOffsetLocation;
    int yOffsetLocation;

    public void init(GL_Wrapper glWrapper) throws IOException {

        shader = new ShaderReader(shaderPath);
        glWrapper.checkGlError("glGetAttribLocation");

        // The locations below can only be queried once the program is built.
        shader.compileShaders(glWrapper);
        glWrapper.checkGlError("glGetAttribLocation");

        positionLocation = glWrapper.getAttribLocation(shader.program, "aPosition");
        colourLocation = glWrapper.getUniformLocation(shader.program, "uColour");
        mvpLocation = glWrapper.getUniformLocation(shader.program,"uMVP");
        textureLocation = glWrapper.getUniformLocation(shader.program,"uRenderedTexture");
        uvLocation = glWrapper.getAttribLocation(shader.program, "aUV");
        alphaLocation = glWrapper.getUniformLocation(shader.program,"uAlpha");
        xOffsetLocation = glWrapper.getUniformLocation(shader.program, "uXOffset");
        yOffsetLocation = glWrapper.getUniformLocation(shader.program, "uYOffset");

        initTexture(glWrapper);
        // Metrics must be loaded before the quad loop below reads them.
        loadFontData();


        // Buffer and attribute setup happens while this vertex array is bound, so beginBatch can
        // restore all of it with one bind.
        glWrapper.genVertexArrays(1, vertexArray, 0);
        glWrapper.bindVertexArray(vertexArray[0]);


        // 256 glyphs, 4 vertices of 3 floats each
        ByteBuffer bb = ByteBuffer.allocateDirect(16 * 16 * 4 * 3 * 4);
        bb.order(ByteOrder.nativeOrder());
        positionBuffer = bb.asFloatBuffer();

        // 256 glyphs, 4 vertices of 2 floats each
        bb = ByteBuffer.allocateDirect(16 * 16 * 4 * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        uvBuffer = bb.asFloatBuffer();

        for(int y=0;y<16;y++) {
            for (int x = 0; x < 16; x++) {
                int c = y * 16 + x;
                float adv = advanceWidths[c];
                float xo = xOffsets[c];
                float yo = yOffsets[c];
                // x is divided by 256, and y is flipped with 512 - yo and divided by 512, using a
                // fixed 22-pixel cell height; xo 16, adv 10, yo 40 gives u from 0.0625 to 25/256
                // and v from 450/512 to 472/512.
                float u1 = (xo) / 256.0f;
                float u2 = (xo + adv-1) / 256.0f;
                yo = 512 - yo;
                float v2 = (yo-22) / 512.0f;
                float v1 = (yo) / 512.0f;
                uvBuffer.put(u1);
                uvBuffer.put(v2);
                uvBuffer.put(u2);
                uvBuffer.put(v2);
                uvBuffer.put(u1);
                uvBuffer.put(v1);
                uvBuffer.put(u2);
                uvBuffer.put(v1);

                // Quads start at (0,0) with width adv/256 and height lineHeight/256; the uXOffset
                // and uYOffset uniforms place them.
                positionBuffer.put(0);
                positionBuffer.put(0);
                positionBuffer.put(0);
                positionBuffer.put(adv/256f);
                positionBuffer.put(0);
                positionBuffer.put(0);
                positionBuffer.put(0);
                positionBuffer.put(lineHeight/256f);
                positionBuffer.put(0);
                positionBuffer.put(adv/256f);
                positionBuffer.put(lineHeight/256f);
                positionBuffer.put(0);
            }
        }
        ((Buffer) uvBuffer).position(0);
        ((Buffer) positionBuffer).position(0);
        positionVbo = glWrapper.createFloatBuffer(positionBuffer);
        uvVbo = glWrapper.createFloatBuffer(uvBuffer);

        // Offsets are 0 because the glyph is chosen by the index offset in drawGlyph, not by
        // moving the attribute pointers.
        glWrapper.bindVertexAttribute(positionVbo,positionLocation,3,0,0);
        glWrapper.bindVertexAttribute(uvVbo,uvLocation,2,0,0);
        // Generate indices for the combined character mesh
        int totalVertices = 16 * 16 * 4; // 16x16 characters, 4 vertices per character
        bb = ByteBuffer.allocateDirect(totalVertices*4);
        bb.order(ByteOrder.nativeOrder());
        IntBuffer indexBuffer =  bb.asIntBuffer();

        // Indices simply run 0 to 1023 in order, so glyph c's four indices name vertices 4c to
        // 4c+3.
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int startIndex = (y * 16 + x) * 4; // Base index for the current character
                indexBuffer.put(startIndex + 0);
                indexBuffer.put(startIndex + 1);
                indexBuffer.put(startIndex + 2);
                indexBuffer.put(startIndex + 3);
            }
        }
        ((Buffer) indexBuffer).position(0);
        // Called before the vertex array is unbound below, so any element buffer this binds is
        // recorded with the vertex array.
        this.indexBuffer.init(glWrapper, shader.program, indexBuffer, totalVertices, 0);
        this.indexBuffer.bind(glWrapper);


        glWrapper.checkGlError("FontShape - init");
        // Unbinding keeps later buffer binds from changing this vertex array's state.
        glWrapper.bindVertexArray(0);


    }

    private void deleteTexture(GL_Wrapper glWrapper) {
        if (textureIds[0] != 0) {
            glWrapper.deleteTextures(1, textureIds,0);
            textureIds[0] = 0;
        }
    }

    /**
     * Needs beginBatch first, since it relies on the program, vertex array and texture already
     * being bound; c must be 0-255. The offset is 16 bytes per glyph (four 4-byte indices), so
     * glyph 65 starts at byte 1040, which is index 260.
     */
    public void drawGlyph(GL_Wrapper glWrapper, int c, float x, float y) {
        glWrapper.uniform1f(xOffsetLocation, x);
        glWrapper.uniform1f(yOffsetLocation, y);
        glWrapper.drawElements(GL_Wrapper.GL_TRIANGLE_STRIP, 4, GL_Wrapper.GL_UNSIGNED_INT, c*4*4);
        glWrapper.checkGlError("glDisableVertexAttribArray");
    }

    /**
     * Sets once the state shared by all of a string's glyphs: program, vertex array, texture unit
     * 0, colour, matrix and alpha, plus blending, with depth testing and culling off.
     */
    public void beginBatch(GL_Wrapper glWrapper, float[] mvp){
        glWrapper.useProgram( shader.program);
        glWrapper.checkGlError("glUseProgram");
        glWrapper.bindVertexArray(vertexArray[0]);

        glWrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
        glWrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIds[0]);
        glWrapper.uniform1i(textureLocation, 0);

        glWrapper.uniform4fv(colourLocation, 1, colour,0  );
        glWrapper.checkGlError("glUniform4fv");

        glWrapper.uniformMatrix4fv(mvpLocation, 1, false, mvp,0);

        glWrapper.checkGlError("glUniformMatrix4fv");
        glWrapper.uniform1f(alphaLocation, alpha);

        glWrapper.disable(GL_Wrapper.GL_CULL_FACE);
        glWrapper.disable(GL_Wrapper.GL_DEPTH_TEST);
        glWrapper.disable(GL_Wrapper.GL_BLEND);
        glWrapper.enable(GL_Wrapper.GL_BLEND);
        glWrapper.blendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Draws starting at (x, y) in the matrix's space, stepping x by advance/256 per character
     * while y stays fixed.
     */
    public void drawText(GL_Wrapper glWrapper, float[] mvp, String text, float x, float y) {

        beginBatch(glWrapper, mvp);
        for (int i = 0; i < text.length(); i++) {
            int c = text.codePointAt(i);
            drawGlyph(glWrapper,c, x,y);
            x += advanceWidths[c] / 256f;
        }
        endBatch(glWrapper);
    }

    public void draw(GL_Wrapper glWrapper, float[] mvp, String text, float x, float y) { drawText(glWrapper, mvp, text, x, y); }

    public void draw(GL_Wrapper glWrapper, float[] mvp, String text, HAlign align) { drawAligned(glWrapper, mvp, text, align); }

    /**
     * Like drawText, but the start x comes from the alignment and y is 0: for width 0.5, CENTER
     * starts at -0.25 and RIGHT at -0.5, while LEFT or null starts at 0.
     */
    public void drawAligned(GL_Wrapper glWrapper, float[] mvp, String text, HAlign align) {
        float size = measureWidth(text);
        float xl = 0;
        if (align == HAlign.LEFT) {
            xl = 0;
        } else if (align == HAlign.CENTER) {
            xl = -size / 2;
        } else if (align == HAlign.RIGHT) {
            xl = -size;
        }


        beginBatch(glWrapper, mvp);

        for (int i = 0; i < text.length(); i++) {
            int cp = text.codePointAt(i);
            int c = text.codePointAt(i);
            drawGlyph(glWrapper,c, xl,0);
            xl += advanceWidths[cp] / 256f;

        }

        endBatch(glWrapper);
    }

    /**
     * Only unbinds the vertex array; program, texture and blend state stay as beginBatch left
     * them.
     */
    public void endBatch(GL_Wrapper glWrapper){
        glWrapper.bindVertexArray(0);
        glWrapper.checkGlError("glDisableVertexAttribArray");
    }


    /**
     * Sums advance/256 per character, the same step the draw loops use; empty text gives 0.
     */
    public float measureWidth(String text) {
        float sz = 0;
        for (int i = 0; i < text.length(); i++) {
            int cp = text.codePointAt(i);
            sz += advanceWidths[cp] / 256f;
        }
        return sz;
    }

    /**
     * Reads a big-endian int line height, then 256 records of four ints in code order: x offset, y
     * offset, advance, and one value that is ignored.
     */
    public void loadFontData() {
        try {
            InputStream zipStream = GL_Enviroment.openAsset("common/font.data");
            DataInputStream dataIn = new DataInputStream(zipStream);
            lineHeight = dataIn.readInt();
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    int i = y * 16 + x;
                    xOffsets[i] = dataIn.readInt();
                    yOffsets[i] = dataIn.readInt();
                    advanceWidths[i] = dataIn.readInt();
                    dataIn.readInt();
                }
            }

        } catch (IOException e) {
            // A failure is only printed; any metrics not yet read keep their defaults, and init
            // continues with them.
            e.printStackTrace();
        }

    }

    /**
     * Frees any existing texture, creates and binds a new one with linear filtering, then loads
     * the font image.
     */
    public void initTexture(GL_Wrapper glWrapper) throws IOException {
        deleteTexture( glWrapper);
        glWrapper.genTextures(1, textureIds,0);
        glWrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIds[0]);
        glWrapper.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MAG_FILTER, GL_Wrapper.GL_LINEAR);
        glWrapper.texParameteri(GL_Wrapper.GL_TEXTURE_2D, GL_Wrapper.GL_TEXTURE_MIN_FILTER, GL_Wrapper.GL_LINEAR);
        GL_Enviroment.loadTexture(glWrapper, GL_Enviroment.identity("common/font.png"));
        glWrapper.checkGlError("FontShape - initTexture");
    }
    /**
     * Frees the texture, shader, vertex array and both vertex buffers; it must follow init, since
     * shader is null until then.
     */
    public void release(GL_Wrapper glWrapper)
    {
        deleteTexture(glWrapper);
        shader.release(glWrapper);
        glWrapper.deleteVertexArrays(1, vertexArray,0);
        glWrapper.deleteBuffer(positionVbo);
        glWrapper.deleteBuffer(uvVbo);


    }


    public enum HAlign {
        LEFT, CENTER, RIGHT
    }
}
