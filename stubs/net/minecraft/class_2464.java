// Stand-in for Minecraft's class_2464 (not served here): only what Melrovex calls.
package net.minecraft;

/** How a block is drawn: not at all, by an entity renderer, or from its model. */
public enum class_2464 {
    field_11455,
    field_11456,
    field_11458
}
