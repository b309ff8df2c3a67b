/*
 * Draws a full-screen quad through the atmosphere shader and feeds it camera, world and sky values
 * each frame. init must run once with a current GL context before draw, because it compiles the
 * shader, uploads the quad to an ArrayBuffer bound to aPosition and looks up the uniform locations
 * that draw reuses. draw binds the program and quad, reads the World and WorldExplorer passed in,
 * issues one triangle draw and then disables the attribute again. dispose releases the shader and
 * quad buffer that init made.
 */
package net.zalvevex.WorldExplorer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.zalvevex.commonProgram.ArrayBuffer;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class AtmosphereShape {

    public ShaderReader shader;

    private int timeLocation;
    private int invProjLocation;
    private int invViewLocation;
    private int worldCentreLocation;
    private int camPosLocation;
    private int hazeHeightLocation;
    private int seaLevelLocation;
    private int skyColour1Location;
    private int skyColour2Location;
    private int sunsetColourLocation;
    private int mvpLocation;
    public String shaderPath = "/common/shaders/worldexplorer/atmosphere.glsl";
    /**
     * Two triangles, (-1,-1),(1,-1),(-1,1) and (-1,1),(1,-1),(1,1), that together cover the whole
     * -1..1 square, with three floats per vertex and z fixed at 0.
     */
    private float[] quadVertices = {
            -1.0f, -1.0f, 0.0f,
            1.0f,-1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f,-1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
    };
    private int bufferHandle[] = new int[1];
    private ArrayBuffer quadBuffer = new ArrayBuffer();


    public void init(GL_Wrapper gl) throws IOException {
        shader = new ShaderReader(shaderPath);
        shader.compile(gl);


        // The buffer holds 18 floats at 4 bytes each, 72 bytes; native byte order makes the floats
        // match what the GL driver reads.
        ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length*4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        // put leaves the position at 18, so it is rewound to 0 before the upload, or the upload
        // would start past the data.
        fb.put(quadVertices);
        ((Buffer) fb).position(0);

        // The quad is tied to the shader's aPosition input with 3 components per vertex, so the
        // shader has to be compiled first.
        int loc = gl.getAttribLocation(shader.program, "aPosition");
        quadBuffer.initAt(gl, fb, loc, 3, 0);


        // Locations are fetched once here and reused by draw; GL returns -1 for a name the shader
        // does not use, and uniform calls with -1 are ignored.
        timeLocation = gl.getUniformLocation(shader.program, "uTime");
        invProjLocation = gl.getUniformLocation(shader.program, "uInvP");
        invViewLocation = gl.getUniformLocation(shader.program, "uInvV");
        mvpLocation = gl.getUniformLocation(shader.program, "uMVP");
        worldCentreLocation = gl.getUniformLocation(shader.program, "uWorldCentre");
        camPosLocation = gl.getUniformLocation(shader.program, "uCamPos");
        hazeHeightLocation = gl.getUniformLocation(shader.program, "uHazeHeight");
        seaLevelLocation = gl.getUniformLocation(shader.program, "uSeaLevel");
        skyColour1Location = gl.getUniformLocation(shader.program, "uSkyColour1");
        skyColour2Location = gl.getUniformLocation(shader.program, "uSkyColour2");
        sunsetColourLocation = gl.getUniformLocation(shader.program, "uSunsetColour");

        gl.checkError("RoundedSquareShape.init");
    }


    /**
     * Per-frame draw that needs init first; the three matrices are 16 floats uploaded
     * untransposed, and world.centre and explorer.viewer.position are each read as four floats.
     */
    public void draw(GL_Wrapper gl, float[] mvp, float[] invP, float[] invV, WorldExplorer explorer, World world) {
        gl.useProgram(shader.program);

        quadBuffer.setPointer(gl, 0);

        gl.uniformMatrix4fv(invProjLocation, 1, false, invP, 0);
        gl.uniformMatrix4fv(invViewLocation, 1,false, invV, 0);
        gl.uniformMatrix4fv(mvpLocation, 1,false, mvp, 0);
        gl.uniform4fv(worldCentreLocation, 1, world.centre,0);
        gl.uniform4fv(camPosLocation, 1, explorer.viewer.position,0);
        // Haze height follows sea level at twice its value, so a sea level of 10 gives a haze
        // height of 20.
        gl.uniform1f(hazeHeightLocation, world.seaLevel * 2f);
        gl.uniform1f(seaLevelLocation, world.seaLevel);
        gl.uniform3fv(skyColour1Location,1,world.skyColour1,0);
        gl.uniform3fv(skyColour2Location,1,world.skyColour2,0);
        gl.uniform3fv(sunsetColourLocation,1,world.sunsetColour,0);

        // Six vertices, the two quad triangles, drawn without an index buffer.
        gl.drawArrays(GL_Wrapper.GL_TRIANGLES, 0, 6);

        // The attribute is disabled after drawing so that its state does not carry over into the
        // next shape's draw.
        quadBuffer.disable(gl);

        gl.checkError("RoundedSquareShape.draw");
    }

    /**
     * Frees the shader and buffer from init; call it only after init, with the same context.
     */
    public void dispose(GL_Wrapper gl){
        shader.release(gl);
        quadBuffer.delete(gl);
    }
}
