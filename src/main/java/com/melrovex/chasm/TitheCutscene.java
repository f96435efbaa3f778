package com.melrovex.chasm;

/**
 * Tick timings of the tithe cutscene: seven passes with pauses between
 * them, followed by the launch.
 */
public final class TitheCutscene {
    private TitheCutscene() {}

    /** Length in ticks of each of the seven passes. */
    public static final int[] PASS = {28, 22, 18, 14, 11, 9, 7};

    /** Ticks of pause after each pass. */
    public static final int[] GAP = {10, 8, 7, 6, 5, 4, 0};

    /** One angle per pass. */
    public static final double[] ANGLE = {192, 8, 90, 315, 160, 270, 40};

    /** Tick at which the first pass starts. */
    public static final int FIRST = 24;

    /** Six ticks after the last pass and its pause end. */
    public static final int LAUNCH = passStart(PASS.length) + 6;

    public static final int RISE = 6;

    /** Total length of the sequence in ticks. */
    public static final int LENGTH = LAUNCH + 10;

    /** Tick at which pass {@code i} starts. */
    public static int passStart(int i) {
        // PASS and GAP are declared above LAUNCH, whose initialiser calls this method. With the
        // tables as given, passStart(7) = 24 + 109 + 40 = 173, so LAUNCH is 179 and LENGTH is 189.
        int t = FIRST;
        for (int k = 0; k < i; k++) t += PASS[k] + GAP[k];
        return t;
    }

    /** Tick at the middle of pass {@code i}. */
    public static int hit(int i) {
        // Uses integer division, e.g. hit(0) = 24 + 14 = 38. The index i must be 0 to 6.
        return passStart(i) + PASS[i] / 2;
    }
}
