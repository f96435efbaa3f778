// Stand-in for Minecraft's class_7225 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.stream.Stream;

/** A holder getter that can also list what it holds. */
public interface class_7225<T> extends class_7871<T> {
    /** listElements */
    Stream<class_6880.class_6883<T>> method_42017();

    /** One registry's lookup. */
    interface class_7226<T> extends class_7225<T> {
        /** key */
        class_5321<? extends class_2378<? extends T>> method_46765();
    }

    /** Provider: the lookups of every registry. */
    interface class_7874 {
        /** lookupOrThrow */
        <T> class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryKey);

        /** createSerializationContext: the ops codecs use with these registries (every registry here is global, so the ops themselves) */
        default <V> com.mojang.serialization.DynamicOps<V> method_57093(com.mojang.serialization.DynamicOps<V> ops) {
            // The game wraps these in RegistryOps; here they pass through.
            return ops;
        }
    }
}
