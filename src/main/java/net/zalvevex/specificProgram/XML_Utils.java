/*
 * Declares XML_Utils, a public class that has no members.
 */
package net.zalvevex.specificProgram;

public class XML_Utils {
}
