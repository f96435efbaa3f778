// Stand-in for Minecraft's class_1814 (not served here): only what Melrovex calls.
package net.minecraft;

/** Rarity: the colour class of an item's name. */
public enum class_1814 {
    /** The default rarity of an item. */
    COMMON,
    /** UNCOMMON */
    field_8907,
    /** RARE */
    field_8903,
    /** EPIC */
    field_8904
}
