// Stand-in for Minecraft's class_1944 (not served here): only what Melrovex calls.
package net.minecraft;

/** The two kinds of light: from the sky and from blocks. */
public enum class_1944 {
    field_9284,
    field_9282
}
