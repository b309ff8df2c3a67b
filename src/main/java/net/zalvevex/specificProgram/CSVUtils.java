/*
 * Declares an empty public class with no members.
 */
package net.zalvevex.specificProgram;

public class CSVUtils {
}
