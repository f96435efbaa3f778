// Stand-in for Minecraft's class_7151 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** A structure type: the codec that reads structures of the type from data. */
@FunctionalInterface
public interface class_7151<S extends class_3195> {
    MapCodec<S> codec();
}
