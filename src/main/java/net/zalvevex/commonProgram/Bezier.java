/*
 * Declares an empty Bezier class with no fields or methods.
 */
package net.zalvevex.commonProgram;

public class Bezier 
{
}
