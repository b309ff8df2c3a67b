/*
 * Declares SampleBuffers, a package-private interface that has no methods.
 */
package net.zalvevex.specificProgram;

interface SampleBuffers {
}
