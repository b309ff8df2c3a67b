/*
 * Draws a textured square through a shader loaded from shaderPath, passing it a matrix, a texture
 * and two uniform arrays of twelve elements each. init compiles the shader, uploads the four
 * corner positions through an ArrayBuffer and looks up the attribute and uniform locations that
 * draw writes later, so init must run before draw or release. draw binds the program, the vertex
 * attribute and texture unit 0, sets the uniforms and the blend state, then issues one
 * triangle-strip call. release unbinds the program before it deletes the shader and the vertex
 * buffer.
 */
package net.zalvevex.commonProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class PhotoShape {



    public ShaderReader shader;
    public String shaderPath = "/common/shaders/photo.glsl";
    private int vertexLocation;
    private int mvpLocation;
    private int textureLocation;
    private int coloursLocation;
    private int modsLocation;




    /**
     * The corners are ordered so that a triangle strip forms the two triangles (v0,v1,v2) and
     * (v1,v2,v3), which together cover the square from -1 to 1.
     */
    private float[] vertices = { // simple quad positions
                    -1f, -1f, 0f,
                    1f, -1f, 0f,
                    -1f, 1f, 0f,
                    1f, 1f, 0f };


    float[] colour = { 1f, 1f, 1f, 1f };

    ArrayBuffer vertexBuffer = new ArrayBuffer();
    ArrayBuffer auxBuffer = new ArrayBuffer();



    public void init( GL_Wrapper gLWrapper) throws IOException {
        shader = new ShaderReader( shaderPath);
        shader.compileShaders(gLWrapper);
        // The buffer is direct and holds 12 floats × 4 bytes = 48 bytes in native byte order, the
        // form the GL binding reads vertex data from.
        ByteBuffer bb = ByteBuffer.allocateDirect( vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vb = bb.asFloatBuffer();
        // After put, the position sits at 12, past the data, so it is rewound to 0 just below and
        // the upload starts from the first float.
        vb.put( vertices);
        ((Buffer) vb).position(0);

        vertexLocation = gLWrapper.getAttribLocation( shader.program, "aVertex");
        vertexBuffer.initAt( gLWrapper, vb, vertexLocation, 3,0);

        mvpLocation = gLWrapper.getUniformLocation( shader.program, "uMVP");
        textureLocation = gLWrapper.getUniformLocation( shader.program,"uTexture");
        coloursLocation=gLWrapper.getUniformLocation( shader.program, "uColours");
        // The locations stay fixed for the life of the compiled program, so they are fetched once
        // here and reused by every draw.
        modsLocation = gLWrapper.getUniformLocation( shader.program, "uMods");

        gLWrapper.checkGlError("glGetAttribLocation");

        gLWrapper.checkGlError("TestSphereScene - init");
    }

    /**
     * colours must hold at least 48 floats (12 vec4) and mods at least 12 (12 floats), since twelve
     * elements of each are uploaded.
     */
    public void draw(GL_Wrapper gLWrapper, float[] mvpMatrix, int textureHandle, float[] colours, float[] mods) {

        gLWrapper.useProgram(shader.program);
        gLWrapper.checkGlError("glUseProgram");

        // The position attribute is enabled and pointed again on each draw, because the disable
        // call at the end of draw switches it off.
        vertexBuffer.setPointer(gLWrapper,0);
        gLWrapper.checkGlError( "circle.draw1");

        // bind texture (GL_TEXTURE0, GL_TEXTURE_2D)
        gLWrapper.activeTexture(GL_Wrapper.GL_TEXTURE0);
        gLWrapper.bindTexture(GL_Wrapper.GL_TEXTURE_2D, textureHandle);
        gLWrapper.uniform1i(textureLocation,  0);

        // MVP matrix
        gLWrapper.uniformMatrix4fv(mvpLocation, 1,false,mvpMatrix,0);
        // Exactly 12 vec4 colours and 12 floats are uploaded, each read from offset 0 of the
        // caller's arrays.
        gLWrapper.uniform4fv( coloursLocation, 12, colours, 0);
        gLWrapper.uniform1fv(modsLocation, 12,mods,0);
        gLWrapper.checkGlError( "circle.draw2");

        // disable GL_DEPTH_TEST, enable GL_BLEND, blend GL_SRC_ALPHA / GL_ONE_MINUS_SRC_ALPHA
        gLWrapper.disable(GL_Wrapper.GL_DEPTH_TEST);
        // This state is not restored afterwards, so depth testing stays off and blending stays on
        // for whatever draws next.
        gLWrapper.enable(GL_Wrapper.GL_BLEND);
        gLWrapper.blendFunc( GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);

        // Four vertices in a strip give the two triangles of the square.
        gLWrapper.drawArrays( GL_Wrapper.TRIANGLE_STRIP, 0, 4);
        vertexBuffer.disable(gLWrapper);


        gLWrapper.checkGlError("glDisableVertexAttribArray");


    }

    public void release(GL_Wrapper gLWrapper) {
        // Program 0 is bound first, so the shader's program is no longer current when release
        // frees it.
        gLWrapper.useProgram(0);
        shader.release(gLWrapper);
        vertexBuffer.delete(gLWrapper);



    }
}
