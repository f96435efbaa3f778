// Stand-in for Minecraft's class_1569 (not served here): only what Melrovex calls.
package net.minecraft;

/** Marks a hostile creature. */
public interface class_1569 {
}
