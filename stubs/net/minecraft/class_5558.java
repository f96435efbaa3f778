// Stand-in for Minecraft's class_5558 (not served here): only what Melrovex calls.
package net.minecraft;

/** Runs a block entity each level tick. */
@FunctionalInterface
public interface class_5558<T extends class_2586> {
    void tick(class_1937 level, class_2338 pos, class_2680 state, T blockEntity);
}
