/*
 * Holds a shader asset path, five ArrayBuffer fields, 100 latitude and 100 longitude steps, a unit
 * radius and a one-element int handle array. The constructor is empty.
 */
package net.zalvevex.specificProgram;

import net.zalvevex.commonProgram.ArrayBuffer;

public class WorldSphereShape {
    public String shaderPath = "/specific/shaders/worldsphere.glsl";
    ArrayBuffer positionBuffer = new ArrayBuffer();
    ArrayBuffer normalBuffer = new ArrayBuffer();
    ArrayBuffer texCoordBuffer = new ArrayBuffer();
    ArrayBuffer indexBuffer = new ArrayBuffer();
    ArrayBuffer colorBuffer = new ArrayBuffer();
    int latitudeSteps = 100;
    int longitudeSteps = 100;
    float radius = 1f;
    public int[] handles = new int[1];



    public WorldSphereShape(){
    }


}
