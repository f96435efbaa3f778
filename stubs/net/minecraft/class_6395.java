// Stand-in for Minecraft's class_6395 (not served here): only what Melrovex calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** An item model predicate: a value for a stack, clamped to 0..1 when read. */
@FunctionalInterface
public interface class_6395 {

    /** unclampedCall(stack, level, entity, seed) */
    float unclampedCall(class_1799 stack, @Nullable class_638 level, @Nullable class_1309 entity, int seed);

    /** call: the value clamped to 0..1 */
    default float call(class_1799 stack, @Nullable class_638 level, @Nullable class_1309 entity, int seed) {
        return Math.max(0.0F, Math.min(1.0F, unclampedCall(stack, level, entity, seed)));
    }
}
