// Stand-in for Minecraft's class_3730 (not served here): only what Melrovex calls.
package net.minecraft;

/** Why a mob was spawned. */
public enum class_3730 {
    /**
     * Only five of Minecraft's spawn reasons.
     */
    field_16459,
    field_16465,
    field_16471,
    field_16472,
    field_16474
}
