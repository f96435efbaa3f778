// Stand-in for Minecraft's class_7444 (not served here): only what Melrovex calls.
package net.minecraft;

/** Instrument: a goat horn's call (its sound is not played here), how long a use lasts and how far it carries. */
public record class_7444(String name, int useDuration, float range) {
    /** The plain call of the stand-in goat horn. */
    public static final class_7444 PONDER = new class_7444("ponder_goat_horn", 140, 256.0F);
}
