/*
 * Holds one shared static string, mode, which starts as "none".
 */
package net.zalvevex.specificProgram;

public class Window {

    public static String mode = "none";
}
