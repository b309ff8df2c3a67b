/*
 * Declares the public class Test, which has no members.
 */
package net.zalvevex.specificProgram;

public class Test {
}
