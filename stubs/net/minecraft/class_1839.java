// Stand-in for Minecraft's class_1839 (not served here): only what Melrovex calls.
package net.minecraft;

/** UseAnim: how an item in use is held. */
public enum class_1839 {
    /** Not held in any special way. */
    NONE,
    /** Eating. */
    EAT,
    /** Raising a shield. */
    BLOCK,
    /** Looking through a spyglass. */
    SPYGLASS,
    /** The hold-to-charge pose the mod's held items ask for. */
    field_8952
}
