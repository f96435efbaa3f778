// Stand-in for Minecraft's class_744 (not served here): only what Melrovex calls.
package net.minecraft;

/** The local player's movement input of this tick. */
public class class_744 {
    /** jumping */
    public boolean field_3904;
}
