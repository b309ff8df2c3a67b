package net.zalvevex.commonProgram;

/* Store the properties of a note candidate. */
public class Candidate implements Comparable {
    public float position;
    public int index;
    public int note;        /* Note number */
    public float frequency; /* Frequency in Hz */
    public float volume;
    public float strength;  /* Strength of the candidate, used for ordering */

    public boolean selected = false;

    /* Note colours */
    public static final float noteColours[][] = {
            {0.9f, 0.2f, 0.2f, 1.0f},
            {0.2f, 0.9f, 0.2f, 1.0f},
            {0.9f, 0.2f, 0.8f, 1.0f},
            {0.8f, 0.8f, 0.2f, 1.0f},
            {0.2f, 0.8f, 0.8f, 1.0f},
            {0.8f, 0.2f, 0.8f, 1.0f},
            {0.7f, 0.7f, 0.7f, 1.0f},
            {0.4f, 0.6f, 0.4f, 1.0f},
            {0.4f, 0.4f, 0.6f, 1.0f},
            {0.6f, 0.6f, 0.4f, 1.0f},
            {0.4f, 0.6f, 0.6f, 1.0f},
            {0.6f, 0.4f, 0.6f, 1.0f},
    };

    /* Return the note's pitch class in the range 0.. 11 */
    public static int pitchClass(int noteNumber) {
        // Negative note numbers give a negative remainder, so the range only holds for
        // non-negative input.
        return noteNumber % 12;
    }

    /* Return the note's pitch group in the range 0.. 6 */
    public static int pitchGroup(int noteNumber) {
        // Groups the twelve classes into seven, pairing neighbours; class 0 joins class 11 in
        // group 6.
        int pitchClass = noteNumber % 12;


        if (pitchClass == 0) return 6;
        if (pitchClass == 1) return 0;
        if (pitchClass == 2) return 0;
        if (pitchClass == 3) return 1;
        if (pitchClass == 4) return 2;
        if (pitchClass == 5) return 2;
        if (pitchClass == 6) return 3;
        if (pitchClass == 7) return 3;
        if (pitchClass == 8) return 4;
        if (pitchClass == 9) return 5;
        if (pitchClass == 10) return 5;
        if (pitchClass == 11) return 6;

        // Reached only for negative note numbers, whose remainder falls below zero.
        return 0;
    }

    /* Return the octave of this note number. */
    public static int octaveOf(int noteNumber) {
        // The offset of 8 starts a new octave every 12 notes from note 4; for example note 40
        // gives floor(48 / 12) = 4.
        float d = (8f + noteNumber) / 12f;
        int oct = (int) Math.floor(d);
        return oct;
    }

    public static float noteFrequency(int noteNumber) {
        // Note 49 is 440 Hz and each step is one twelfth of an octave; note 61 gives 880 Hz.
        return (float) (Math.pow(2f, (noteNumber - 49f) / 12f) * 440.0);
    }

    public static float[] noteColour(int noteNumber) {
        // Indexes the 12-entry table directly, so callers must pass a pitch class 0..11, not a
        // full note number.
        return noteColours[noteNumber];
    }

    public int getOctave() {
        // This rounded estimate is computed but the octave uses the stored note field instead.
        int noteNumber = (int) Math.round((Math.log(frequency / 440f) / Math.log(2)) * 12f + 49);
        int octave = (int) Math.floor((8f + note) / 12f);
        return octave;
    }

    /* Orders candidates by descending strength: a stronger candidate comes first. */
    public int compareByStrength(Candidate candidate) {
        // Equal strengths compare as 0, so sorting keeps their relative order only if the sort is
        // stable.
        if (strength == candidate.strength) return 0;
        if (strength > candidate.strength) return -1;
        return 1;
    }

    /* Estimate the note number from the measured frequency (truncated, not rounded). */
    public int getNoteNumber(){
        // A frequency just under a note's pitch truncates to the note below; zero or negative
        // frequency yields NaN or infinity cast to int.
        return (int)(Math.log(frequency / 440f) / Math.log(2) * 12.0 + 49);
    }

    /* Get the note name of the candidate. eg, A, C#, etc */
    public String getNoteName(){
        int m = getNoteNumber();
        // Only notes 1..88 get a name; anything outside returns "UNKNOWN".
        if (m <= 0 || m >= 89) return "UNKNOWN";
        // Note 49 gives class 1, named "A", matching the 440 Hz reference used above.
        int c = m % 12; /* c = chromatic class */
        if (c == 0) return "G#";
        if (c == 1) return "A";
        if (c == 2) return "A#";
        if (c == 3) return "B";
        if (c == 4) return "C";
        if (c == 5) return "C#";
        if (c == 6) return "D";
        if (c == 7) return "D#";
        if (c == 8) return "E";
        if (c == 9) return "F";
        if (c == 10) return "F#";
        if (c == 11) return "G";
        return "";
    }

    @Override
    public int compareTo(Object arg0) {
        // Throws ClassCastException if compared with anything other than a Candidate.
        return compareByStrength((Candidate) arg0);
    }
}
