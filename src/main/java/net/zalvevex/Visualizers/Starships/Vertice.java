/*
 * Declares an empty public class with no fields or methods.
 */
package net.zalvevex.Visualizers.Starships;

public class Vertice {

}
