package net.zalvevex.commonProgram;

import net.zalvevex.specificProgram.GL_Wrapper;

/* A CircleShape whose shader fades the colour from the centre out to a clear rim; drawn with
 * standard alpha blending, so the quad's corners leave what is underneath untouched. */
public class GradientCircleShape extends CircleShape {

    public GradientCircleShape() {
        // The shader that gives the fade; everything else about drawing is CircleShape's.
        shaderPath = "/common/shaders/gradientcircle.glsl";
    }

    @Override
    public void draw(GL_Wrapper gl, float[] mvpMatrix, float time, float[] colourMatrix) {
        // Set on every draw, before super.draw, because another shape may have changed the blend
        // function since the last one.
        gl.setBlendFunc(GL_Wrapper.GL_SRC_ALPHA, GL_Wrapper.GL_ONE_MINUS_SRC_ALPHA); /* GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA */
        super.draw(gl, mvpMatrix, time, colourMatrix);
    }
}
