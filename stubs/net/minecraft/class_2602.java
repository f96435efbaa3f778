// Stand-in for Minecraft's class_2602 (not served here): only what Melrovex calls.
package net.minecraft;

/** The client side of the play connection. */
public interface class_2602 {
}
