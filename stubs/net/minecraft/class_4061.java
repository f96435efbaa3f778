// Stand-in for Minecraft's class_4061 (not served here): only what Melrovex calls.
package net.minecraft;

/** Where the attack indicator is shown. */
public enum class_4061 {
    OFF,
    CROSSHAIR,
    /** HOTBAR */
    field_18153
}
