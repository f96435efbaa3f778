// Stand-in for Minecraft's class_322 (not served here): only what Melrovex calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** A block's tint colour for a tint index (-1: untinted). */
@FunctionalInterface
public interface class_322 {
    /** getColor(state, level, pos, tintIndex) */
    int getColor(class_2680 state, @Nullable class_1922 level, @Nullable class_2338 pos, int tintIndex);
}
