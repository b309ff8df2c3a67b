/*
 * Declares an empty class with no fields or methods.
 */
package net.zalvevex.Visualizers.Starships;

public class Mesh {
}
