// Stand-in for Minecraft's class_6780 (not served here): only what Melrovex calls.
package net.minecraft;

/** Gives the biome of a quart cell. */
@FunctionalInterface
public interface class_6780 {
    class_6880<class_1959> method_38109(int quartX, int quartY, int quartZ, class_6544.class_6552 sampler);
}
