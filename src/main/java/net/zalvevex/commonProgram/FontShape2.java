/*
 * Renders text from a font image and a table of per-glyph metrics read from a data asset; init
 * must run first. It loads the texture and metrics, compiles a shader pair with two outputs, and
 * fills two vertex buffers with one four-vertex quad for each glyph code 0-255. drawText gets the
 * string's width from measureWidth to apply the alignment, then calls drawGlyph once per character
 * with the matrix shifted by the running advance. drawGlyph sets all the GL state it needs by
 * itself, so each glyph is a separate draw call.
 */
package net.zalvevex.commonProgram;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

/**
 * Holds the GL handles and per-glyph metrics shared by init and the draw methods; colour and alpha
 * are public and are read on every drawGlyph call.
 */
public class FontShape2 {


    private float[] quadVertices = {
            -1, -1, 0,
            1, -1, 0,
            -1, 1, 0,
            1, 1, 0,
    };



    private int mvpLocation;

    private int positionLocation;
    private int coloursLocation;
    private int textureLocation;
    private int uvLocation;

    private int programId;
    private int vertexShaderId;
    private int fragmentShaderId;
    public int[] textureIds = new int[1];
    /**
     * Used until loadFontData replaces it with the first int of the font data; each quad's height
     * is lineHeight/256.
     */
    float lineHeight= 22;
    /**
     * Indexed by glyph code 0-255; a code point of 256 or above throws
     * ArrayIndexOutOfBoundsException when its advance is read.
     */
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

    public void init(GL_Wrapper glWrapper) throws IOException {

        initTexture(glWrapper);
        // Metrics must be loaded before the quad loop below, which reads advanceWidths, xOffsets
        // and yOffsets.
        loadFontData();

        String vertexShaderString = "#version 300 es \n" +
                "#ifdef GL_ES \nprecision mediump float; \nprecision mediump int; \n#endif \n"+
                "in vec4 aPosition; " +
                "in vec2 aUV; " +
                "uniform mat4 uMVP; \n" +
                "out vec2 vUV; " +
                "void main(){ " +
                "\tgl_Position = uMVP * aPosition; " +
                "\tvUV = aUV; " +
                "} ";
        vertexShaderId = glWrapper.compileShader(vertexShaderString, GL_Wrapper.GL_VERTEX_SHADER);
        glWrapper.checkShader(vertexShaderId);

        // Texels whose RGB length exceeds 0.6 become uColour with alpha uAlpha, and all others
        // become fully transparent, so the atlas acts as a mask rather than supplying colour; the
        // second output is always written as zero.
        String fragmentShaderString = "#version 300 es \n" +
                "precision mediump float; \n" +
                "in vec2 vUV; " +
                "uniform sampler2D uRenderedTexture; " +
                "uniform vec4 uColour; " +
                "uniform float uAlpha; " +
                "layout (location = 0) out vec4 attach0; " +
                "layout (location = 1) out vec4 attach1; " +
                "void main(void){ " +
                "    attach0 = texture( uRenderedTexture, vUV ); " +
                "    float l = length(attach0.rgb); " +
                "    if (l>.6) { " +
                "       attach0.rgba = uColour; " +
                "    \tattach0.a = uAlpha; " +
                "    } else { " +
                "    \tattach0.a = 0.0; " +
                "    } " +
                "    attach1 = vec4(0.0); " +
                "} ";
        fragmentShaderId = glWrapper.compileShader(fragmentShaderString, GL_Wrapper.GL_FRAGMENT_SHADER);
        glWrapper.checkShader(fragmentShaderId);

        programId = glWrapper.createProgram();
        glWrapper.attachShader(programId, vertexShaderId);
        glWrapper.attachShader(programId, fragmentShaderId);
        glWrapper.linkProgram(programId);


        // 256 glyphs, 4 vertices of 3 floats each
        ByteBuffer bb = ByteBuffer.allocateDirect(16 * 16 * 4 * 3 * 4);
        // Native byte order is needed so the float view holds floats in the layout the GL reads
        // from a direct buffer.
        bb.order(ByteOrder.nativeOrder());
        positionBuffer = bb.asFloatBuffer();

        // 256 glyphs, 4 vertices of 2 floats each
        bb = ByteBuffer.allocateDirect(16 * 16 * 4 * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        uvBuffer = bb.asFloatBuffer();

        // Glyphs are written in code order, so glyph c's data starts at vertex 4*c in both
        // buffers, which drawGlyph's offsets rely on.
        for(int y=0;y<16;y++) {
            for (int x = 0; x < 16; x++) {
                int c = y * 16 + x;
                float adv = advanceWidths[c];
                float xo = xOffsets[c];
                float yo = yOffsets[c];
                // UVs divide x by 256 and y by 512, and the row is flipped with 512 - yo; for xo
                // 16, adv 10, yo 40: u1 = 0.0625, u2 = 25/256 ≈ 0.0977, yo becomes 472, v2 =
                // 450/512 ≈ 0.879, v1 = 472/512 ≈ 0.922.
                float u1 = (xo) / 256.0f;
                float u2 = (xo + adv-1) / 256.0f;
                yo = 512 - yo;
                // The cell height here is a fixed 22 pixels, independent of the lineHeight read
                // from the file.
                float v2 = (yo-22) / 512.0f;
                float v1 = (yo) / 512.0f;
                // Corners go (u1,v2), (u2,v2), (u1,v1), (u2,v1), matching the position order
                // below, so a four-vertex triangle strip covers the quad.
                uvBuffer.put(u1);
                uvBuffer.put(v2);
                uvBuffer.put(u2);
                uvBuffer.put(v2);
                uvBuffer.put(u1);
                uvBuffer.put(v1);
                uvBuffer.put(u2);
                uvBuffer.put(v1);

                // The quad's corner is at (0,0), with width adv/256 and height lineHeight/256, so
                // glyphs are placed by translating the matrix rather than by moving vertices.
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
        // Both buffers were rewound just above, so each upload reads the data from its start.
        positionVbo = glWrapper.createFloatBuffer(positionBuffer);
        uvVbo = glWrapper.createFloatBuffer(uvBuffer);

        // Looked up once after linking; drawGlyph passes these locations on every call.
        positionLocation = glWrapper.getAttribLocation(programId, "aPosition");
        coloursLocation = glWrapper.getUniformLocation(programId, "uColour");
        mvpLocation = glWrapper.getUniformLocation(programId,"uMVP");
        textureLocation = glWrapper.getUniformLocation(programId,"uRenderedTexture");
        uvLocation = glWrapper.getAttribLocation(programId, "aUV");
        alphaLocation = glWrapper.getUniformLocation(programId,"uAlpha");

        glWrapper.checkGlError("FontShape - init");
    }

    private void deleteTexture(GL_Wrapper glWrapper) {
        // Id 0 means no texture, so a repeated call, or a call before initTexture, does nothing.
        if (textureIds[0] != 0) {
            glWrapper.deleteTextures(1, textureIds,0);
            textureIds[0] = 0;
        }
    }

    /**
     * Draws glyph code c as one quad; c must be 0-255 because the offsets index into buffers that
     * hold exactly 256 glyphs.
     */
    public void drawGlyph(GL_Wrapper glWrapper, float[] mvp, int c) {
        glWrapper.useProgram( programId);
        glWrapper.checkGlError("glUseProgram");

        glWrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
        glWrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureIds[0]);
        glWrapper.uniform1i(textureLocation, 0);

        // Offsets skip c whole glyphs: 4 vertices x 3 floats x 4 bytes = 48 bytes per glyph for
        // positions and 32 for UVs, so glyph 65 starts at 3120 and 2080.
        glWrapper.bindVertexAttribute(positionVbo,positionLocation,3,0,c*4*4*3);
        glWrapper.bindVertexAttribute(uvVbo,uvLocation,2,0,c*4*4*2);

        glWrapper.uniform4fv(coloursLocation, 1, colour,0  );
        glWrapper.checkGlError("glUniform4fv");

        glWrapper.uniformMatrix4fv(mvpLocation, 1, false, mvp,0  );

        glWrapper.checkGlError("glUniformMatrix4fv");
        glWrapper.uniform1f(alphaLocation, alpha);

        // With culling and depth testing off, glyphs draw whatever their depth or facing, and
        // alpha blending lets the shader's zero-alpha texels leave the background unchanged.
        glWrapper.disable(GL_Wrapper.GL_CULL_FACE);
        glWrapper.disable(GL_Wrapper.GL_DEPTH_TEST);
        glWrapper.disable(GL_Wrapper.GL_BLEND);
        glWrapper.enable(GL_Wrapper.GL_BLEND);
        glWrapper.blendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);

        glWrapper.drawArrays(GL_Wrapper.GL_TRIANGLE_STRIP, 0, 4);
        glWrapper.checkGlError("glDrawArrays");
        // Attribute arrays are disabled after each draw, and every call sets them up again through
        // bindVertexAttribute.
        glWrapper.disableVertexAttribArray(positionLocation);
        glWrapper.disableVertexAttribArray(uvLocation);
        glWrapper.checkGlError("glDisableVertexAttribArray");
    }



    /**
     * Shifts the start of the line by the measured width: for width 0.5, CENTER starts at -0.25
     * and RIGHT at -0.5, while LEFT or a null align keeps 0.
     */
    public void drawText(GL_Wrapper glWrapper, float[] mvp, String text, HAlign align) {
        float size = measureWidth(text);
        float xl = 0;
        if (align == HAlign.LEFT) {
            xl = 0;
        } else if (align == HAlign.CENTER) {
            xl = -size / 2;
        } else if (align == HAlign.RIGHT) {
            xl = -size;
        }
        for (int i = 0; i < text.length(); i++) {
            int cp = text.codePointAt(i);
            int c = text.codePointAt(i);
            // Each glyph gets its own translated copy of the matrix, so the caller's mvp sets the
            // origin and scale for the whole string.
            float[] mvp1 = GL_Matrix.translate(mvp, xl,  0, 0);
            drawGlyph(glWrapper, mvp1,c);
            // Steps by the same adv/256 used as the quad width, so glyphs sit side by side with no
            // extra spacing.
            xl += advanceWidths[cp] / 256f;
        }

    }

    /**
     * Sums advance/256 per character, the same step drawText applies; empty text gives 0, and
     * advances of 10 and 12 give 22/256 ≈ 0.086.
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
            // A read failure is only printed: values already read stay, the rest keep their
            // defaults (0, or 22 for lineHeight), and init carries on with them.
            e.printStackTrace();
        }

    }

    /**
     * Frees any existing texture, creates and binds a new one with linear filtering, and only then
     * loads the font image.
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
     * Chooses where drawText places the string relative to the matrix origin.
     */
    public enum HAlign {
        LEFT, CENTER, RIGHT
    }
}
