/*
 * A package-private class that implements the empty SampleBuffers interface and adds no members.
 */
package net.zalvevex.specificProgram;

class ResamplerBuffers implements SampleBuffers {
}
