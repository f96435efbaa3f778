// Stand-in for Minecraft's class_3908 (not served here): only what Melrovex calls.
package net.minecraft;

/** MenuProvider: a menu constructor with the title the screen shows. */
public interface class_3908 extends class_1270 {
    /** getDisplayName */
    class_2561 method_5476();
}
