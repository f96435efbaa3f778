// Stand-in for Minecraft's class_4050 (not served here): an entity's pose, as Melrovex reads it back.
package net.minecraft;

/** An entity's pose. */
public enum class_4050 {
    STANDING,
    CROUCHING,
    DYING
}
