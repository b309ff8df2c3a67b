/*
 * Declares an empty public class with no fields or methods.
 */
package net.zalvevex.commonProgram;

public class _Autocorrelation {}
