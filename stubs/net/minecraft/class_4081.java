// Stand-in for Minecraft's class_4081 (not served here): only what Melrovex calls.
package net.minecraft;

/** Whether an effect helps or harms. */
public enum class_4081 {
    field_18271,
    field_18272,
    field_18273
}
