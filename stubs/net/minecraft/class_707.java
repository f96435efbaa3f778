// Stand-in for Minecraft's class_707 (not served here): only what Melrovex calls.
package net.minecraft;

/** Makes a client particle from a particle type's options (null for none). */
@FunctionalInterface
public interface class_707<T extends class_2394> {
    class_703 method_3090(T options, class_638 level, double x, double y, double z, double xd, double yd, double zd);
}
