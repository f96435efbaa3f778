// Stand-in for Minecraft's class_1723 (not served here): only what Melrovex calls.
package net.minecraft;

/** The player's inventory menu: only its block atlas id is named here. */
public class class_1723 {
    /** The block atlas. */
    public static final class_2960 field_21668 = class_1059.field_5275;
}
