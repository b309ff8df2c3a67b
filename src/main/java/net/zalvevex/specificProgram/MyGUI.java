/*
 * Declares an empty public class with no fields or methods.
 */
package net.zalvevex.specificProgram;

public class MyGUI {
}
