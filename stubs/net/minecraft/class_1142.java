// Stand-in for Minecraft's class_1142 (not served here): only what Melrovex calls.
package net.minecraft;

/**
 * The background music manager. No music is chosen here: it counts the ticks it was let run and
 * whether its music was stopped.
 */
public class class_1142 {
    private int ticks;
    private int stops;

    /** tick: called once per client tick. */
    public void method_18669() {
        ticks++;
    }

    /** stopPlaying */
    public void method_4859() {
        stops++;
    }

    /** How many ticks ran (a held music manager does not count). */
    public int ticks() {
        return ticks;
    }

    /** How many times the music was stopped. */
    public int stops() {
        return stops;
    }
}
