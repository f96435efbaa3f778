// Stand-in for Minecraft's class_1313 (not served here): only what Melrovex calls.
package net.minecraft;

/** What moved an entity. */
public enum class_1313 {
    field_6308
}
