// Stand-in for Minecraft's class_8685 (not served here): only what Melrovex calls.
package net.minecraft;

/** A player's skin: its texture and its arm model. */
public record class_8685(class_2960 comp_1626, class_8685.class_7920 comp_1629) {

    /** The arm model of a skin. */
    public enum class_7920 {
        /** SLIM */
        field_41122,
        WIDE
    }
}
