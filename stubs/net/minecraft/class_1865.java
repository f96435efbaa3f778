// Stand-in for Minecraft's class_1865 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** RecipeSerializer: reads a recipe from data and syncs it. */
public interface class_1865<T extends class_1860<?>> {
    /** codec */
    MapCodec<T> method_53736();

    /** streamCodec */
    class_9139<class_9129, T> method_56104();
}
