// Stand-in for Minecraft's class_4002 (not served here): only what Melrovex calls.
package net.minecraft;

/** A particle's set of sprites. */
public interface class_4002 {
    /** The sprite for an age of a lifetime (the animation frame). */
    class_1058 method_18138(int age, int lifetime);

    /** A random sprite. */
    class_1058 method_18139(class_5819 random);
}
