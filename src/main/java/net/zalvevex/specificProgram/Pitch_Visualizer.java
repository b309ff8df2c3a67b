/*
 * Declares a public subclass of Acculation_FBO that adds no members.
 */
package net.zalvevex.specificProgram;

public class Pitch_Visualizer extends Acculation_FBO{
}
