/*
 * Groups sphere-shape settings: a shader path, an ArrayBuffer, a 256x256 size, a scale and one
 * texture id slot.
 */
package net.zalvevex.Visualizers.Starships;

import net.zalvevex.commonProgram.ArrayBuffer;

public class SunnySphereShape {

    public String shaderPath = "/common/shaders/sunnysphere.glsl";
    ArrayBuffer arrayBuffer = new ArrayBuffer();
    int width = 256;
    int height = 256;
    float scale = 1;
    public int[] textureIds = new int[1];

}
