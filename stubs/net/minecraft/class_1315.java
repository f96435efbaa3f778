// Stand-in for Minecraft's class_1315 (not served here): only what Melrovex calls.
package net.minecraft;

/** Data shared by the mobs of one spawn group. */
public interface class_1315 {
}
