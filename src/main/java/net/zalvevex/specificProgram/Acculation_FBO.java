/*
 * Holds a one-slot colour array, a two-slot depth array and an index starting at zero.
 */
package net.zalvevex.specificProgram;

public class Acculation_FBO {
    public int[] colourAttachments = new int[1];
    public int[] depthAttachments = new int[2];
    public int activeIndex = 0;
}
