/*
 * Draws text from one font texture that holds an 8 by 8 grid of 64 glyphs, each cell 32 units of a
 * 256-unit square. init must run first: it creates the texture, reads per-glyph widths, builds the
 * shader and fills one vertex buffer and one UV buffer with a four-vertex quad per glyph.
 * drawGlyph then points both attributes at one glyph's quad and draws it as a triangle strip.
 * drawText maps each character to a glyph index and advances the pen by that glyph's width.
 */
package net.zalvevex.specificProgram;

import android.opengl.GLES31;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Profile;

public class FontShape {

    protected int programHandle, vertexShaderHandle, fragmentShaderHandle;

    protected int positionLocation, colourLocation, mvpLocation, textureLocation, uvLocation;

    FloatBuffer vertexBuffer, uvBuffer;

    /**
     * Glyph height in 256-unit texture space: each glyph uses the last 20 of its cell's 32 v
     * units, and its quad is 20 / 256 = 0.078125 tall.
     */
    float glyphSize = 20.f;
    /**
     * RGBA multiplier sent as uColour on every draw and multiplied into each sampled texel.
     */
    public float[] colour = { 1.f, 1.f, 1.f, 1.f };

    public IntBuffer textureIdBuffer;

    /**
     * One width per glyph in texture units, in the same order as the quads; it sets both the quad
     * width and the pen advance in drawText.
     */
    float [] glyphWidths = new float[

        8 *

        8
    ];

    private float[] quadVertices = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f,  1.0f, 0.0f,
            1.0f,  1.0f, 0.0f
    };
    ArrayBuffer
            vertexArray = new ArrayBuffer(),
            uvArray = new ArrayBuffer();

    private void setupContext (GL_Wrapper gl) {
    }

    /**
     * Reads one float per line of fontdata.csv into glyphWidths in order. A 65th line throws
     * ArrayIndexOutOfBoundsException, a non-numeric line throws NumberFormatException, and missing
     * lines leave zeros.
     */
    public void loadGlyphWidths() throws IOException {


        InputStream stream = GL_Enviroment.openAsset("fontdata.csv");
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line;
        int j = 0;
        while((line = reader.readLine() )!= null) {
            glyphWidths[ j ] = Float.parseFloat(line);
            j++;
        }

    }

    public void init (GL_Wrapper gl ) throws IOException {
        createTexture(gl);

        // The widths must be loaded before the buffer loop below, which reads one for every glyph.
        loadGlyphWidths();
        // Shader compilation
        vertexShaderHandle = gl.compileShader(

                "#ifdef GL_ES \n" +
                        "precision mediump float; \n" +
                        "precision mediump int; \n" +
                        "#endif \n" +

                        "attribute vec4 aPosition; " +
                        "attribute vec2 aUV; " +
                        "uniform mat4 uMVP; \n" +
                        "varying vec2 vUV; " +


                        "void main(){ " +
                        "\tgl_Position = uMVP * aPosition; " +
                        "\tvUV = aUV; " +
                        "} ",
                GLES31.GL_VERTEX_SHADER);
        gl.checkVertexShader(vertexShaderHandle);

        // On Android the inline shader copies red into alpha, so a single-channel glyph mask
        // becomes transparency. Other platforms use fragmentSource, whose non-Android branch keeps
        // the texture's own alpha.
        fragmentShaderHandle = gl.compileShader(

                GL_Enviroment.platform.compareTo("Android") == 0 ? (

                "#ifdef GL_ES \n" +
                        "precision mediump float; \n" +
                        "precision mediump int; \n" +
                        "#endif \n" +

                        "varying vec2 vUV; " +

                        // Values that stay constant for the whole mesh.
                        "uniform sampler2D uRenderedTexture; " +
                        "uniform vec4 uColour; " +
                        "void main(void){ " +
                        "    vec4 aaa = texture2D( uRenderedTexture, vUV );" +
                        "    aaa.a = aaa.r; " +
                        "    gl_FragColor = aaa * uColour; " +

                        "} ") : fragmentSource(),
                GLES31.GL_FRAGMENT_SHADER);
        gl.checkVertexShader(fragmentShaderHandle);

        // Link and check shader
        programHandle = gl.createProgram();
        gl.attachShader(programHandle, vertexShaderHandle);
        gl.attachShader(programHandle, fragmentShaderHandle);
        gl.linkProgram(programHandle);
        gl.isProgramCompiled(programHandle);

        // 3072 bytes, or 768 floats, in native byte order for GL.
        ByteBuffer bb = ByteBuffer.allocateDirect(
                4 *   // vertices of one char (quad)
                        8 *   // 8 columns (chars)
                        8 *   // 8 rows (chars)
                        4 * // float is 4 bytes
                        3);  // 3 positions for vertex comp (x, y and z)
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();

        // 2048 bytes, or 512 floats: 64 glyphs times 4 vertices times 2 coordinates.
        ByteBuffer bb2 = ByteBuffer.allocateDirect(
                8 *    // of 8 columns (chars)
                        8 *  // of 8 rows (chars)
                        4 *  // vertices of one char (quad)
                        4 *  // float is 4 bytes
                        2);  // u and v
        bb2.order(ByteOrder.nativeOrder());
        uvBuffer = bb2.asFloatBuffer();

        // charIdx runs from 0 to 63 across both loops, matching the order in which widths were
        // read; offset is the cell size in texture units.
        int xIdx, yIdx, charIdx = 0;
        float uDepth = 0.0f;
        float offset = 32.f;

        float [] uCoord = new float[5];
        float [] vCoord = new float[5];

        // The outer index picks a row from 7 down to 0 and the inner a column from 0 to 7, so
        // glyph 0 sits in row 7, column 0 and glyph 8 in row 6, column 0.
        for ( xIdx = 8 - 1; xIdx >= 0; xIdx--) {
            for ( yIdx = 0; yIdx  < 8; yIdx++ ) {

                // For row 7, vCoord[0] = (224 + 12) / 256 = 0.921875 and vCoord[3] = 256 / 256 =
                // 1.0.
                vCoord[3] = ((xIdx + 1) * offset	) / (8*offset);
                vCoord[0] = (xIdx * offset + (offset - glyphSize )) / (8*offset);

                uCoord[0] = (yIdx * offset			) / (8*offset);
                // u spans the glyph's own width from the cell's left edge: column 2 with width 10
                // gives 64 / 256 = 0.25 to (96 - 22) / 256 = 0.2890625.
                uCoord[1] = ((yIdx + 1) * offset	- (offset - glyphWidths[ charIdx] )) / (8*offset);

                // result not used
                GL_Enviroment.platform.compareTo("Android");

                // Corners go (u0,v0), (u1,v0), (u0,v3), (u1,v3), in the same order as the
                // positions (0,0), (w,0), (0,h), (w,h) below, which a four-vertex triangle strip
                // turns into one quad.
                uvBuffer.put(uCoord[0]);
                uvBuffer.put(vCoord[0]);
                uvBuffer.put(uCoord[1]);
                uvBuffer.put(vCoord[0]);
                uvBuffer.put(uCoord[0]);
                uvBuffer.put(vCoord[3]);
                uvBuffer.put(uCoord[1]);
                uvBuffer.put(vCoord[3]);

                // Each quad sits at the origin, glyphWidths / 256 wide and glyphSize / 256 tall,
                // so a 10-unit glyph is 0.0390625 by 0.078125; the draw matrix places it.
                vertexBuffer.put(0.f);
                vertexBuffer.put(0.f);
                vertexBuffer.put(uDepth);

                vertexBuffer.put(glyphWidths[ charIdx ] / 256);
                vertexBuffer.put(0.f);
                vertexBuffer.put(uDepth);

                vertexBuffer.put(0.f);
                vertexBuffer.put( glyphSize / 256 );
                vertexBuffer.put(uDepth);

                vertexBuffer.put(glyphWidths[ charIdx ] / 256 );
                vertexBuffer.put( glyphSize / 256 );
                vertexBuffer.put(uDepth);

                charIdx++;
            }
        }
        ((Buffer) uvBuffer).position(0);
        ((Buffer) vertexBuffer).position(0);

        // Both buffers were rewound to position 0 just above, since the puts left them at their
        // ends; the component counts 3 and 2 match aPosition and aUV.
        vertexArray.initByName(gl, programHandle, "aPosition", vertexBuffer, 3, 0);
        uvArray.initByName(gl, programHandle, "aUV", uvBuffer, 2, 0);

        // Get the attribute and uniform locations
        positionLocation = gl.getAttribLocation(programHandle, "aPosition");
        colourLocation = gl.getUniformLocation( programHandle, "uColour" );
        mvpLocation = gl.getUniformLocation(programHandle, "uMVP");
        textureLocation = gl.getUniformLocation(programHandle, "uRenderedTexture");
        uvLocation = gl.getAttribLocation(programHandle, "aUV");

        gl.checkError("FontShape - init");
    }

    /**
     * Draws glyph glyphIndex, from 0 to 63, with the given matrix by shifting both attribute
     * pointers to that glyph's quad and then drawing 4 vertices from there. init must have run,
     * and each call increments the shared frame index.
     */
    public void drawGlyph ( GL_Wrapper gl, float [] viewProjectionMatrix, int glyphIndex ) {

        AudioLab_Scene.frameIndex++;

        // The profile sections nest: 9 wraps the setup and contains 10 and 11, while 8 times only
        // the draw call.
        Profile.start(9, "Font");
        Profile.start(10, "Font");

        gl.useProgram(programHandle);

        gl.checkError("FontShape - Draw");

        // Bind our texture in Texture Unit 0
        gl.activeTexture(GLES31.GL_TEXTURE0);
        gl.bindTexture(GLES31.GL_TEXTURE_2D, textureIdBuffer.get(0));
        // Set our "renderedTexture" sampler to user Texture Unit 0
        gl.setUniform1i(textureLocation, 0);

        // For glyph 33, which drawText uses for 'A', the position offset below is 33 * 48 = 1584
        // bytes and the UV offset is 33 * 32 = 1056 bytes.
        gl.checkError("FontShape - Draw");

        // 1rst attribute buffer : vertices, byte offset of the glyph's quad
        vertexArray.setPointer(
                gl, (
                        ( (glyphIndex / 1
                        ) * 4 * 4 ) *  3 // four vertices of three 4-byte floats
                ));

        Profile.stop(10, "Font");

        Profile.start(11, "Font");

        // second attribute buffer : UVs

        uvArray.setPointer(gl, (
                        ( (glyphIndex / 1
                        ) * 4 * 4 ) *  2)  // uv has only two columns
        );

        gl.setUniform4fv( colourLocation, 1, colour, 0 );

        // Send our transformation to the currently bound shader, in the "MVP" uniform
        gl.setUniformMatrix4(mvpLocation, 1, false, viewProjectionMatrix, 0);

        gl.checkError("FontShape - Draw");

        // Divisor 0 makes both attributes step per vertex, whatever divisor was set on them
        // before.
        gl.setVertexAttribDivisor(positionLocation, 0);
        gl.setVertexAttribDivisor(uvLocation, 0);

        Profile.stop(11, "Font");
        Profile.stop(9, "Font");

        // Draw the glyph quad
        Profile.start(8, "Font");

        gl.drawArrays(GLES31.GL_TRIANGLE_STRIP, 0, 4);
        gl.checkError("FontShape - Draw");

        Profile.stop(8, "Font");

        vertexArray.disable(gl);
        uvArray.disable(gl);

        gl.checkError("FontShape - Draw");
    }

    /**
     * Draws text glyph by glyph starting at pen position (X, Y), in the same units as the quads.
     * Only characters 32 to 95 map to glyphs; any other character gives an index outside
     * glyphWidths, and the width lookup throws.
     */
    public void drawText ( GL_Wrapper gl, float [] viewProjectionMatrix, String text, float X, float Y ) {


        for ( int i = 0; i < text.length(); i++) {
            // A space (32) becomes glyph 0 and 'A' (65) becomes glyph 33.
            int codePoint = text.codePointAt( i ) - 32;
            float [] MVP_matrix = GL_Matrix.translate(viewProjectionMatrix, X, Y, 0.f);

            drawGlyph( gl,  MVP_matrix, codePoint );
            // The pen moves by the quad's own width, so a 10-unit glyph advances X by 10 / 256 =
            // 0.0390625 and the next glyph starts at its right edge.
            X += glyphWidths[ codePoint ] / 256.f;
        }
    }

    /**
     * Returns the red-as-alpha shader on Android and the plain texture-times-colour shader
     * elsewhere; init calls it only off Android.
     */
    public String fragmentSource() {
        return (GL_Enviroment.platform.compareTo("Android") == 0 ? (
                "#ifdef GL_ES \n" +

                        "precision mediump float; \n" +
                        "precision mediump int; \n" +
                        "#endif \n" +


                        "varying vec2 vUV; " +

                        "uniform sampler2D uRenderedTexture; " +
                        "uniform vec4 uColour; " +
                "void main(void){ " +
                        "    vec4 aaa = texture2D( uRenderedTexture, vUV );" +
                        "    aaa.a = aaa.r; " +
                        "    gl_FragColor = aaa * uColour; " +

                "} " ) : ( "#ifdef GL_ES \n" +

                        "precision mediump float; \n" +
                        "precision mediump int; \n" +
                        "#endif \n" +


                "varying vec2 vUV; " +
                        // Values that stay constant for the whole mesh.
                        "uniform sampler2D uRenderedTexture; " +
                        "uniform vec4 uColour; " +

                "void main(void){ " +
                "    gl_FragColor = texture2D( uRenderedTexture, vUV ) * uColour; " +
                "} " ));
    }

    /**
     * Creates and configures the font texture, then loads font.bmp after the texture is bound and
     * its parameters are set; init calls this first.
     */
    public void createTexture (GL_Wrapper gl) throws IOException {
        setupContext(gl);


        // Create a new font texture object in OpenGL
        textureIdBuffer = IntBuffer.allocate(1);
        gl.genTextures( 1, textureIdBuffer);

        System.out.println( textureIdBuffer );

        // Bind to the font texture in OpenGL
        gl.bindTexture( GLES31.GL_TEXTURE_2D, textureIdBuffer.get( 0 ) );

        // Set filtering
        gl.setTexParameteri(
                GLES31.GL_TEXTURE_2D,
                GLES31.GL_TEXTURE_MAG_FILTER,
                GLES31.GL_NEAREST
        );
        // Nearest filtering in both directions samples single texels, so glyph edges are not
        // blended with neighbouring texels of the next cell.
        gl.setTexParameteri(
                GLES31.GL_TEXTURE_2D,
                GLES31.GL_TEXTURE_MIN_FILTER,
                GLES31.GL_NEAREST
        );

        // Set wrapping mode for the font texture
        gl.setTexParameteri(
                GLES31.GL_TEXTURE_2D,
                GLES31.GL_TEXTURE_WRAP_S,
                GLES31.GL_CLAMP_TO_EDGE);
        // Clamping keeps coordinates at the texture's edge from wrapping to the opposite side.
        gl.setTexParameteri(
                GLES31.GL_TEXTURE_2D,
                GLES31.GL_TEXTURE_WRAP_T,
                GLES31.GL_CLAMP_TO_EDGE);

        GL_Enviroment.loadTexture(gl, "font.bmp");

        gl.checkError("FontShape - initTexture");
    }

}
