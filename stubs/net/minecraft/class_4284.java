// Stand-in for Minecraft's class_4284 (not served here): only what Melrovex calls.
package net.minecraft;

/** Kinds of saved data that data fixing knows; the stand-in upgrades nothing. */
public enum class_4284 {
    field_19212
}
