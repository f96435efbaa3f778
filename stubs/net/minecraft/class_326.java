// Stand-in for Minecraft's class_326 (not served here): only what Melrovex calls.
package net.minecraft;

/** An item's tint colour for a tint index (-1: untinted). */
@FunctionalInterface
public interface class_326 {
    /** getColor(stack, tintIndex) */
    int getColor(class_1799 stack, int tintIndex);
}
