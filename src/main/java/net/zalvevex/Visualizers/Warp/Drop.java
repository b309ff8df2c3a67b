/*
 * Declares an empty public class with no fields or methods.
 */
package net.zalvevex.Visualizers.Warp;

public class Drop {

}
