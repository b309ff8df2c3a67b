/*
 * Declares Resampler, whose only member is an empty nested static Result class.
 */
package net.zalvevex.specificProgram;

public class Resampler {
    public static class Result{

    }


}
