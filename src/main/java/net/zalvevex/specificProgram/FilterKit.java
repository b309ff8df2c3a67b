/*
 * Declares an empty class visible only within its package.
 */
package net.zalvevex.specificProgram;

class FilterKit {
}
