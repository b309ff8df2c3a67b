/*
 * Orders candidates by their float score alone, ascending, so a sort puts the lowest score first;
 * a non-Candidate argument throws ClassCastException.
 */
package net.zalvevex.specificProgram;

public class Candidate implements Comparable {

    public float score;

    @Override
    public int compareTo(Object rhs) {
        return compareScore((Candidate)rhs);
    }

    public int compareScore(Candidate rhs) {
        if (score == rhs.score) {
            return 0;
        } else if (score > rhs.score) {
            return 1;
        } else {
            return -1;
        }
    }
}
