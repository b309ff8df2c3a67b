/*
 * Draws one flame as a quad spanning -1..1 in x and y, run through the fire shader. init must run
 * before draw: it compiles the shader, uploads the six quad vertices bound to the aPosition
 * attribute, and caches four uniform locations. draw binds the program and vertices, sets time,
 * MVP, the flame's seed and colour, draws the two triangles and then sets a blend function.
 * release frees the shader.
 */
package net.zalvevex.Visualizers.FireworksDR;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class FireShape {
    private int mvpLocation;
    private int timeLocation;
    private int perlinOffsetLocation;
    private int colourLocation;

    public ShaderReader shader;
    public String shaderPath = "/common/shaders/fire.glsl";
    /**
     * Six vertices of three floats each form two triangles (18 floats), matching the count of 6 in
     * drawArrays.
     */
    private float[] quadVertices = {
            -1.0f, -1.0f, 0.0f,  // bottom-left
            1.0f, -1.0f, 0.0f,  // bottom-right
            -1.0f,  1.0f, 0.0f,  // top-left
            -1.0f,  1.0f, 0.0f,  // top-left
            1.0f, -1.0f, 0.0f,  // bottom-right
            1.0f,  1.0f, 0.0f   // top-right
    };

    private ArrayBuffer quadBuffer = new ArrayBuffer();


    public void init(GL_Wrapper gl) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compile(gl);


        // Four bytes per float gives 18 * 4 = 72 bytes; a direct buffer in native byte order is
        // the layout GL reads from.
        ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(quadVertices);
        ((Buffer) fb).position(0);

        int aPositionLoc = gl.getAttribLocation(shader.programId, "aPosition");
        // Attribute index 0 here is the same index that setPointer uses in draw.
        quadBuffer.initAt(gl, fb, aPositionLoc, 3, 0);

        mvpLocation = gl.getUniformLocation(shader.programId, "uMVP");
        timeLocation = gl.getUniformLocation(shader.programId, "iTime");
        perlinOffsetLocation = gl.getUniformLocation(shader.programId, "uPerlinOffset");
        colourLocation = gl.getUniformLocation(shader.programId, "uColour");
    }


    public void draw(GL_Wrapper gl, AudioLab_Scene scene, float[] mvp, int instances, FireworksDR.Flame flame) {
        gl.useProgram(shader.programId);
        quadBuffer.setPointer(gl, 0);

        // Time is passed in seconds, e.g. 2500 ms becomes 2.5.
        gl.uniform1f(timeLocation, scene.elapsedMillis / 1000.0f);

        gl.uniformMatrix4fv(mvpLocation, 1,false, mvp, 0);
        // seed is read as one vec3 and colour as one vec4, so they need at least 3 and 4 floats
        // respectively.
        gl.uniform3fv(perlinOffsetLocation, 1, flame.seed, 0);
        gl.uniform4fv(colourLocation, 1, flame.colour, 0);

        gl.enable(GL_Wrapper.BLEND);


        gl.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, 6);


        // The blend function is set after the draw, so it governs later draws rather than this
        // one.
        gl.blendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA);
        quadBuffer.disable(gl);

        gl.checkError("RoundedSquareShape.draw");
    }


    public void release(GL_Wrapper gl) {
        shader.release(gl);
    }


}
